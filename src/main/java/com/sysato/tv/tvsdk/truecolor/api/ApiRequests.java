/*
 * Wraps each account and pay endpoint in one static call. Each call builds a GET or POST on
 * BASE_URL with its parameters added through addQuery and passes it to HttpClient.send with the
 * class the answer is parsed into. No state is kept here; values such as keys and tokens come from
 * the caller or from AppConfig.
 */
package com.sysato.tv.tvsdk.truecolor.api;

import android.content.Context;

import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.modules.ApiChangePassword;
import com.sysato.tv.tvsdk.truecolor.modules.ApiCheckDataReset;
import com.sysato.tv.tvsdk.truecolor.modules.ApiLoginUrlReset;
import com.sysato.tv.tvsdk.truecolor.modules.ApiPayInfo;
import com.sysato.tv.tvsdk.truecolor.modules.ApiPaymentProducts;
import com.sysato.tv.tvsdk.truecolor.modules.ApiThirdPartyVip;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserValidation;
import com.sysato.tv.tvsdk.truecolor.modules.PayRequest;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

/**
 * The SDK's account and pay server calls. Each answer arrives in ApiResponse.data as the module
 * class named for it.
 */
public class ApiRequests {

    /**
     * Every endpoint path is appended to this, so it must end with "/".
     */
    private static final String BASE_URL = "http://thirdparty.media-hub.example/api/tvsdk/";

    /**
     * Takes no parameters; the answer holds a QR login link and the code that checkLoginStatus
     * polls with.
     */
    public static void createLoginUrl(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(BASE_URL + "loginUrl"), ApiLoginUrlReset.class, callback);
    }

    /**
     * code is the one that createLoginUrl returned. The answer is parsed as ApiUserLogin, the same
     * as login and register, so callers can handle all three the same way.
     */
    public static void checkLoginStatus(String code, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(BASE_URL + "loginStatus").addQuery("code", code),
                ApiUserLogin.class, callback);
    }

    public static void login(String account, String password, ResponseCallback callback) {
        HttpClient.send(HttpRequest.post(BASE_URL + "login").addQuery("account", account)
                .addQuery("password", password), ApiUserLogin.class, callback);
    }

    /**
     * The email is sent as the "account" parameter, so it is what the user later logs in with.
     */
    public static void register(String nickname, String email, String password, ResponseCallback callback) {
        HttpClient.send(HttpRequest.post(BASE_URL + "register").addQuery("nickname", nickname)
                .addQuery("account", email).addQuery("password", password), ApiUserLogin.class, callback);
    }

    /**
     * Checks the stored user token for this app's game key.
     */
    public static void loginFromKankan(Context context, ResponseCallback callback) {
        // Both values are read through AppConfig at call time, so they must be stored before this
        // runs.
        HttpClient.send(HttpRequest.post(BASE_URL + "validate").addQuery("token", AppConfig.getUserToken(context))
                .addQuery("game_key", AppConfig.getGameAppKey(context)), ApiUserValidation.class, callback);
    }

    /**
     * token is the user's token; the answer carries only a status and a message.
     */
    public static void modifyPassword(String token, String oldPassword, String newPassword, ResponseCallback callback) {
        HttpClient.send(HttpRequest.post(BASE_URL + "changePassword").addQuery("token", token)
                        .addQuery("old_password", oldPassword).addQuery("new_password", newPassword),
                ApiChangePassword.class, callback);
    }

    public static void fetchProducts(Context context, ResponseCallback callback) {
        // The list is fetched for this app's pay key as AppConfig returns it.
        HttpClient.send(HttpRequest.get(BASE_URL + "products").addQuery("pay_key", AppConfig.getAppPayKey(context)),
                ApiPaymentProducts.class, callback);
    }

    public static void fetchProfile(String userToken, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(BASE_URL + "vip").addQuery("token", userToken),
                ApiThirdPartyVip.class, callback);
    }

    public static void requestTradeUrl(PayRequest request, ResponseCallback callback) {
        // Only the first ten PayRequest fields are sent; productId through remark are not part of
        // this call. sign is sent as given and is not computed here. On success the ApiPayInfo
        // answer holds the pay page URL.
        HttpClient.send(HttpRequest.post(BASE_URL + "trade")
                        .addQuery("payKey", request.payKey)
                        .addQuery("userToken", request.userToken)
                        .addQuery("code", request.code)
                        .addQuery("count", request.count)
                        .addQuery("subject", request.subject)
                        .addQuery("callbackUrl", request.callbackUrl)
                        .addQuery("reservedText", request.reservedText)
                        .addQuery("reservedValue", request.reservedValue)
                        .addQuery("extraData", request.extraData)
                        .addQuery("sign", request.sign),
                ApiPayInfo.class, callback);
    }

    /**
     * The answer gives the order state for this check code.
     */
    public static void checkOrder(String checkCode, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(BASE_URL + "orderStatus").addQuery("check_code", checkCode),
                ApiCheckDataReset.class, callback);
    }
}
