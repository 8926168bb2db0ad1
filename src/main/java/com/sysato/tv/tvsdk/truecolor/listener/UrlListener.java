package com.sysato.tv.tvsdk.truecolor.listener;

import com.sysato.tv.tvsdk.truecolor.modules.PayParams;

public interface UrlListener {

    /**
     * Carries a login link (url) and the key that is polled for it (token).
     */
    void onResult(PayParams params);
}
