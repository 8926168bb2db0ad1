package com.sysato.tv.helper.playback;

import com.sysato.tv.models.api.video.VideoRelated;
import com.sysato.tv.settings.ApiUrls;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailLoader {

    /**
     * Posts the videos related to videoId on bus as VideoRelated, or RequestError 1013.
     */
    public static void requestRelated(EventBus bus, int videoId) {
        HttpClient.send(HttpRequest.get(ApiUrls.VideoDetail.relatedUrl(videoId)), VideoRelated.class, bus, 1013, null);
    }
}
