/*
 * Keeps recently resolved playback sites in memory, keyed by a pair of ints, and fetches them when
 * missing. findCachedSite drops an entry once it is older than one minute, and cacheSite adds or
 * refreshes entries. resolveSite works synchronously. findOrFetchSite and resolveSiteAsync return
 * a cached site at once, or return null and queue a task on the "kankan" queue. That task later
 * delivers the site through a callback or an EventBus. Both tasks cache a successful site and its
 * VideoInfo before delivering it.
 */
package com.sysato.tv.util;

import android.util.Log;

import com.sysato.service.VideoApi;
import com.sysato.service.exception.ApiException;
import com.sysato.tv.helper.playback.VideoSiteLoader;
import com.sysato.tv.helper.playback.VideoSiteResolver;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoSiteCache {
    private static final String logTag = VideoSiteCache.class.getName();
    /**
     * Shared by all callers; reads and writes go through the two synchronized methods.
     */
    private static ArrayList<SiteCacheEntry> entries = new ArrayList();

    /**
     * timestamp holds System.currentTimeMillis() from when the entry was stored or last refreshed.
     */
    private static class SiteCacheEntry implements Serializable {
        private int subId;
        private int typeId;
        private VideoSite site;
        private long timestamp;
    }

    public interface SiteCallback {
        void onSiteLoaded(VideoSite videoSite);
    }

    /**
     * Stale entries are removed only when looked up here; entries never looked up again stay in
     * the list.
     */
    public static synchronized VideoSite findCachedSite(int typeId, int subId) {
        if (entries == null) {
            return null;
        }
        // Entries older than one minute are dropped
        long timestamp = System.currentTimeMillis() - 60000;
        SiteCacheEntry found = null;
        for (SiteCacheEntry entry : entries) {
            // The first matching entry wins.
            if (entry.typeId == typeId && entry.subId == subId) {
                found = entry;
                break;
            }
        }
        if (found == null) {
            return null;
        }
        // Example: an entry stored at 10000 ms and looked up at 75000 ms gives a cutoff of 15000,
        // so it is removed and null is returned.
        if (found.timestamp < timestamp) {
            entries.remove(found);
            return null;
        }
        return found.site;
    }

    /**
     * The key is (videoInfo.id, playSource). On a miss this returns null at once, and the callback
     * fires later from the task with the site or null.
     */
    public static VideoSite findOrFetchSite(VideoInfo videoInfo, int playSource, boolean isSvip, SiteCallback callback) {
        VideoSite cachedSite = findCachedSite(videoInfo.id, playSource);
        if (cachedSite == null) {
            TaskManager.submit("kankan", new SiteFetchTask(videoInfo, playSource, isSvip, callback));
        }
        return cachedSite;
    }

    private static VideoSite requestSite(String type, int videoId, int episodeId, String siteType, boolean isTablet) {
        try {
            VideoSite videoSite = VideoApi.getInstance().getVideoSiteFromInfo(type, videoId, episodeId, siteType, isTablet);
            // A site with no urls counts as no site.
            if (videoSite == null || videoSite.urls == null) {
                return null;
            }
            return videoSite;
        } catch (ApiException e) {
            return null;
        }
    }

    /**
     * Blocks the caller on a miss; the key is (videoId, episodeId). Only a site with at least one
     * url is cached and returned.
     */
    public static VideoSite resolveSite(String type, int videoId, int episodeId, String siteType, boolean isTablet) {
        VideoSite videoSite = findCachedSite(videoId, episodeId);
        if (videoSite == null) {
            videoSite = requestSite(type, videoId, episodeId, siteType, isTablet);
            if (videoSite == null || videoSite.urls == null || videoSite.urls.length <= 0) {
                return null;
            }
            cacheSite(videoSite, videoId, episodeId);
            return videoSite;
        }
        return videoSite;
    }

    /**
     * The key is (info.id, source). On a miss the result arrives on bus as a VideoSite or as
     * RequestError 1012.
     */
    public static VideoSite resolveSiteAsync(EventBus bus, VideoInfo info, int source, boolean forceRefresh) {
        VideoSite videoSite = findCachedSite(info.id, source);
        if (videoSite == null) {
            TaskManager.submit("kankan", new SiteWorkTask(bus, info, source, forceRefresh));
        }
        return videoSite;
    }

    /**
     * found ends as the last entry whose keys match, or null when none does. A new entry is
     * appended only when nothing matched. Existing keys are refreshed in place, which restarts
     * their one-minute lifetime.
     */
    public static synchronized void cacheSite(VideoSite site, int typeId, int subId) {
        SiteCacheEntry found = null;
        for (SiteCacheEntry entry : entries) {
            if (entry.typeId == typeId && entry.subId == subId) {
                entry.site = site;
                entry.timestamp = System.currentTimeMillis();
            } else {
                entry = found;
            }
            found = entry;
        }
        if (found == null) {
            SiteCacheEntry entry = new SiteCacheEntry();
            entry.typeId = typeId;
            entry.subId = subId;
            entry.site = site;
            entry.timestamp = System.currentTimeMillis();
            entries.add(entry);
        }
    }

    public static class SiteFetchTask extends QueuedTask {
        // Never assigned, so results always go to the callback
        private EventBus bus;
        private SiteCallback callback;
        private boolean forceRefresh;
        private VideoInfo info;
        private int sourceType;
        private VideoSite site;

        /**
         * isSvip is kept as forceRefresh and passed to VideoSiteResolver.
         */
        public SiteFetchTask(VideoInfo videoInfo, int sourceType, boolean isSvip, SiteCallback callback) {
            this.info = videoInfo;
            this.sourceType = sourceType;
            this.forceRefresh = isSvip;
            this.callback = callback;
        }

        @Override
        public void onStart() {
            boolean success;
            // Resolves by info.type.
            this.site = VideoSiteResolver.resolveVideoSite(this.info.type, this.sourceType, this.info.id, this.forceRefresh);
            if (this.site == null || this.site.urls == null || this.site.urls.length <= 0) {
                success = false;
            } else {
                success = true;
            }
            if (success) {
                // Cached under (info.id, sourceType), the key findOrFetchSite reads.
                VideoSiteCache.cacheSite(this.site, this.info.id, this.sourceType);
                VideoInfoCache.cacheVideo(this.info);
                if (this.bus != null) {
                    this.bus.post(this.site);
                    return;
                } else {
                    this.callback.onSiteLoaded(this.site);
                    return;
                }
            }
            RequestError requestError = new RequestError(1012, null);
            if (this.bus != null) {
                this.bus.post(requestError);
            } else {
                // Failure reaches the callback as null, so callbacks must handle null.
                this.callback.onSiteLoaded(null);
            }
        }
    }

    public static class SiteWorkTask extends QueuedTask {
        private EventBus bus;
        private boolean forceRefresh;
        private VideoInfo info;
        private int sourceType;
        private VideoSite site;

        /**
         * isIqiyi is kept as forceRefresh for VideoSiteLoader.
         */
        public SiteWorkTask(EventBus bus, VideoInfo info, int sourceType, boolean isIqiyi) {
            this.bus = bus;
            this.info = info;
            this.sourceType = sourceType;
            this.forceRefresh = isIqiyi;
        }

        @Override
        public void onStart() {
            boolean success;
            // Loads by info.category, unlike SiteFetchTask, which uses info.type.
            this.site = VideoSiteLoader.loadVideoSite(this.info.category, this.info.id, this.sourceType, null, this.forceRefresh);
            if (this.site == null || this.site.urls == null || this.site.urls.length <= 0) {
                success = false;
            } else {
                success = true;
            }
            Log.e("video_site", "work: success=" + success);
            if (success) {
                VideoSiteCache.cacheSite(this.site, this.info.id, this.sourceType);
                VideoInfoCache.cacheVideo(this.info);
                // bus is used without a null check, so this task needs a non-null bus.
                this.bus.post(this.site);
                Log.e("video_site", "work: mVideoSite=" + this.site);
                return;
            }
            // Uses the same 1012 code as SiteFetchTask.
            RequestError requestError = new RequestError(1012, null);
            this.bus.post(requestError);
            Log.e("video_site", "work: error=" + requestError);
        }
    }
}
