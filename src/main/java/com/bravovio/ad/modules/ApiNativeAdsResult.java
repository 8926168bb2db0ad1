/*
 * The parsed answer of AdApi.loadNativeAds. Its data fields match AdInfo's field for field, so one
 * can be copied into the other.
 */
package com.bravovio.ad.modules;

/**
 * One house native ad.
 */
public class ApiNativeAdsResult {

    public Data data;

    public static class Data {
        public int id;
        public String type;
        public String title;
        public String description;
        public String imageUrl;
        public String clickUrl;
        public String roundId;
        public String roundClick;
        public int priority;
        public String position;
    }
}
