/*
 * Connects the VIP account view to the login checker and the user-services API. The constructor
 * registers the presenter with its view. The shared loginCallback passes on the QR link and the
 * poll result, and loadAccountInfo passes on the service list. Each callback checks view for null,
 * because destroy stops the retry and clears view while a request may still answer.
 */
package com.sysato.tv.vip;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.user.ApiUserServices;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;
import com.sysato.tv.util.UserLoginChecker;
import com.sysato.tv.vip.login.VipLoginCallback;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class VipAccountPresenter implements VipAccountContract.Presenter {

    private VipAccountContract.View view;

    /**
     * The login link is shown as the QR code; a finished poll either logs in or, with no result
     * in time, reports the failed scan.
     */
    private VipLoginCallback loginCallback = new VipLoginCallback() {
        @Override
        public void onLoginToken(String token) {
            if (view != null) {
                view.showQrCode(token);
            }
        }

        @Override
        public void onLoginResult(ApiUserLogin result) {
            if (view == null) {
                return;
            }
            if (result == null) {
                view.showScanFailure();
            } else {
                // A result with no user still counts as success and passes a null uid.
                view.onLoginSuccess(result.user != null ? result.user.id : null);
            }
        }
    };

    public VipAccountPresenter(VipAccountContract.View view) {
        this.view = view;
        // Registers itself with the view while being constructed.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Only shows the spinner; the answer to loadAccountInfo is what hides it.
        view.showLoading();
    }

    @Override
    public void requestLogin(VipAccountActivity activity) {
        UserLoginChecker.checkLogin(activity, loginCallback);
    }

    @Override
    public void startLoginCheck(VipAccountActivity activity) {
        UserLoginChecker.startLoginCheck(activity, loginCallback);
    }

    @Override
    public void loadAccountInfo() {
        TvApi.userServices(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (view == null) {
                    return;
                }
                // Hides the spinner on any answer. An answer without services leaves the shown
                // list as it was.
                view.hideLoading();
                if (response != null && response.data instanceof ApiUserServices) {
                    ApiUserServices.ServicesBean[] services = ((ApiUserServices) response.data).services;
                    if (services != null) {
                        // The array is copied into a new ArrayList for the view.
                        view.onServicesLoaded(new ArrayList<>(Arrays.asList(services)));
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        UserLoginChecker.stopRetry();
        view = null;
    }
}
