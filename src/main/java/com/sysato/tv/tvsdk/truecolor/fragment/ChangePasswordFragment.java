/*
 * Shows a change-password form, validates its three fields and sends the change request with the
 * user token from AppConfig. The outcome is reported to a listener found through the inherited
 * registry under the listener_id argument. Every path that ends the flow calls the listener, if it
 * is still registered, and then finishes the host activity. Those paths are a server success or
 * failure, a canceled loading dialog, and the back button. Without arguments the activity finishes
 * at once. The key is unregistered in onDestroyView.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.listener.ChangePasswordListener;
import com.sysato.tv.tvsdk.truecolor.login2.ResetPasswordView;
import com.sysato.tv.tvsdk.truecolor.modules.ApiChangePassword;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class ChangePasswordFragment extends BaseDialogFragment {

    private ResetPasswordView views;
    private Activity activity;

    /**
     * Keys handed out by register start at 0, so the default of -1 finds no listener and the
     * notifications are skipped.
     */
    private int listenerId;

    private String token;

    /**
     * Armed by a first exit attempt and cleared one second later by resetExitFlag. A second
     * attempt finishes the activity only while the flag is still set.
     */
    private boolean exitPending = false;

    /**
     * Bound to the main looper, so the delayed flag reset runs on the UI thread that reads the
     * flag.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable resetExitFlag = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };

    /**
     * Used only with the cancelable "connect server" dialog that submit shows. Backing out of that
     * dialog reports a failed change and closes the activity.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ChangePasswordListener listener = getListener(listenerId);
            if (listener != null) {
                listener.onChangeFailed();
            }
            activity.finish();
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        views = new ResetPasswordView(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The token is read from AppConfig, not from the bundle. It is only set when arguments
            // exist.
            this.token = AppConfig.getUserToken(activity);
            listenerId = bundle.getInt("listener_id", -1);
            // The IME "done" action on the confirm field submits exactly like the button. Any
            // other action returns false and is left to default handling.
            views.confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submit();
                        handled = true;
                    }
                    return handled;
                }
            });

            views.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });

            views.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before handleExit runs, so handleExit takes its finishing
                    // branch on this click.
                    exitPending = true;
                    handleExit();
                }
            });

            return views;

        } else {
            // Without arguments there is no listener key or token. The activity is finished and
            // the bare form view is still returned.
            activity.finish();
        }
        return views;
    }


    @Override
    public void onDestroyView() {
        // After this, a response that arrives late gets null from getListener and skips the
        // notification.
        unregister(listenerId);
        super.onDestroyView();
    }

    /**
     * Two-step exit. While exitPending is false, the call shows a toast and arms the flag for 1000
     * ms. While it is true, the call reports failure and finishes.
     */
    private void handleExit() {
        if (exitPending) {
            ChangePasswordListener listener = getListener(listenerId);
            if (listener != null) {
                listener.onChangeFailed();
            }
            activity.finish();
        } else {
            exitPending = true;
            Toast.makeText(activity, AssetLoader.loadString(activity,"press_twice_exit"), Toast.LENGTH_SHORT).show();
            handler.postDelayed(resetExitFlag, 1000);
        }
    }

    private ChangePasswordListener getListener(int listenerId) {
        return (ChangePasswordListener) getItem(listenerId);
    }

    /**
     * Checks the original, new and confirm fields for emptiness in that order, then checks that
     * new equals confirm. It stops at the first failure with a toast. For example, old "a", new
     * "b", confirm "c" passes every empty check and stops at the mismatch toast.
     */
    public void submit() {
        String old = views.originalPassword.getText().toString();
        if (TextUtils.isEmpty(old)) {
            Toast.makeText(activity, AssetLoader.loadString(activity,"no_original_password"), Toast.LENGTH_SHORT).show();
            return;
        }

        String newPassword = views.newPassword.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(activity, AssetLoader.loadString(activity,"no_new_password"), Toast.LENGTH_SHORT).show();
            return;
        }

        String newPasswordConfirm = views.confirmPassword.getText().toString();
        if (TextUtils.isEmpty(newPasswordConfirm)) {
            Toast.makeText(activity, AssetLoader.loadString(activity,"no_sure_password"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPassword.equals(newPasswordConfirm)) {
            Toast.makeText(activity, AssetLoader.loadString(activity,"password_not_equal"), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(AssetLoader.loadString(activity,"connect_server"), true, cancelListener);
        // The confirm value is sent, and the check above guarantees it equals newPassword.
        ApiRequests.modifyPassword(token, old, newPasswordConfirm, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                dismissDialog();
                // Only a non-null response whose data is an ApiChangePassword with status exactly
                // "success" counts as success. Anything else, including a null response, reports
                // failure. Every outcome finishes the activity.
                if (apiResponse != null && apiResponse.data instanceof ApiChangePassword) {
                    ApiChangePassword result = (ApiChangePassword) apiResponse.data;
                    ChangePasswordListener listener = getListener(listenerId);
                    if ("success".equals(result.status)) {
                        if (listener != null) {
                            listener.onChangeSuccess();
                        }
                        activity.finish();
                    } else {
                        if (listener != null) {
                            listener.onChangeFailed();
                        }
                        activity.finish();
                    }
                } else {
                    ChangePasswordListener listener = getListener(listenerId);
                    if (listener != null) {
                        listener.onChangeFailed();
                    }
                    activity.finish();
                }
            }
        });
    }
}
