/*
 * Copies app resource ids into nested classes named like Android's R, so vendor code reads
 * AdResourceIds.R.layout, .id and .dimen and gets the same values as the app's own R fields.
 */
package com.bravovio.ad;

/**
 * The app resources the ad vendors use, under AdResourceIds.R.
 */
public final class AdResourceIds {

    public static final class R {

        public static final class layout {
            public static final int layout_admob_native_splash = com.sysato.tvboy.R.layout.layout_admob_native_splash;
            public static final int layout_admob_native_banner = com.sysato.tvboy.R.layout.layout_admob_native_banner;
        }

        /**
         * Ids of views that the ad code finds by id inside the layouts above.
         */
        public static final class id {
            public static final int tv_skip = com.sysato.tvboy.R.id.tv_skip;
            public static final int tv_countdown = com.sysato.tvboy.R.id.tv_countdown;
            public static final int native_content_adview = com.sysato.tvboy.R.id.native_content_adview;
            public static final int contentad_headline = com.sysato.tvboy.R.id.contentad_headline;
            public static final int contentad_image = com.sysato.tvboy.R.id.contentad_image;
            public static final int contentad_body = com.sysato.tvboy.R.id.contentad_body;
            public static final int contentad_call_to_action = com.sysato.tvboy.R.id.contentad_call_to_action;
            public static final int contentad_logo = com.sysato.tvboy.R.id.contentad_logo;
        }

        /**
         * A dimension resource id; its size in pixels is resolved through Resources when read.
         */
        public static final class dimen {
            public static final int native_banner_width = com.sysato.tvboy.R.dimen.native_banner_width;
        }
    }
}
