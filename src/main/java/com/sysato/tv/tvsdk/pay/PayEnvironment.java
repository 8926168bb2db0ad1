package com.sysato.tv.tvsdk.pay;

import android.content.Context;

import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;

/**
 * Puts the app's pay, secret and game keys (manifest meta-data) in place before an order is made;
 * TrueColorSdk.clearSession drops them again.
 */
public class PayEnvironment {

    public static void init(Context context) {
        AppConfig.setPayKey(AppConfig.getAppPayKey(context));
        AppConfig.setSecretKey(AppConfig.getAppSecretKey(context));
        AppConfig.setGameAppKey(AppConfig.getGameAppKey(context));
    }
}
