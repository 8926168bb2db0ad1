/*
 * Wraps the Google Mobile Ads SDK as the loader for vendor 1, which AdManager builds through the
 * nested factory. The constructor picks one of four formats from adType and starts loading at
 * once: a banner inside a centering container, an interstitial, a native install-or-content ad
 * summarised into an AdInfo, or a native content splash with a skip button and a one-second
 * countdown. SDK callbacks from the shared adListener, the native-ad listener methods and the
 * banner container are forwarded to the inherited eventListener, tagged with vendor. destroy
 * clears countdownActive and pending ticks, so a splash that loads later, or a tick still queued,
 * no longer acts.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdInfo;
import com.bravovio.ad.AdLoader3;
import com.bravovio.ad.AdResourceIds;
import com.bravovio.ad.AdResources;

import java.util.List;

/**
 * 广告类型：
 * 1. banner
 * 3. interstitial 插页大图
 * 4. splash
 * 5. native content
 */
public class AdMob extends AdLoader3 implements
        NativeAppInstallAd.OnAppInstallAdLoadedListener,
        NativeContentAd.OnContentAdLoadedListener {

    static {
        // Runs when the class is initialised, so AdManager can only create AdMob loaders by vendor
        // name after this class has been loaded.
        AdManager.registerHandler(AdManager.vendorName(1), new AdMobFactory());
    }

    /**
     * Splash countdown used when the splash key has no seconds part.
     */
    private final int defaultSkipSeconds = 6; // 6s

    /**
     * Selects the constructor branch and also decides in adListener.onAdLoaded whether a generic
     * load counts as received.
     */
    private int adType;
    private Activity activity;
    private TextView countdownView;
    /**
     * Counts down one per tick to -1; the value shown on screen is the value before the decrement.
     */
    private int countdownSeconds;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set false only by destroy; the splash load callback checks it before binding or reporting.
     */
    private boolean countdownActive = true;
    /**
     * Non-null only for the interstitial format, which is how onAdOpened tells an interstitial
     * apart from the other formats.
     */
    private InterstitialAd interstitialAd;
    /**
     * Parsed from the native key and copied into each AdInfo built for a native ad.
     */
    private int priority;

    private AdInfo adInfo;
    /**
     * Keeps the banner's onAdShown to one call, since onMeasure can run many times.
     */
    private boolean bannerReported;

    /**
     * Everything loads from here; no separate load call is needed after construction.
     */
    private AdMob(int adType, String adKey, Activity activity, AdListener2 listener, Bundle extras) {
        super(1, listener);
        this.adType = adType;
        this.activity = activity;
        if (adType == 1) { // banner
            AdView adView = new AdView(activity);
            adView.setAdUnitId(adKey);
            // extras is read only in this branch, so the banner format needs a non-null Bundle.
            if (extras.getBoolean("extra_big_banner", false)) {
                adView.setAdSize(AdSize.LEADERBOARD);
            } else {
                adView.setAdSize(AdSize.BANNER);
            }
            adView.setAdListener(adListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The AdView is wrapped so it can be centred and reported as shown once it has a
            // height.
            rootView = new BannerContainer(activity, adView);
        } else if (adType == 3) { // interstitial
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adKey);
            interstitialAd.setAdListener(adListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } else if (adType == 5) { // native content
            // key format: "priority,adUnitId"
            String[] keys = adKey.split(",");
            if (keys.length > 1) {
                adKey = keys[1];
                priority = keys.length > 1 ? parseIntOrZero(keys[0]) : 0;
            } else {
                priority = 3;
            }
            // This object listens for both install and content ads; whichever arrives last
            // replaces the other in the fields below.
            AdLoader adLoader = new AdLoader.Builder(activity, adKey)
                    .forAppInstallAd(this)
                    .forContentAd(this)
                    .withAdListener(adListener)
                    .build();
            AdRequest request = new AdRequest.Builder().build();
            adLoader.loadAd(request);
        } else if (adType == 4) { // startup splash
            // key format: "adUnitId,countdownSeconds"
            String[] keys = adKey.split(",");
            if (keys.length > 1) {
                adKey = keys[0];
                countdownSeconds = keys.length > 1 ? parseIntOrZero(keys[1]) : defaultSkipSeconds;
            } else {
                countdownSeconds = defaultSkipSeconds;
            }
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The view is inflated with no parent, so full-size layout params have to be set on it
            // here.
            View view = inflater.inflate(AdResourceIds.R.layout.layout_admob_native_splash, null);
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView = view;

            final View skipView = view.findViewById(AdResourceIds.R.id.tv_skip);
            countdownView = (TextView) view.findViewById(AdResourceIds.R.id.tv_countdown);
            // These views are final so the load callback below can bind into them.
            final NativeContentAdView contentView = (NativeContentAdView) view.findViewById(AdResourceIds.R.id.native_content_adview);

            new AdLoader.Builder(activity, adKey)
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd) {
                            // Skipped after destroy, so a late load neither binds, reports shown,
                            // nor starts the countdown.
                            if (countdownActive) {
                                bindContentAd(contentAd, contentView);
                                if (eventListener != null) {
                                    eventListener.onAdShown(vendor);
                                }
                                // Skipping cancels pending ticks before reporting close, so the
                                // countdown cannot report a second close.
                                skipView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mainHandler.removeCallbacks(countdownTask);
                                        if (eventListener != null) {
                                            eventListener.onAdClosed(vendor);
                                        }
                                    }
                                });
                                // The first tick runs at once on the main looper; each later tick
                                // is posted one second after the previous one.
                                mainHandler.post(countdownTask);
                            }
                        }
                    })
                    .withAdListener(adListener)
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Any unparseable text, including null, which Integer.parseInt rejects with
     * NumberFormatException, becomes 0.
     */
    private static int parseIntOrZero(String str) {
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    /**
     * Starting from 6, it shows 6, 5, ..., 0 a second apart, then on the next run finds -1 and
     * reports close, about seven seconds in all.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds >= 0) {
                countdownView.setText(activity.getString(AdResources.string.ad_countdown_num, countdownSeconds));
                countdownSeconds--;
                mainHandler.postDelayed(this, 1000);
            } else {
                mainHandler.removeCallbacks(this);
                if (eventListener != null) {
                    eventListener.onAdClosed(vendor);
                }
            }
        }
    };

    /**
     * Registers each asset view with the ad view, fills the texts, uses only the first image, and
     * hides the logo view when the ad has no logo.
     */
    private void bindContentAd(NativeContentAd contentAd, final NativeContentAdView contentView) {
        contentView.setHeadlineView(contentView.findViewById(AdResourceIds.R.id.contentad_headline));
        contentView.setImageView(contentView.findViewById(AdResourceIds.R.id.contentad_image));
        contentView.setBodyView(contentView.findViewById(AdResourceIds.R.id.contentad_body));
        contentView.setCallToActionView(contentView.findViewById(AdResourceIds.R.id.contentad_call_to_action));
        contentView.setLogoView(contentView.findViewById(AdResourceIds.R.id.contentad_logo));

        ((TextView) contentView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) contentView.getBodyView()).setText(contentAd.getBody());
        ((TextView) contentView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) contentView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage == null) {
            contentView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) contentView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Attaching the ad comes last, after every asset view has been set and filled.
        contentView.setNativeAd(contentAd);
    }

    @Override
    public void destroy() {
        // Clearing the flag and the queued tick stops a close being reported after the loader is
        // destroyed.
        super.destroy();
        countdownActive = false;
        mainHandler.removeCallbacks(countdownTask);
    }

    /**
     * Shared by all four formats; each callback forwards only when an eventListener is set.
     */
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

        @Override
        public void onAdLoaded() {
            // The native format reports received from onAppInstallAdLoaded or onContentAdLoaded
            // after AdInfo is filled, so it is skipped here to avoid a double report; the splash
            // format still reports here.
            if (adType != 5) {
                if (eventListener != null) {
                    eventListener.onAdReceived(vendor);
                }
            }
        }

        @Override
        public void onAdOpened() {
            // Only the interstitial reports shown here; the banner reports from
            // BannerContainer.onMeasure and the splash from its load callback.
            if (interstitialAd != null) {
                if (eventListener != null) {
                    eventListener.onAdShown(vendor);
                }
            }
        }
    };

    /**
     * At most one of these is non-null at a time; each load callback clears the other.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        appInstallAd = nativeAppInstallAd;
        contentAd = null;

        adInfo = new AdInfo();
        adInfo.priority = priority;
        adInfo.title = appInstallAd.getHeadline().toString();
        adInfo.description = appInstallAd.getBody().toString();

        if (eventListener != null) {
            eventListener.onAdReceived(vendor);
        }
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        appInstallAd = null;
        contentAd = nativeContentAd;

        adInfo = new AdInfo();
        adInfo.priority = priority;
        adInfo.title = contentAd.getHeadline().toString();
        adInfo.description = contentAd.getBody().toString();

        if (eventListener != null) {
            eventListener.onAdReceived(vendor);
        }
    }

    /**
     * Returns null for any adType other than 1, 3, 4 or 5.
     */
    private static class AdMobFactory extends AdFactory {

        @Override
        public AdLoader3 createLoader(int adType, String adKey, Bundle extras, Activity activity, ViewGroup container, AdListener2 listener) {
            AdLoader3 adLoader = null;
            if (isSupported(adType)) {
                adLoader = new AdMob(adType, adKey, activity, listener, extras);
            }
            return adLoader;
        }

        public boolean isSupported(int adType) {
            return adType == 1 // banner
                    || adType == 3 // interstitial
                    || adType == 5 // native content
                    || adType == 4; // startup splash
        }
    }

    /**
     * Static, so it is read from display metrics once, by the first container, and shared by all
     * later ones.
     */
    private static int screenWidth;

    /**
     * Lays the AdView out centred horizontally and takes its height from the ad.
     */
    private class BannerContainer extends ViewGroup {

        AdView adView;
        int adWidth, adHeight;
        int viewWidth;

        public BannerContainer(Context context, AdView adView) {
            super(context);
            if (screenWidth == 0) {
                screenWidth = getResources().getDisplayMetrics().widthPixels;
            }
            this.adView = adView;
            addView(adView);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // center the ad horizontally inside this container
            int gap = (adWidth - viewWidth) / 2;
            adView.layout(-gap, 0, viewWidth + gap, adHeight);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The ad's width is capped at the screen width, while the height spec is passed
            // through from the parent.
            adView.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            adWidth = adView.getMeasuredWidth();
            adHeight = adView.getMeasuredHeight();
            setMeasuredDimension(viewWidth, adHeight);

            // The first measure that yields a positive height reports shown; later measures are
            // ignored through bannerReported.
            if (adHeight > 0 && !bannerReported) {
                bannerReported = true;
                if (eventListener != null) {
                    eventListener.onAdShown(vendor);
                }
            }
        }

    }

}
