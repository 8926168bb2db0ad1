/*
 * Connects the TrueColor SDK to the app: SDK login results go to one static OnTvSdkLoginListener,
 * and product and payment results go to a static TvSdkCallback. init must run first, since it
 * stores the listener and application context that the login callbacks use; login later refreshes
 * an existing session.
 */
package com.sysato.tv.util;

import android.app.Activity;
import android.content.Context;

import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.tvsdk.truecolor.Product;
import com.sysato.tv.tvsdk.truecolor.TrueColorSdk;
import com.sysato.tv.tvsdk.truecolor.listener.CodeListener;
import com.sysato.tv.tvsdk.truecolor.listener.LoginListener;
import com.sysato.tv.tvsdk.truecolor.listener.ProductResultCallback;
import com.bravovio.account.AccountManager;

public class TvSdkManager {
    private static final String TAG = TvSdkManager.class.getSimpleName();
    private static Context appContext;
    private static OnTvSdkLoginListener loginListener;


    private static LoginListener sdkListener = new LoginListener() {
        @Override
        public void onLoginSuccess(int errorCode) {
            super.onLoginSuccess(errorCode);
            AppPrefs.setUserToken(appContext, AppPrefs.getUserToken(appContext));
            loginListener.onLoginError(errorCode);
        }

        // A failed SDK login wipes the stored user info before passing the message on.
        @Override
        public void onLoginFailed(String message) {
            super.onLoginFailed(message);
            AppPrefs.clearUserInfo(appContext.getApplicationContext());
            loginListener.onLoginMessage(message);
        }
    };
    private static ProductResultCallback taskListener = new ProductResultCallback() {
        @Override
        public void onFailed() {
            sdkCallback.onSuccess();
        }

        // Loaded products go straight to sdkCallback.
        @Override
        public void onItemsLoaded(Product[] products) {
            sdkCallback.onItemsLoaded(products);
        }
    };
    private static TvSdkCallback sdkCallback;
    /**
     * Payment errors map to onError and payment failures to onFailure on sdkCallback; onResult is
     * ignored.
     */
    private static CodeListener errorListener=new CodeListener() {
        @Override
        public void onPayError(int i, String s) {
            sdkCallback.onError(i,s);
        }

        @Override
        public void onResult(int i, String s) {

        }

        @Override
        public void onPayFailed(int i, String s) {
            sdkCallback.onFailure(i,s);
        }
    };

    /**
     * init product sdk
     */
    public static void init(Activity activity, OnTvSdkLoginListener listener) {
        try {
            loginListener = listener;
        } catch (Exception e) {
            throw new ClassCastException(" must implement OnTvSdkLoginListener");
        }
        // Keeps the application context rather than the activity, so the static field does not
        // hold an Activity.
        appContext = activity.getApplicationContext();
        TrueColorSdk.launchWhenOnline(activity, sdkListener);
    }


    /**
     * refresh the sdk session when a user is already logged in
     */
    public static void login(Activity activity, OnTvSdkLoginListener listener) {
        // Does nothing unless AppPrefs reports a logged-in user; then the SDK session is cleared,
        // the listener is told of success synchronously and AccountManager is set up. appContext
        // is not set here, so init must have run before any SDK login callback arrives.
        if (AppPrefs.isLoggedIn(activity)) {
            try {
                loginListener = listener;
            } catch (Exception e) {
                throw new ClassCastException(" must implement OnTvSdkLoginListener");
            }
            TrueColorSdk.clearSession(activity);
            loginListener.onLoginSuccess();
            AccountManager.init(activity);
        }
    }


    /**
     * Receives login outcomes; login calls onLoginSuccess directly, and a failed SDK login
     * delivers its message through onLoginMessage.
     */
    public static interface OnTvSdkLoginListener {
        void onLoginSuccess();

        void onLoginMessage(String message);

        void onLoginError(int errorCode);
    }

    /**
     * Receives the product and payment results forwarded by taskListener and errorListener.
     */
    public static interface TvSdkCallback {
        void onSuccess();

        void onItemsLoaded(Product[] items);

        void onError(int code, String message);

        void onFailure(int code, String message);
    }

}
