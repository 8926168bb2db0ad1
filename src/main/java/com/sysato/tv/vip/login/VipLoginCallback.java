package com.sysato.tv.vip.login;

import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;

/**
 * Told about a QR login of the VIP screens: first the login link to show, then the result of
 * polling it (null when the poll window ran out).
 */
public interface VipLoginCallback {

    void onLoginToken(String token);

    void onLoginResult(ApiUserLogin result);
}
