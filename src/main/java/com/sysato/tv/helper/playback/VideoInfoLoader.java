/*
 * Returns a video's details from the cache, first fetching and caching them from the server when
 * no entry exists or the cached entry is a VIP movie. The fetch returns its result directly, so
 * the call blocks the calling thread.
 */
package com.sysato.tv.helper.playback;

import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.settings.ApiUrls;
import com.sysato.tv.util.VideoInfoCache;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;

public class VideoInfoLoader {

    public static VideoInfo loadVideoInfo(int videoId) {

        VideoInfo video = VideoInfoCache.getCachedVideo(videoId);
        if (video != null) {
            if (!video.vipMovie) {
                return video;
            }

            // VIP entries are dropped here, so they are fetched afresh on each call instead of
            // being served from the cache.
            VideoInfoCache.removeCachedVideo(videoId);
        }

        // ids above this bound are never requested from the server
        if (videoId <= 1000000000) {
            VideoInfo loaded = (VideoInfo) HttpClient.get(
                    HttpRequest.get(ApiUrls.VideoDetail.detailUrl(videoId)).setRefresh(true),
                    VideoInfo.class);
            if (loaded != null) {
                // The category is derived from the type and the entry normalized before caching,
                // so later cache hits return the adjusted object.
                loaded.category = VideoInfo.parseCategory(loaded.type);
                VideoInfo.normalize(loaded);
                VideoInfoCache.cacheVideo(loaded);
            }
        }

        // Reading back from the cache means a failed fetch, or an id above the bound, yields null.
        return VideoInfoCache.getCachedVideo(videoId);
    }


}
