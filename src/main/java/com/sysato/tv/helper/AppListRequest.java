/*
 * Sends a GET for the application list and gives the reply, parsed as InstallNecessaryResult,
 * straight to the caller's callback without storing anything.
 */
package com.sysato.tv.helper;

import com.sysato.tv.models.api.InstallNecessaryResult;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

public class AppListRequest {

    public static void fetchAppList(ResponseCallback callback) {
        HttpRequest request = HttpRequest.get("http://station.videoapp.example/api/applications/appList");
        HttpClient.send(request, InstallNecessaryResult.class, callback);
    }
}
