package com.sysato.tv.tvsdk.truecolor.modules;

/**
 * A QR login link (url) and the code that is polled until the link is used.
 */
public class ApiLoginUrlReset {
    public String status;
    public String url;
    public String code;

    public boolean isSuccess() {
        return "success".equals(status);
    }
}
