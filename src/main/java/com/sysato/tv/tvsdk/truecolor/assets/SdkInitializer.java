package com.sysato.tv.tvsdk.truecolor.assets;

import android.content.Context;

import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.listener.UrlListener;
import com.sysato.tv.tvsdk.truecolor.modules.ApiLoginUrlReset;
import com.sysato.tv.tvsdk.truecolor.modules.PayParams;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

/**
 * Keeps the URL listener and gives it a QR login link as soon as the server hands one out.
 */
public class SdkInitializer {

    private static UrlListener urlListener;

    public static void setUrlListener(Context context, UrlListener listener) {
        urlListener = listener;
        ApiRequests.createLoginUrl(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response == null || !(response.data instanceof ApiLoginUrlReset) || urlListener == null) {
                    return;
                }
                ApiLoginUrlReset item = (ApiLoginUrlReset) response.data;
                if (!item.isSuccess() || item.url == null) {
                    return;
                }
                // The listener shows token as the QR image and polls the login status with url.
                PayParams params = new PayParams();
                params.token = item.url;
                params.url = item.code;
                urlListener.onResult(params);
            }
        });
    }
}
