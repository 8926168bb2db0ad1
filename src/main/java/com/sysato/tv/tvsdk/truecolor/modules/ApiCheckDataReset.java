package com.sysato.tv.tvsdk.truecolor.modules;

/**
 * Order state by check code: result tells whether the query worked, status is "1" paid, "-1"
 * failed, "0" not paid yet.
 */
public class ApiCheckDataReset {
    public String result;
    public String status;

    public boolean isSuccess() {
        return "success".equals(result);
    }
}
