package com.bravovio.ad.modules;

/**
 * House splash ads: the items to show one after another.
 */
public class ApiSplashesResult {

    public String status;
    public TCApiSplashesResultItem[] items;

    public static class TCApiSplashesResultItem {
        public int id;
        public String imageUrl;
        public String link;
        public String[] showTracks;
        public String[] clickTracks;
        /** Epoch seconds after which the item is not shown. */
        public int expireTime;
        /** Milliseconds the item stays on screen. */
        public int duration;
    }
}
