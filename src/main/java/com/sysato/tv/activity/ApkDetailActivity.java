/*
 * Shows the detail page of one app, fetched by id from TvApi into an ApkDetailView, with a loading
 * dialog that cannot be cancelled until the reply arrives. A reply without an app item closes the
 * page. Otherwise the view is bound and its back button is wired to the same sliding finish as the
 * back key. A receiver for the download-finished broadcast switches the view to its install state,
 * and returning after a pause makes the view refresh its download info. Every key event resets the
 * base class's screen timer, and D-pad, menu and Enter keys are forwarded to the view.
 */
package com.sysato.tv.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.AppDetailResult;
import com.sysato.tv.view.layout.ApkDetailView;
import com.sysato.tvboy.R;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class ApkDetailActivity extends ServiceBoundActivity {
    private ApkDetailView detailLayout;
    private int apkId;
    private ProgressDialog loadingDialog;
    private boolean paused = false;
    private IntentFilter receiverFilter;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter set up in onCreate holds only this action, so every delivered intent
            // passes this check.
            if (intent.getAction().equals("com.sysato.tv.intent.action.download_finish")) {
                detailLayout.showInstallState();
            }
        }
    };

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        super.resetScreenTimer();

        final int action = event.getAction();
        final int key = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            switch (key) {
                case KeyEvent.KEYCODE_BACK:
                    // Starts the finish and then falls through to return false, without calling
                    // super.
                    finishWithAnimation();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    detailLayout.onMenuKey();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    detailLayout.KeyTop();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    detailLayout.KeyBottom();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    detailLayout.KeyLeft();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    detailLayout.KeyRight();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    final View currentView = detailLayout.getCurrentView();
                    if (currentView != null) {
                        // Clicks whatever view the layout reports as current; nothing happens when
                        // there is none.
                        currentView.performClick();
                    }
                    return true;

                default:
                    break;
            }
        }

        // Keys not consumed above, including all key-up events, are never passed to
        // super.dispatchKeyEvent.
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailLayout = new ApkDetailView(this);
        setContentView(detailLayout);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_data));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Defaults to -1 when the extra is missing, and that value is still sent to the API as
        // "-1".
        apkId = getIntent().getIntExtra("apk_id", -1);

        TvApi.appDetails(String.valueOf(apkId), new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                loadingDialog.dismiss();

                if (response != null && response.data != null) {
                    // Assumes the payload of an appDetails reply is an AppDetailResult.
                    final AppDetailResult.AppItem item = ((AppDetailResult) response.data).item;
                    if (item != null) {
                        detailLayout.bindAppItem(item, getIntent().getBooleanExtra("apk_update", false));

                        detailLayout.backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finishWithAnimation();
                            }
                        });
                        return;
                    }
                }

                // Reached when the response, its data or its item is null, closing the page
                // instead of showing an empty view.
                finishWithAnimation();
            }
        });

        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.sysato.tv.intent.action.download_finish");
        registerReceiver(downloadReceiver, receiverFilter);
    }

    private void finishWithAnimation() {
        finish();
        // Called right after finish() so the closing transition slides the page out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Never reset to false, so the first onResume after onCreate skips the refresh and every
        // later resume performs it.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (paused) {
            detailLayout.getDownLoadInfo();
        }
    }
}
