/*
 * Registers a factory that builds a VAST video ad loader for ad type 3. The loader parses a
 * comma-separated parameter string and option extras into an AdPixelVideo and starts loading it at
 * once. show, destroy, resume and pause are passed on to that player, which adObject holds.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bravovio.ad.annotation.VendorMarker;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdLoader3;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.qxun.AdPixelVideo;

@VendorMarker
public class AdBrightRoll extends AdLoader3 {
    static {
        // Runs when the class is initialized and registers the factory under vendor number 24.
        AdManager.registerHandler(AdManager.vendorName(24), new BrightRollFactory());
    }

    private static class BrightRollFactory extends AdFactory {

        @Override
        public AdLoader3 createLoader(int adType, String params, Bundle extra, Activity activity, ViewGroup container, AdListener2 listener) {
            // Any other ad type yields null, so the caller gets no loader for it.
            if (adType == 3) {
                return new AdBrightRoll(params, extra, activity, listener);
            }
            return null;
        }
    }

    AdBrightRoll(String params, Bundle extra, Activity activity, AdListener2 adListener) {
        super(24, adListener);
        // The fields, in order, are skip interval, cache flag, ad URL and forced skip interval,
        // e.g. "5,true,u,10". Missing or unparsable fields fall back to -1, false and an empty
        // URL.
        String[] paramAry = params.split(",");
        int skipInterval = paramAry.length >= 1 ? parseIntOr(paramAry[0], -1) : -1;
        boolean cacheMediaFile = paramAry.length >= 2 ? parseBooleanOr(paramAry[1], false) : false;
        String adUrl = paramAry.length >= 3 ? paramAry[2] : "";
        int forceSkipInterval = paramAry.length >= 4 ? parseIntOr(paramAry[3], -1) : -1;

        int videoId = getIntExtra(extra, "video_id", -1);
        boolean autoShow = getBooleanExtra(extra, "auto_show", true);
        String skipString = getStringExtra(extra, "skip_string");
        boolean canSkip = getBooleanExtra(extra, "can_skip", false);
        int skipTextSize = getIntExtra(extra, "skip_text_normal_size", -1);
        int skipTextSmallSize = getIntExtra(extra, "skip_text_small_size", -1);

        // adSlot comes from the superclass; the skip text sizes are passed as -1 when the extras
        // lack them.
        AdPixelVideo adPixelVideo = new AdPixelVideo(activity, adSlot, skipTextSize, skipTextSmallSize);
        adPixelVideo.setAdUrl(adUrl);
        adPixelVideo.setSkipInterval(skipInterval);
        adPixelVideo.setAdListener(adListener);
        adPixelVideo.setVideoId(videoId);
        adPixelVideo.setForceSkipInterval(forceSkipInterval);
        adPixelVideo.setAutoShow(autoShow);
        adPixelVideo.setCacheMediaFile(cacheMediaFile);
        if (skipString != null) {
            adPixelVideo.setSkipString(skipString);
        }
        if (canSkip) {
            adPixelVideo.enableSkip();
        }
        adPixelVideo.load();
        adPixelVideo.setVastVendor("brightroll");
        adObject = adPixelVideo;
    }

    /**
     * Returns defVal for null or for text that Integer.parseInt rejects, e.g. "abc" gives -1 here.
     */
    private static int parseIntOr(String str, int defVal) {
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ignore) {
            }
        }
        return defVal;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, and false for null or
     * any other text.
     */
    private static boolean parseBooleanOr(String str, boolean defVal) {
        boolean b = defVal;
        try {
            b = Boolean.parseBoolean(str);
        } catch (NumberFormatException ignore) {
        }
        return b;
    }

    @Override
    public void show() {
        // Each lifecycle call is forwarded only while adObject holds the AdPixelVideo built in the
        // constructor.
        if (adObject instanceof AdPixelVideo) {
            ((AdPixelVideo) adObject).show();
        }
    }

    @Override
    public void destroy() {
        if (adObject instanceof AdPixelVideo) {
            ((AdPixelVideo) adObject).destroy();
        }
    }

    @Override
    public void resume() {
        if (adObject instanceof AdPixelVideo) {
            ((AdPixelVideo) adObject).resume();
        }
    }

    @Override
    public void pause() {
        if (adObject instanceof AdPixelVideo) {
            ((AdPixelVideo) adObject).pause();
        }
    }
}
