package com.bravovio.account;

import android.app.Activity;
import android.text.TextUtils;

import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

import java.util.List;

/**
 * Asks the sign-in service to sign the asking app in with an account's tokens.
 */
public class AuthorizationClient {
    private static final String AUTHORIZATION_URL = "http://thirdparty.media-hub.example/api/users/authorization";

    /**
     * The answer reaches callback on the main thread as an ApiUsersAuthorizationResult.
     */
    public static void requestAuthorization(Activity activity, List<String> tokens, ResponseCallback callback) {
        String caller = activity.getCallingPackage();
        HttpRequest request = HttpRequest.post(AUTHORIZATION_URL)
                .addQuery("tokens", TextUtils.join(",", tokens))
                .addQuery("package", caller != null ? caller : activity.getPackageName());
        HttpClient.send(request, ApiUsersAuthorizationResult.class, callback, 0, null);
    }
}
