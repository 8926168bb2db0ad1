/*
 * Loads a native content ad from the Google Mobile Ads SDK as a banner for vendor 49, and only for
 * adType 1. The constructor inflates the content layout into a NativeBannerContainer, keeps it
 * hidden, and starts loading. When the ad arrives it is bound, the container is made visible and
 * received is reported. The container measures the content at a fixed width from resources,
 * centres it, and reports shown once, on the first measure with a positive height. The SDK
 * listener forwards only close, failure and leaving the app.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdLoader3;
import com.bravovio.ad.AdResourceIds;

import java.util.List;

/**
 * 广告类型：
 * 1. Content 广告
 */
public class AdMobNativeBanner extends AdLoader3 {

    static {
        // Makes the factory available under vendor 49 once this class is initialised.
        AdManager.registerHandler(AdManager.vendorName(49), new AdMobNativeBannerFactory());
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            if (eventListener != null) {
                eventListener.onAdClosed(vendor);
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (eventListener != null) {
                eventListener.onAdFailed(vendor, i);
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (eventListener != null) {
                eventListener.onAdLeftApplication(vendor);
            }
        }

        // Left empty because received is reported from the content-ad callback after binding.
        @Override
        public void onAdLoaded() {

        }

        // Shown is reported from NativeBannerContainer.onMeasure, not from here.
        @Override
        public void onAdOpened() {
        }
    };

    /**
     * Keeps onAdShown to a single call across repeated measures.
     */
    private boolean bannerReported;

    /**
     * For any adType other than 1 nothing is inflated or loaded and rootView is not set here.
     */
    private AdMobNativeBanner(int adType, String adKey, Activity activity, AdListener2 listener) {
        super(49, listener);
        if (adType == 1) { // nativecontent banner
            LayoutInflater inflater = LayoutInflater.from(activity);
            final NativeContentAdView contentView = (NativeContentAdView) inflater.inflate(AdResourceIds.R.layout.layout_admob_native_banner, null);

            rootView = new NativeBannerContainer(activity, contentView);
            // Hidden until an ad is bound, so an empty layout takes no space before then.
            rootView.setVisibility(View.GONE);

            new AdLoader.Builder(activity, adKey)
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            // Binding happens before the view is made visible, so the first
                            // measure sees a filled layout.
                            bindContentAd(nativeContentAd, contentView);
                            rootView.setVisibility(View.VISIBLE);
                            if (eventListener != null) {
                                eventListener.onAdReceived(vendor);
                            }
                        }
                    })
                    .withAdListener(adListener)
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Same binding as the splash in AdMob but without a logo view; only the first image is used.
     */
    private void bindContentAd(NativeContentAd contentAd, final NativeContentAdView contentView) {
        contentView.setHeadlineView(contentView.findViewById(AdResourceIds.R.id.contentad_headline));
        contentView.setImageView(contentView.findViewById(AdResourceIds.R.id.contentad_image));
        contentView.setBodyView(contentView.findViewById(AdResourceIds.R.id.contentad_body));
        contentView.setCallToActionView(contentView.findViewById(AdResourceIds.R.id.contentad_call_to_action));

        ((TextView) contentView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) contentView.getBodyView()).setText(contentAd.getBody());
        ((TextView) contentView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) contentView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        contentView.setNativeAd(contentAd);
    }

    private static class AdMobNativeBannerFactory extends AdFactory {
        @Override
        public AdLoader3 createLoader(int adType, String adKey, Bundle extras, Activity activity, ViewGroup container, AdListener2 listener) {
            AdLoader3 adLoader = null;
            if (isSupported(adType)) {
                adLoader = new AdMobNativeBanner(adType, adKey, activity, listener);
            }
            return adLoader;
        }

        /**
         * Only adType 1 is accepted, so createLoader returns null for every other type.
         */
        public boolean isSupported(int adType) {
            return adType == 1; // nativecontent banner
        }
    }

    /**
     * Centres a fixed-width native content view horizontally and takes its height from that view.
     */
    private class NativeBannerContainer extends ViewGroup {

        /**
         * Read from a dimension resource when the container is constructed; every measure uses
         * this width.
         */
        int bannerWidth = getResources().getDimensionPixelOffset(AdResourceIds.R.dimen.native_banner_width);
        int viewWidth;
        int viewHeight;
        NativeContentAdView contentView;

        public NativeBannerContainer(Context context, NativeContentAdView contentView) {
            super(context);
            this.contentView = contentView;
            addView(contentView);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // center the banner horizontally inside this container
            int gap = (bannerWidth - viewWidth) / 2;
            contentView.layout(-gap, 0, viewWidth + gap, viewHeight);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // EXACTLY forces the content to bannerWidth whatever width the parent offers.
            contentView.measure(MeasureSpec.makeMeasureSpec(bannerWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = contentView.getMeasuredHeight();
            setMeasuredDimension(viewWidth, viewHeight);

            // The first measure with a positive height reports shown; bannerReported blocks any
            // repeat.
            if (viewHeight > 0 && !bannerReported) {
                bannerReported = true;
                if (eventListener != null) {
                    eventListener.onAdShown(vendor);
                }
            }
        }

    }

}
