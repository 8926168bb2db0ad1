package com.bravovio.ad;

import android.content.Context;

import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.util.BodyEncoder;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

/**
 * Fetches the ad vendor config from the ad server and hands it to AdManager: the default config at
 * start, a slot's own config (stored under the slot id as key) when a player asks for it.
 */
public class AdLoader2 {

    private static final String SITES_URL = "http://tcad.wedolook.com/api/sites";

    public static void init(Context context) {
        AdManager.setContext(context.getApplicationContext());
        request(context, null, null);
    }

    /**
     * callback gets the key the config is stored under, or onFailure.
     */
    public static void load(Context context, int slotId, AdCallback callback) {
        request(context, String.valueOf(slotId), callback);
    }

    private static void request(Context context, final String key, final AdCallback callback) {
        HttpRequest request = HttpRequest.post(SITES_URL)
                .setBody(BodyEncoder.encode(buildBody(context, key)));
        HttpClient.send(request, ApiSitesResult.class, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response != null && response.data instanceof ApiSitesResult) {
                    AdManager.putSitesResult(key, (ApiSitesResult) response.data);
                    if (callback != null) {
                        callback.onSuccess(key);
                    }
                } else if (callback != null) {
                    callback.onFailure();
                }
            }
        }, 0, null);
    }

    private static String buildBody(Context context, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"device\":").append(DeviceInfo.toJson(context)).append(",");
        if (key != null) {
            sb.append("\"slot\":\"").append(key).append("\",");
        }
        sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
        return sb.toString();
    }
}
