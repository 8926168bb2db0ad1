package com.bravovio.ad.modules;

/**
 * Ads shown over a playing video during given seconds of playback.
 */
public class ApiWatchingResult {

    public DataBean[] data;

    public static class DataBean {
        public int id;
        /** Ranges of playback seconds, "start-end" with the end excluded. */
        public String[] timeRanges;
        /** A web ad's page; empty for a native panel. */
        public String webUrl;
        public int webWidth;
        public int webHeight;
        /** Where a web ad goes, in pixels of a 1080 high screen. */
        public int positionX;
        public int positionY;
        public String imageUrl;
        public String title;
        public String price;
        public String description;
        public String buttonText;
        public String link;
        public String name;
        public String linkText;
        public String qrImage;
    }
}
