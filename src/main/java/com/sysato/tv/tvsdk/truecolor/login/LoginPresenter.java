/*
 * Validates a sign-up form and, if it passes, sends the registration request and reports the
 * outcome through a callback. The constructor hands the presenter to the view through
 * setLoginCallback. Checks run in a fixed order: email, nickname, password, confirmation present,
 * then confirmation equal. The first failure ends the call with the matching callback, and both a
 * missing and a mismatched confirmation use onConfirmPasswordInvalid.
 */
package com.sysato.tv.tvsdk.truecolor.login;

import android.text.TextUtils;

import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

/**
 * Register = {@link LoginContract.Presenter}
 */
public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.Presenter.Callback listener;

    public LoginPresenter(LoginContract.View view) {
        view.setLoginCallback(this);
    }

    @Override
    public void register(String email, String nickName, String newPassword, String sureNewPassword,
                  final Callback listener) {
        // A null callback makes register do nothing, because every outcome is reported through it.
        if (listener == null)
            return;

        this.listener = listener;

        if (TextUtils.isEmpty(email)) {
            listener.onEmailEmpty();
            return;
        }
        if (TextUtils.isEmpty(nickName)) {
            listener.onNickNameEmpty();
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            listener.onPasswordEmpty();
            return;
        }

        if (TextUtils.isEmpty(sureNewPassword)) {
            listener.onConfirmPasswordInvalid();
            return;
        }

        if (!newPassword.equals(sureNewPassword)) {
            listener.onConfirmPasswordInvalid();
            return;
        }

        login(nickName, email, newPassword);
    }

    private void login(String nickName, String email, String newPassword) {
        // Copied into a final local, so this request's response goes to this call's callback even
        // if register runs again with another one first.
        final LoginContract.Presenter.Callback callback = listener;
        ApiRequests.register(nickName, email, newPassword, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                String msg = "";
                if (apiResponse != null && apiResponse.data instanceof ApiUserLogin) {
                    ApiUserLogin result = (ApiUserLogin) apiResponse.data;
                    if (result.isSuccess()) {
                        // Success needs isSuccess() and a non-empty token. A success without a
                        // token falls through to failure with the server message.
                        if (!TextUtils.isEmpty(result.token)) {
                            callback.onRegisterSuccess(result);
                            return;
                        }
                    }
                    msg = result.message;
                }
                // An empty or missing message, as with a null response or data of another type, is
                // replaced by the fixed fallback text.
                if (TextUtils.isEmpty(msg)) {
                    msg = "请求网络失败";
                }
                callback.onRegisterFailed(msg);
            }
        });
    }
}
