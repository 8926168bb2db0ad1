/*
 * Fetches the list of playback sites for a video from an endpoint chosen by category.
 * requestVideoSite maps the category number to a path name and builds the query. loadVideoSite
 * wraps it and turns an unknown category, an empty reply, a reply without sites or a
 * ServiceException into null.
 */
package com.sysato.tv.helper.playback;

import com.sysato.service.error.ServiceException;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tv.settings.ApiUrls;
import com.sysato.tv.util.VideoSiteCache;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;

public class VideoSiteLoader {

    private static final String TAG = VideoSiteCache.class.getName();

    private static final String[] CATEGORIES = {
            "movies", "tvs", "cartoons", "varieties", "sports",
            "shorts", "tech"
    };

    /**
     * Maps 0 to "movies" up to 6 to "tech", in array order; any other value, such as 7 or -1,
     * gives null.
     */
    private static String categoryName(int category) {

        if (category < 0 || category >= CATEGORIES.length) {
            return null;
        }
        return CATEGORIES[category];
    }

    public static VideoSite requestVideoSite(int category, int videoId, int episodeId,
                                             String lang, boolean downloadParse) {

        String categoryName = categoryName(category);
        if (categoryName == null) {
            return null;
        }

        // The definition flag is always sent as "true", and the lang value goes under the type
        // key.
        HttpRequest req = HttpRequest.get(ApiUrls.VideoSites.siteUrl(categoryName))
                .addQuery("id", videoId)
                .addQuery("type", lang)
                .addQuery("definition", "true");
        // Zero or negative episode ids are left out of the query altogether.
        if (episodeId > 0) {
            req.addQuery("episode_id", episodeId);
        }
        if (downloadParse) {
            req.addQuery("operation", "download");
        }

        return (VideoSite) HttpClient.get(req, VideoSite.class);
    }

    /**
     * The categoryId argument is sent as the video id. A non-null return always has a non-null
     * sites array.
     */
    public static VideoSite loadVideoSite(int category, int categoryId, int episodeId, String videoLang,
                                          boolean isNeedDownloadSite){
        VideoSite site = null;
        try {
            site = requestVideoSite(category, categoryId, episodeId, videoLang, isNeedDownloadSite);
            if (site == null || site.sites == null) {
                return null;
            }
        }catch (ServiceException be){
            return null;
        }

        return site;
    }

}
