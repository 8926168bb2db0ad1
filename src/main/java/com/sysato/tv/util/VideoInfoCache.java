/*
 * Keeps VideoInfo objects in memory by id, expires each fifteen minutes after it was first cached,
 * and starts a fetch through ContentCache on a miss.
 */
package com.sysato.tv.util;

import android.util.SparseArray;

import com.sysato.tv.models.api.video.VideoInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 视频信息缓存
 */
public class VideoInfoCache {

    /**
     * Time each id was first cached; cacheVideo never refreshes it, so replacing an entry keeps
     * the original expiry.
     */
    private static HashMap<Integer, Long> cacheTimestamps = new HashMap<Integer, Long>();

    private static SparseArray<VideoInfo> videoCache = new SparseArray<>();

    private static long CACHE_TTL_MS = 900000L;//ms


    /**
     * Expiry is checked only on read, and stale entries are removed from both maps before the
     * lookup, so the lookup then returns null.
     */
    public static synchronized VideoInfo getCachedVideo(int videoId) {
        //增加缓存过期处理，15分钟过期
        if (cacheTimestamps.get(videoId) != null && (System.currentTimeMillis() - cacheTimestamps.get(videoId)) > CACHE_TTL_MS) {
            videoCache.remove(videoId);
            cacheTimestamps.remove(videoId);
        }

        return videoCache.get(videoId);
    }

    public static VideoInfo loadVideoInfo(EventBus eventBus, int videoId) {
        VideoInfo video = getCachedVideo(videoId);

        // A miss returns null at once; the requested load's result is not returned here.
        if (video == null) {
            ContentCache.newVideoInfoTask(eventBus, videoId);
        }

        return video;
    }


    public static synchronized void cacheVideo(VideoInfo video) {
        if (video != null) {
            videoCache.put(video.id, video);

            if (!cacheTimestamps.containsKey(video.id)) {
                cacheTimestamps.put(video.id, System.currentTimeMillis());
            }
        }
    }

    public static synchronized void removeCachedVideo(int videoId) {
        videoCache.remove(videoId);
        cacheTimestamps.remove(videoId);
    }
}
