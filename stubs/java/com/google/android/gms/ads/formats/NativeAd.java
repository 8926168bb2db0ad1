/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, an ad service that is not
 * rebuilt): loads no ad from any network and reports "no fill" through the listener the code sets.
 * Only the members the project calls.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
