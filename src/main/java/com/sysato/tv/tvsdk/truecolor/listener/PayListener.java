package com.sysato.tv.tvsdk.truecolor.listener;

import com.sysato.tv.tvsdk.truecolor.modules.PayParams;

public abstract class PayListener {

    /**
     * The order is created; params.url is the page where it is paid.
     */
    public void onPaySuccess(PayParams params, String extraData) {
    }

    public void onPayFailed(String reason) {
    }
}
