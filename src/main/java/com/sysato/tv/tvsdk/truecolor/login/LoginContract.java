package com.sysato.tv.tvsdk.truecolor.login;

import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;

/**
 * Registration of a new SDK account: the view collects the fields, the presenter checks them and
 * registers.
 */
public interface LoginContract {

    interface View extends Presenter.Callback {
        void showConnecting();

        void hideConnecting();

        void setLoginCallback(Presenter presenter);
    }

    interface Presenter {

        void register(String email, String nickName, String newPassword, String sureNewPassword, Callback listener);

        interface Callback {
            void onEmailEmpty();

            void onNickNameEmpty();

            void onPasswordEmpty();

            void onConfirmPasswordInvalid();

            void onRegisterSuccess(ApiUserLogin result);

            void onRegisterFailed(String message);
        }
    }
}
