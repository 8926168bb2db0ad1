package com.sysato.tv;

import android.net.Uri;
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
     * Whether url goes to one of the service's own hosts, the only ones given the user's token.
     */
    public static boolean isServiceUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(domain) || host.endsWith("." + domain));
    }

    /**
     * The TV pay page whose short URL the pay screen shows as a QR code.
     */
    public static String getTvPayUrl() {
        return String.format("http://thirdparty.%s/tvpay/index", domain);
    }
}
