/*
 * Turns a source string into a playable stream URL for a SourceCallback. Links ending in .mp4 or
 * .m3u8 return at once. Other strings must parse as a TvLiveLink, whose fields build a VideoInfo;
 * the site list for that video is then found or fetched, and the first site's script runs in the
 * background to yield URLs. The stages run as messages on a main-looper Handler and share static
 * fields, so a new call overwrites the source and callback of any earlier one. Callers register
 * their callback with putPending and pass the returned index to resolveSource.
 */
package com.sysato.tv.helper.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sysato.tv.link.ActionItem;
import com.sysato.tv.link.LinkParser;
import com.sysato.tv.link.TvLiveLink;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tv.util.VideoSiteCache;
import com.bravovio.player.PlayerPreferences;
import com.bravovio.script.ScriptCallback;
import com.bravovio.script.ScriptResult;
import com.bravovio.script.ScriptUtils;

public class PlaybackSourceResolver {

    public interface SourceCallback {
        void onSourceUrl(String url);
    }

    private static TvLiveLink currentSource;
    private static VideoInfo videoInfo;
    private static VideoSite videoSite;
    private static int episodeId;
    /**
     * URLs from the last script result. resolveSource reuses them while the stream id matches
     * sourceKey, and every new lookup clears them.
     */
    private static String[] urls;
    private static String sourceKey;
    private static SourceCallback sourceCallback;

    private static final int MSG_NEXT_SOURCE = 100;
    private static final int MSG_VIDEO_SITE = 101;
    private static final int MSG_RESOLVE_SITE = 102;

    /**
     * Registry of objects passed between callers by integer index. The index grows by one per put,
     * and no shown code removes entries.
     */
    private static int requestIndex = 0;
    private static SparseArray<Object> pendingObjects = new SparseArray<>();

    /**
     * Returns the slot the object was stored in, so the first call returns 0 and the next returns
     * 1.
     */
    public static int putPending(Object obj) {
        int index = requestIndex;
        pendingObjects.put(requestIndex++, obj);
        return index;
    }

    /**
     * Gives null for any index that putPending never returned.
     */
    public static Object getPending(int index) {
        return pendingObjects.get(index);
    }

    /**
     * The object at callbackIndex must be a SourceCallback, or the cast throws. A null source or a
     * missing callback returns without any callback.
     */
    public static void resolveSource(String source, int callbackIndex) {

        sourceCallback = (SourceCallback)getPending(callbackIndex);

        if (source == null || sourceCallback == null) {
            return;
        }

        if (source.endsWith(".mp4") || source.endsWith(".m3u8")) {
            sourceCallback.onSourceUrl(source);
            return;
        }

        ActionItem actionItem = LinkParser.parseString(source);
        // A string that does not parse, or that parses to another ActionItem type, reports null at
        // once.
        if (actionItem == null || (actionItem instanceof TvLiveLink == false)) {
            sourceCallback.onSourceUrl(null);
            return;
        }

        currentSource = (TvLiveLink)actionItem;
        // The same streamId as the last resolved source reuses the cached urls and returns the
        // first one.
        if (TextUtils.equals(currentSource.streamId, sourceKey) && urls != null) {
            sourceCallback.onSourceUrl(urls[0]);
            return;
        }

        // Removing before sending leaves at most one pending lookup, so rapid calls collapse into
        // one that reads the latest currentSource.
        handler.removeMessages(MSG_NEXT_SOURCE);
        handler.sendEmptyMessage(MSG_NEXT_SOURCE);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT_SOURCE:
                    // sourceKey is recorded and urls cleared before validation, so even a failed
                    // lookup keeps resolveSource's reuse check from matching the old urls.
                    sourceKey = currentSource.streamId;
                    urls = null;
                    String videoId = currentSource.quality;
                    String episodeId = currentSource.channelId;
                    // If any field is empty, every queued stage is dropped and the callback is
                    // never called.
                    if (TextUtils.isEmpty(sourceKey)
                            || TextUtils.isEmpty(videoId)
                            || TextUtils.isEmpty(episodeId)) {
                        handler.removeCallbacksAndMessages(null);
                        return;
                    }
                    // Arguments land as: streamId becomes the numeric id, quality the live id, and
                    // channelId the live category.
                    videoInfo = buildVideoInfo(sourceKey, videoId, episodeId);
                    if (videoInfo != null) {
                        handler.sendEmptyMessage(MSG_VIDEO_SITE);
                    }
                    break;
                case MSG_VIDEO_SITE:
                    loadSiteList();
                    break;
                case MSG_RESOLVE_SITE:
                    int siteIndex = msg.arg1;
                    ScriptResult result = (ScriptResult)msg.obj;
                    resolveSite(siteIndex, result);
                    break;
            }
        }
    };

    /**
     * Returns null only when both strings are empty. videoId must be a decimal integer: "42" gives
     * id 42, while an empty or non-numeric value throws NumberFormatException.
     */
    private static VideoInfo buildVideoInfo(String videoId, String liveId, String liveCategory) {
        VideoInfo info = null;
        if (!TextUtils.isEmpty(liveId) || !TextUtils.isEmpty(videoId)) {
            info = new VideoInfo();
            info.videoLiveId = liveId;
            info.id = Integer.parseInt(videoId);
            info.videoLiveCategory = liveCategory;
        }

        return info;
    }

    /**
     * With a result, stores its urls and sends the first one to the callback, or null when there
     * are none. Without a result, starts the site's script in the background with the ids, site
     * index and definition setting; the script's output returns here through scriptCallback and
     * postResolveSite.
     */
    private static void resolveSite(int siteIndex, ScriptResult result) {

        VideoSite.Site sourceSite = videoSite != null ?
                videoSite.sites[siteIndex] : null;

        if (result != null) {
            if (sourceCallback != null) {
                urls = result.urls;
                sourceCallback.onSourceUrl(urls != null ? urls[0] : null);
            }

        } else {
            Bundle args = new Bundle();
            args.putInt("video_id", videoInfo.id);
            args.putInt("episode_id", episodeId);
            args.putInt("site_index", siteIndex);
            args.putInt("definition", PlayerPreferences.getPlayerDefinition());

            ScriptUtils.loadScriptInBackground(sourceSite.script,
                    PlayerPreferences.getPlayerDefinition() == 1, scriptCallback, args);
        }
    }

    /**
     * Moves a script result from the background callback onto the handler's looper, so resolveSite
     * runs there.
     */
    private static void postResolveSite(int siteIndex, ScriptResult result) {
        Message msg = handler.obtainMessage(MSG_RESOLVE_SITE);
        msg.arg1 = siteIndex;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    private static ScriptCallback scriptCallback = new ScriptCallback() {
        @Override
        public boolean onScriptLoaded(ScriptResult result, Bundle bundle) {
            if (bundle == null) {
                return false;
            }

            // The site index travels in the Bundle built by resolveSite; -1 means it was absent.
            int siteIndex = bundle.getInt("site_index", -1);

            // A null result posts nothing, so the callback is not called for that site.
            if (result != null) {
                postResolveSite(siteIndex, result);
            }

            // True is returned for every non-null Bundle, even when the result was null.
            return true;
        }
    };

    private static void loadSiteList() {

        if (videoInfo == null) {
            return;
        }

        if (episodeId < 0 && videoInfo.episodesCount > 0) {
            episodeId = videoInfo.episodes != null ? videoInfo.episodes[0].episodeId : 0;
        }

        // When this returns null, siteListener later re-posts MSG_VIDEO_SITE, which reruns this
        // method once the site list has loaded.
        videoSite = VideoSiteCache.findOrFetchSite(videoInfo, episodeId, false, siteListener);
        if (videoSite != null) {
            // Only the first site, index 0, is tried.
            resolveSite(0, null);
        }
    }

    private static VideoSiteCache.SiteCallback siteListener = new VideoSiteCache.SiteCallback() {
        @Override
        public void onSiteLoaded(VideoSite vidSite) {
            // Removing before sending keeps a single pending site stage if loads arrive close
            // together.
            handler.removeMessages(MSG_VIDEO_SITE);
            handler.sendEmptyMessage(MSG_VIDEO_SITE);
        }
    };
}
