/*
 * The house interstitial response: a status and one interstitial's image, link and tracking URL
 * lists.
 */
package com.bravovio.ad.modules;

/**
 * One house interstitial.
 */
public class ApiInterstitialResult {

    public String status;
    public Data data;

    public static class Data {
        public int id;
        public String imageUrl;
        public String link;
        public String[] showTracks;
        public String[] clickTracks;
    }
}
