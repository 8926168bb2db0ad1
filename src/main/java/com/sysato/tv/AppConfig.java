package com.sysato.tv;

import android.text.TextUtils;

/**
 * App settings that come from the server's tv_setting.json.
 */
public class AppConfig {

    private static String domain = "media-hub.example";

    public static void setDomain(String newDomain) {
        if (!TextUtils.isEmpty(newDomain)) {
            domain = newDomain;
        }
    }

    /**
     * The TV pay page whose short URL the pay screen shows as a QR code.
     */
    public static String getTvPayUrl() {
        return String.format("http://thirdparty.%s/tvpay/index", domain);
    }
}
