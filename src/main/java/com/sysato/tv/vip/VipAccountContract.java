package com.sysato.tv.vip;

import java.util.ArrayList;

/**
 * The VIP account screen: its view shows the user's services and a login or pay QR code; its
 * presenter loads the services and runs the QR login.
 */
public interface VipAccountContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showQrCode(String url);

        void onServicesLoaded(ArrayList services);

        void onLoginSuccess(String uid);

        void showLoading();

        void hideLoading();

        void showScanFailure();
    }

    interface Presenter {
        void start();

        void requestLogin(VipAccountActivity activity);

        void startLoginCheck(VipAccountActivity activity);

        void loadAccountInfo();

        void destroy();
    }
}
