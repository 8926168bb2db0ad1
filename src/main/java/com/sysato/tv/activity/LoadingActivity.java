/*
 * Shows a non-cancelable progress dialog while a URL is routed through ActionRouter, and hides it
 * when the route reports it has finished. The dialog is also hidden five seconds after the latest
 * showLoading call. showLoading passes the shared callback to the router and restarts a delayed
 * handler message. That message calls the same finish method, and onDestroy drops any pending
 * message.
 */
package com.sysato.tv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sysato.tv.link.ActionCallback;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tvboy.R;

public abstract class LoadingActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    /**
     * Bound to the looper of the thread that builds the activity; any message it receives acts as
     * the five-second timeout and runs the listener's finish step.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (loadingListener != null) {
                loadingListener.onLoadFinish(LoadingActivity.this.getApplicationContext(), null);
            }
        }
    };

    public final void showLoading(String url) {
        ActionRouter.route(this, url, loadingListener);
        // Dropping the earlier message restarts the timer: calls at 0 s and 3 s close the dialog
        // at 8 s, not 5 s.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    private ActionCallback loadingListener = new ActionCallback() {
        @Override
        public void onLoadStart(Context context, Bundle data) {
            // A dialog still showing from an earlier start is reused rather than stacked.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LoadingActivity.this);
            }

            progressDialog.setMessage(getString(R.string.loading_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onLoadFinish(Context context, Bundle data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Cleared so the next start builds a fresh dialog and the destroy step does not
                // dismiss it twice.
                progressDialog = null;
            }
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

}
