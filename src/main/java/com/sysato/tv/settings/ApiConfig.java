package com.sysato.tv.settings;

public class ApiConfig {

    /**
     * Where play and download reports are posted.
     */
    public static String getServerUrl() {
        return "http://play.tracker.example/api/reports/play";
    }
}
