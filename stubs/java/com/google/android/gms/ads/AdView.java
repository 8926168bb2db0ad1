/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, an ad service that is not
 * rebuilt): loads no ad from any network and reports "no fill" through the listener the code sets.
 * Only the members the project calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(adListener);
    }
}
