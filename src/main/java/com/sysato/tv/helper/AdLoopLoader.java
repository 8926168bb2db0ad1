package com.sysato.tv.helper;

import com.sysato.tv.models.api.AdLoopModel;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

public class AdLoopLoader {

    /**
     * Loads the ads the screensaver loops through; the response is parsed as AdLoopModel.
     */
    public static void load(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/advertisements/loop"),
                AdLoopModel.class, callback);
    }
}
