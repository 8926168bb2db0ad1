/*
 * Runs a login check without any UI of its own. onCreateView logs an entry event, reads the
 * listener key, starts the check and returns a null view. A stored user token is required; without
 * one the listener gets onLoginFailed(null) and the activity stays open. With a token and an empty
 * app key, login succeeds at once with user id 0. With an app key, the server validates the user
 * and the returned game token is saved.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.api.EventLogger;
import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.listener.LoginListener;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserValidation;
import com.bravovio.util.LocalStore;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class LoginFragment extends BaseDialogFragment {
    private Activity activity;

    private int listenerId;

    /**
     * Resets state before notifying, so a reply that comes after the dialog was canceled fails the
     * state check and does nothing.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            state = 0;
            LoginListener listener = getListener(listenerId);
            if (listener != null) {
                listener.onLoginFailed(null);
            }
            activity.finish();
        }
    };


    /**
     * Set to 5 while a validation request is outstanding and reset to 0 on cancel. The response
     * handler acts only while it is still 5.
     */
    private int state;

    private boolean checkOnStart = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventLogger.logEvent(activity.getApplicationContext(), null, "sdk_login_into");
        Bundle bundle = getArguments();
        if (bundle != null) {
            listenerId = bundle.getInt("listener_id", -1);
        }
        checkLogin();
        return null;
    }

    @Override
    public void onDestroyView() {
        unregister(listenerId);
        super.onDestroyView();
    }

    private void checkLogin() {
        // The stored token only decides which branch runs. This method never sends it.
        String local_user_token = LocalStore.getString(activity, "user_token", null);
        if (local_user_token != null) {
            // TextUtils.isEmpty also treats a null appKey as empty, so both cases take this
            // branch.
            if (TextUtils.isEmpty(AppConfig.appKey)) {
                LoginListener listener = getListener(listenerId);
                if (listener != null) {
                    listener.onLoginSuccess(0);
                    EventLogger.logEvent(activity.getApplicationContext(), null, "sdk_login_success");
                }
                activity.finish();
            } else {
                validateUser();
            }
        } else {
            LoginListener listener = getListener(listenerId);
            if (listener != null) {
                listener.onLoginFailed(null);
            }
        }
    }

    /**
     * Saved under game_user_token, which PayFragment reads when AppConfig.hasAppKey is set.
     */
    private void saveGameToken(String game_user_token) {
        LocalStore.putString(activity, "game_user_token", game_user_token);

    }

    private void validateUser() {
        // Set before the request goes out, so the response handler always sees 5 unless the cancel
        // listener ran in between.
        state = 5;
        // When detectTablet returns false, only a toast shows. No request is sent, the listener is
        // not called and the activity stays open.
        if (AppConfig.detectTablet(activity)) {
            showLoading(AssetLoader.loadString(activity,"connect_server"), true, cancelListener);
            ApiRequests.loginFromKankan(activity, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse apiResponse) {
                    dismissDialog();
                    String reason = null;
                    if (state == 5) {

                        Object data;
                        // Success needs isSuccess() and non-null data. The listener then gets the
                        // user id, the game token is saved, and the early return skips the failure
                        // code below.
                        if ((data = apiResponse.data) != null && data instanceof ApiUserValidation) {
                            ApiUserValidation userValidation = (ApiUserValidation) data;
                            if (userValidation.isSuccess()) {
                                if (userValidation.data != null) {
                                    LoginListener listener = getListener(listenerId);
                                    if (listener != null) {
                                        listener.onLoginSuccess(userValidation.data.userId);
                                        EventLogger.logEvent(activity.getApplicationContext(), null, "sdk_login_success");
                                    }
                                    saveGameToken(userValidation.data.gameUserToken);
                                    activity.finish();
                                    return;
                                } else {
                                    // A failed validation clears any saved game token and keeps
                                    // the server message as the failure reason.
                                    LocalStore.putString(activity, "game_user_token", null);
                                    reason = userValidation.message;
                                }
                            } else {
                                LocalStore.putString(activity, "game_user_token", null);
                                reason = userValidation.message;
                            }
                        }
                        // Reached when validation failed or when the data was not an
                        // ApiUserValidation. In the second case, reason stays null.
                        LoginListener listener = getListener(listenerId);
                        if (listener != null) {
                            listener.onLoginFailed(reason);
                        }
                        activity.finish();
                    }
                }
            });
        } else {
            Toast.makeText(activity, AssetLoader.loadString(activity,"not_net_connected"), Toast.LENGTH_SHORT).show();
        }
    }

    private LoginListener getListener(int listenerId) {
        return (LoginListener) getItem(listenerId);
    }
}
