/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia, an ad service
 * that is not rebuilt): requests no ad from any network; an ads request ends in an ad error ("no
 * fill") through the error listeners the code adds. Only the members the project calls.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    AdsLoader() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    /** No ad: every error listener hears of it, later on the main thread. */
    public void requestAds(AdsRequest request) {
        final List<AdErrorEvent.AdErrorListener> listeners = new ArrayList<>(errorListeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdErrorEvent event = new AdErrorEvent() {
                };
                for (AdErrorEvent.AdErrorListener listener : listeners) {
                    listener.onAdError(event);
                }
            }
        });
    }
}
