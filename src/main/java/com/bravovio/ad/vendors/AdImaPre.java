/*
 * Registers a factory for ad type 3 that loads a video ad through the IMA SDK into a
 * RelativeLayout exposed as adObject. The constructor sends the ad request and arms a five-second
 * timeout on the main thread. The loaded listener stores and initializes the AdsManager, whose
 * LOADED event starts playback, reports receipt and cancels the timeout; any error cancels the
 * timeout and reports failure instead. Ad events set the playing flag that gates pause and resume,
 * drive the tracking calls, and tear the manager down once all ads complete.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.bravovio.ad.annotation.VendorMarker;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdLoader3;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdTracker;

@VendorMarker
public class AdImaPre extends AdLoader3 implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    static {
        // Runs on class initialization and registers the factory under vendor number 38.
        AdManager.registerHandler(AdManager.vendorName(38), new ImaPreFactory());
    }

    private static class ImaPreFactory extends AdFactory {
        public boolean isSupported(int adType) {
            return adType == 3;
        }

        @Override
        public AdLoader3 createLoader(int adType, String params, Bundle extra, Activity activity, ViewGroup container, AdListener2 listener) {
            if (isSupported(adType)) {
                return new AdImaPre(adType, params, activity, listener, extra);
            }
            return null;
        }
    }

    private Activity activity;
    private String position;
    private final String vastVendor;
    /**
     * True between the SDK's content-pause and content-resume requests, while an ad holds the
     * screen; pause and resume reach the manager only then.
     */
    private boolean playing;

    private ViewGroup adContainer;
    private ImaSdkFactory sdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reports failure if neither LOADED nor an error arrives within the delay; both of those
     * remove this task first, so it does not also fire after them.
     */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (adDisplay != null) {
                adDisplay.onAdFailed(adSlot, 0);
            }
        }
    };

    private AdImaPre(int adType, String params, Activity activity, AdListener2 adListener, Bundle extra) {
        super(38, adListener);
        this.activity = activity;
        vastVendor = getStringExtra(extra, "vast_vendor");
        position = getStringExtra(extra, "extra_position");

        // Duration is given in minutes; fall back to one hour
        int duration = extra.getInt("video_duration");
        // Bundle.getInt gives 0 for a missing key, so 0 and -1 both mean one hour; for example, 90
        // becomes 90 x 60,000 = 5,400,000 ms.
        if (duration != 0 && duration != -1) {
            duration *= 60 * 1000;
        } else {
            duration = 60 * 60 * 1000;
        }
        final int finalDuration = duration;

        sdkFactory = ImaSdkFactory.getInstance();
        adsLoader = sdkFactory.createAdsLoader(activity);
        adsLoader.addAdErrorListener(this);
        // The SDK hands back the AdsManager asynchronously. Registering this object on it routes
        // its events to onAdEvent and its errors to onAdError, and init begins loading the ad.
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                adsManager = adsManagerLoadedEvent.getAdsManager();
                adsManager.addAdErrorListener(AdImaPre.this);
                adsManager.addAdEventListener(AdImaPre.this);
                adsManager.init();
            }
        });

        adContainer = new RelativeLayout(activity);
        // This empty layout is what the host shows; the display container built in requestAds
        // renders the ad into it.
        adObject = adContainer;

        requestAds(params, finalDuration);

        // Report a failure if nothing has loaded after five seconds
        handler.postDelayed(loadTimeoutTask, 5000);
    }

    private void requestAds(String adTagUrl, final int duration) {
        AdDisplayContainer displayContainer = sdkFactory.createAdDisplayContainer();
        displayContainer.setAdContainer(adContainer);

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(displayContainer);
        // Content progress always reports position 0 of the given duration, so to the SDK the
        // content never moves past its start.
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                return new VideoProgressUpdate(0, duration);
            }
        });

        adsLoader.requestAds(request);
        // The request is tracked as soon as it is sent, before any result arrives.
        AdTracker.trackRequest(activity, vastVendor, position);
    }

    @Override
    public void resume() {
        super.resume();

        // The manager exists only after loading and is cleared on completion, so with the playing
        // flag this forwards the call only during an ad break.
        if (adsManager != null && playing) {
            adsManager.resume();
        }

        super.resume();
    }

    @Override
    public void pause() {
        super.pause();

        if (adsManager != null && playing) {
            adsManager.pause();
        }

        super.pause();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Cancelling the timeout first keeps it from reporting a second failure for the same
        // request.
        handler.removeCallbacks(loadTimeoutTask);
        if (adDisplay != null) {
            adDisplay.onAdFailed(adSlot, 0);
        }
    }

    @Override
    public void onAdEvent(AdEvent event) {
        switch (event.getType()) {
            case LOADED:
                // LOADED starts playback straight away, then marks the ad received, tracks the
                // show and cancels the timeout.
                adsManager.start();
                if (adDisplay != null) {
                    adDisplay.onAdReceived(adSlot);
                }
                AdTracker.trackVideoShow(activity, vastVendor, null, position);
                handler.removeCallbacks(loadTimeoutTask);
                break;
            // The SDK asks to pause content when an ad begins and to resume it when the ad ends,
            // and these two requests bracket the playing state.
            case CONTENT_PAUSE_REQUESTED:
                playing = true;
                break;
            case CONTENT_RESUME_REQUESTED:
                playing = false;
                break;
            case SKIPPED:
                AdTracker.trackSkipped(activity, vastVendor, null, -1, position);
                break;
            case CLICKED:
                AdTracker.trackClick(activity, vastVendor, null, -1, position);
                break;
            case ALL_ADS_COMPLETED:
                // The manager is destroyed and cleared so that later pause and resume calls skip
                // it; closing is reported and tracked only when a display listener is set.
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                if (adDisplay != null) {
                    adDisplay.onAdClosed(adSlot);
                    AdTracker.trackClosed(activity, vastVendor, null, -1, position);
                }
                break;
        }
    }
}
