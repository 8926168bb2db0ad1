/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, an ad service that is not
 * rebuilt): loads no ad from any network and reports "no fill" through the listener the code sets.
 * Only the members the project calls.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();
}
