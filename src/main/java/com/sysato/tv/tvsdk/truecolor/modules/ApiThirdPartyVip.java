package com.sysato.tv.tvsdk.truecolor.modules;

/**
 * VIP state of a user: vipTime is empty for a user without VIP.
 */
public class ApiThirdPartyVip {
    public String status;
    public Data data;

    public static class Data {
        public String vipTime;
    }
}
