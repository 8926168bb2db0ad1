package com.sysato.tv.settings;

/**
 * URLs of the video service ("api." host), following the domain that DomainConfig applies.
 */
public class ApiUrls {

    private static String domain = "service.example";

    public static void setDomain(String newDomain) {
        domain = newDomain;
    }

    public static class VideoDetail {
        public static String detailUrl(int videoId) {
            return String.format("http://api.%s/video_tags/v2/api/videos/%d.json", domain, videoId);
        }

        public static String relatedUrl(int videoId) {
            return String.format("http://api.%s/video_tags/v2/api/videos/%d/related.json", domain, videoId);
        }
    }

    public static class VideoSites {
        /**
         * category: the path name of the video's category ("movies", "tvs", ...).
         */
        public static String siteUrl(String category) {
            return String.format("http://api.%s/video_tags/v2/api/%s/mp4Script.json", domain, category);
        }
    }
}
