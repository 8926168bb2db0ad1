/*
 * POSTs a game-list request and gives the reply, parsed as ApiStationGameList, to the caller's
 * callback, passing two extra send arguments along.
 */
package com.sysato.tv.helper;

import com.sysato.tv.models.api.ApiStationGameList;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

public class GameListRequest {

    public static void fetchGameList(ResponseCallback callback) {
        HttpRequest request = HttpRequest.post("http://station.videoapp.example/api/applications/packagename");
        HttpClient.send(request, ApiStationGameList.class, callback, 1010, null);
    }
}
