/*
 * Answer of the trade call; on success, data.url is the page where the order is paid.
 */
package com.sysato.tv.tvsdk.truecolor.modules;

public class ApiPayInfo {
    public String status;
    public String message;
    public Data data;

    public static class Data {
        public String url;
    }

    public boolean isSuccess() {
        return "success".equals(status);
    }
}
