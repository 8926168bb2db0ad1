package com.sysato.tv.tvsdk.truecolor.modules;

/**
 * Answer of the check of a stored user token for a game app key.
 */
public class ApiUserValidation {
    public String status;
    public String message;
    public Data data;

    public static class Data {
        public int userId;
        public String gameUserToken;
    }

    public boolean isSuccess() {
        return "success".equals(status);
    }
}
