/*
 * Sends a GET to the ad-exit endpoint and gives the reply, parsed as AdExitAppModel, straight to
 * the caller's callback without storing anything.
 */
package com.sysato.tv.helper;

import com.sysato.tv.models.api.AdExitAppModel;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

public class AdExitRequest {

    public static void requestAdExit(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.videoapp.example/api/advertisements/advertisementQuit"),
                AdExitAppModel.class, callback);
    }
}
