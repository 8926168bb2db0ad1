package com.sysato.tv.tvsdk.truecolor.modules;

/**
 * Answer of the login, register and QR login status calls.
 */
public class ApiUserLogin {
    public String status;
    public String message;
    public String token;
    public User user;

    public static class User {
        public String id;
        public String nickname;
    }

    public boolean isSuccess() {
        return "success".equals(status);
    }
}
