package com.sysato.tv.helper.playback;

import com.sysato.tv.api.LiveApi;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;

public class VideoSiteResolver {

    /**
     * The play sites of one episode of a video, from the video's type ("movie", "tv", ...);
     * a live channel's VideoInfo (PlaybackSourceResolver) carries no type, and videoId is then the
     * channel's id. Null for an unknown type or a failed request.
     */
    public static VideoSite resolveVideoSite(String videoType, int episodeId, int videoId, boolean downloadParse) {
        if (videoType == null) {
            return LiveApi.requestLiveSite(videoId);
        }
        return VideoSiteLoader.loadVideoSite(VideoInfo.parseCategory(videoType), videoId, episodeId, null, downloadParse);
    }
}
