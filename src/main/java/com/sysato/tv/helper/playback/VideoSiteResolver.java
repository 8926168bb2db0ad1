package com.sysato.tv.helper.playback;

import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;

public class VideoSiteResolver {

    /**
     * The play sites of one episode of a video, from the video's type ("movie", "tv", ...);
     * null for an unknown type or a failed request.
     */
    public static VideoSite resolveVideoSite(String videoType, int episodeId, int videoId, boolean downloadParse) {
        return VideoSiteLoader.loadVideoSite(VideoInfo.parseCategory(videoType), videoId, episodeId, null, downloadParse);
    }
}
