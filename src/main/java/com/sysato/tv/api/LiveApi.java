/*
 * Wraps the live channel endpoints as static calls on the shared HttpClient. The first three send
 * asynchronous GET requests whose replies reach the callback parsed as the named result class.
 * requestLiveSite instead blocks until its reply is parsed, so it must not run on the main thread.
 */
package com.sysato.tv.api;

import com.sysato.tv.models.api.live.ApiLiveCheckResult;
import com.sysato.tv.models.api.live.ApiLiveListResult;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tv.models.api.zhanqi.ApiLiveDigResult;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

/**
 * Live channel endpoints.
 */
public class LiveApi {

    public static void checkLive(int channelId, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/live/check").addQuery("id", channelId),
                ApiLiveCheckResult.class, callback);
    }

    /**
     * The page number goes in the query unchanged; the caller keeps count.
     */
    public static void requestLiveDig(ResponseCallback callback, int page) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/live/dig").addQuery("page", page),
                ApiLiveDigResult.class, callback);
    }

    public static void requestLiveList(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/live/list"), ApiLiveListResult.class, callback);
    }

    /** Blocking: the play site of a channel (its script gives the stream), null on failure. */
    public static VideoSite requestLiveSite(int channelId) {
        VideoSite site = HttpClient.get(HttpRequest.get("http://station.media-hub.example/api/live/site").addQuery("id", channelId),
                VideoSite.class);
        // A parsed reply without sites is treated as a failure, so callers need only one null
        // check.
        return site == null || site.sites == null ? null : site;
    }
}
