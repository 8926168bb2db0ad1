/*
 * Gives the ad code its own names for app resource ids, grouped by resource type like Android's R.
 * Each constant holds the same value as the R field it copies.
 */
package com.bravovio.ad;

import com.sysato.tvboy.R;

/**
 * The app resources the ad code uses, under the names it uses them.
 */
public final class AdResources {

    /**
     * Layout resource ids that the ad screens inflate.
     */
    public static final class layout {
        public static final int activity_ad_transition = R.layout.activity_ad_transition;
        public static final int layout_ad_detail = R.layout.layout_ad_detail;
        public static final int layout_ad_watching = R.layout.layout_ad_watching;
    }

    /**
     * View ids, each looked up with findViewById in whatever view the caller inflated, so an id
     * resolves only inside a layout that declares it.
     */
    public static final class id {
        public static final int fl_container = R.id.fl_container;
        public static final int ad_detail_image = R.id.ad_detail_image;
        public static final int ad_detail_QR = R.id.ad_detail_QR;
        public static final int ad_detail_name = R.id.ad_detail_name;
        public static final int ad_detail_description = R.id.ad_detail_description;
        public static final int ad_detail_link = R.id.ad_detail_link;
        public static final int ad_detail_back = R.id.ad_detail_back;
        public static final int ad_watching_webview = R.id.ad_watching_webview;
        public static final int ad_watching_web_close = R.id.ad_watching_web_close;
        public static final int ad_watching_image = R.id.ad_watching_image;
        public static final int ad_watching_title_bg = R.id.ad_watching_title_bg;
        public static final int ad_watching_title = R.id.ad_watching_title;
        public static final int ad_watching_price = R.id.ad_watching_price;
        public static final int ad_watching_close = R.id.ad_watching_close;
        public static final int ad_watching_button = R.id.ad_watching_button;
    }

    public static final class string {
        public static final int ad_countdown_num = R.string.ad_countdown_num;
    }

    public static final class drawable {
        public static final int ad_splash_count_bg = R.drawable.ad_splash_count_bg;
        public static final int ad_watching_default = R.drawable.ad_watching_default;
    }

    /**
     * Color resource ids; the color itself is resolved through Resources when used.
     */
    public static final class color {
        public static final int ad_watching_header_bg_color = R.color.ad_watching_header_bg_color;
        public static final int ad_watching_close_bg_color = R.color.ad_watching_close_bg_color;
        public static final int ad_watching_buy_bg_color = R.color.ad_watching_buy_bg_color;
        public static final int ad_ip_ripple_color = R.color.ad_ip_ripple_color;
    }

    /**
     * Dimension resource ids, turned into pixels for the current screen density when read through
     * Resources.
     */
    public static final class dimen {
        public static final int ad_ip_ripple_radius = R.dimen.ad_ip_ripple_radius;
        public static final int ad_ip_ripple_stroke_width = R.dimen.ad_ip_ripple_stroke_width;
    }

    /**
     * The attributes of a custom view. RippleBackground is the int array passed to
     * obtainStyledAttributes. Each RippleBackground_rb_ constant is an index into the returned
     * TypedArray, not a resource id.
     */
    public static final class styleable {
        public static final int[] RippleBackground = R.styleable.RippleBackground;
        public static final int RippleBackground_rb_color = R.styleable.RippleBackground_rb_color;
        public static final int RippleBackground_rb_strokeWidth = R.styleable.RippleBackground_rb_strokeWidth;
        public static final int RippleBackground_rb_radius = R.styleable.RippleBackground_rb_radius;
        public static final int RippleBackground_rb_duration = R.styleable.RippleBackground_rb_duration;
        public static final int RippleBackground_rb_rippleAmount = R.styleable.RippleBackground_rb_rippleAmount;
        public static final int RippleBackground_rb_scale = R.styleable.RippleBackground_rb_scale;
        public static final int RippleBackground_rb_type = R.styleable.RippleBackground_rb_type;
    }
}
