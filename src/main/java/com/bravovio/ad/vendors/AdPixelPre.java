/*
 * Sets up a video ad for vendor 10 by configuring an AdPixelVideo view, and only for adType 3. The
 * constructor splits the comma-separated key into play seconds, a caching flag, a video URL and
 * forced seconds, reads display options from extras, applies them to the view, loads it, and makes
 * it rootView. The caller's listener goes straight to the view rather than through eventListener.
 * resume, pause, start and stop forward to the view when rootView holds one.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdLoader3;
import com.bravovio.ad.qxun.AdPixelVideo;
import com.bravovio.ad.annotation.VendorMarker;

@VendorMarker
public class AdPixelPre extends AdLoader3 {

    static {
        // Makes the factory available under vendor 10 once this class is initialised.
        AdManager.registerHandler(AdManager.vendorName(10), new AdPixelPreFactory());
    }

    AdPixelPre(String adKey, Bundle extras, Activity activity, AdListener2 listener) {
        super(10, listener);

        // Example: "5,true" gives adplaysec 5, alwaysdown true, no URL part and forcevideosec -1;
        // "abc" gives adplaysec -1; a missing or unparseable number falls back to -1.
        String[] keys = adKey.split(",");
        // adplaysec, alwaysdown, videourl, forcevideosec
        int adplaysec = keys.length >= 1 ? parseIntOrDefault(keys[0], -1) : -1;
        boolean alwaysdown = keys.length >= 2 ? parseBooleanOrDefault(keys[1], false) : false;
        String videourl = keys.length >= 3 ? keys[2] : "";
        int forcevideosec = keys.length >= 4 ? parseIntOrDefault(keys[3], -1) : -1;

        // Each extra falls back to the default given here when it is absent.
        final int video_id = getIntExtra(extras, "video_id", -1);
        final boolean auto_show = getBooleanExtra(extras, "auto_show", true);
        String skip_string = getStringExtra(extras, "skip_string");
        boolean can_skip = getBooleanExtra(extras, "can_skip", false);
        String extra_position = getStringExtra(extras, "extra_position");
        int skip_text_normal_size = getIntExtra(extras, "skip_text_normal_size", -1);
        int skip_text_small_size = getIntExtra(extras, "skip_text_small_size", -1);

        AdPixelVideo adPixelVideo = new AdPixelVideo(activity, vendor,
                skip_text_normal_size, skip_text_small_size);
        adPixelVideo.setAdPosition(extra_position);
        adPixelVideo.setAdUrl(videourl);
        adPixelVideo.setSkipInterval(adplaysec);
        adPixelVideo.setAdListener(listener);
        adPixelVideo.setVideoId(video_id);
        adPixelVideo.setForceSkipInterval(forcevideosec);
        adPixelVideo.setAutoShow(auto_show);
        adPixelVideo.setCacheMediaFile(alwaysdown);

        // The view keeps its own skip text unless the extras supply one.
        if (skip_string != null) {
            adPixelVideo.setSkipString(skip_string);
        }

        if (can_skip) {
            adPixelVideo.enableSkip();
        }

        adPixelVideo.setVastVendor("pixel/media");
        // load runs before rootView is assigned; the view is fully configured by this point.
        adPixelVideo.load();

        rootView = adPixelVideo;
    }

    private static class AdPixelPreFactory extends AdFactory {

        @Override
        public AdLoader3 createLoader(int adType, String adKey, Bundle extras, Activity activity, ViewGroup container, AdListener2 listener) {
            // Any adType other than 3 yields null.
            return adType == 3 ? new AdPixelPre(adKey, extras, activity, listener) : null;
        }
    }

    /**
     * Returns def for null or unparseable text; for example "7" gives 7 and "x" gives def.
     */
    private static int parseIntOrDefault(String s, int def) {
        int v = def;
        if (s != null) {
            try {
                v = Integer.parseInt(s);
            } catch (NumberFormatException e) {
            }
        }
        return v;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case and false for any other
     * text, null included.
     */
    private static boolean parseBooleanOrDefault(String s, boolean def) {
        boolean v;
        try {
            v = Boolean.parseBoolean(s);
        } catch (NumberFormatException e) {
            v = def;
        }
        return v;
    }

    /**
     * Each lifecycle call is forwarded only when rootView is an AdPixelVideo.
     */
    @Override
    public void resume() {
        if (rootView instanceof AdPixelVideo) {
            ((AdPixelVideo) rootView).resume();
        }
    }

    @Override
    public void pause() {
        if (rootView instanceof AdPixelVideo) {
            ((AdPixelVideo) rootView).pause();
        }
    }

    @Override
    public void start() {
        if (rootView instanceof AdPixelVideo) {
            ((AdPixelVideo) rootView).start();
        }
    }

    @Override
    public void stop() {
        if (rootView instanceof AdPixelVideo) {
            ((AdPixelVideo) rootView).stop();
        }
    }
}
