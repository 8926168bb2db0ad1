/*
 * Serves the in-house ad views and the native-ad API for vendor 0 through one lazily created
 * factory. The factory builds a loader for every adType; the constructor then picks a video view
 * for 1, a closeable view for 3, a splash view for 4 or 8, or, for 5, an AdApi.loadNativeAds
 * request. A native response fills AdInfo and adData and reports received, while any unusable
 * response reports failed with code 0. clickListener relies on adData and adInfo from that
 * response to report the click and then open the click URL.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.ad.AdApi;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdInfo;
import com.bravovio.ad.AdLoader3;
import com.bravovio.ad.qxun.AdQxunCloseableAd;
import com.bravovio.ad.qxun.AdQxunVideoAd;
import com.bravovio.ad.qxun.SplashView;
import com.bravovio.ad.modules.ApiNativeAdsResult;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class AdQxun extends AdLoader3 {

    static {
        // Goes through getFactory, so registration and later callers share one factory instance.
        AdManager.registerHandler(AdManager.vendorName(0), getFactory());
    }

    private static AdFactory factory;
    private java.lang.String adKey;
    private AdInfo adInfo;
    /**
     * Set only by a successful native response; clickListener stays a no-op while it is null.
     */
    private ApiNativeAdsResult.Data adData;
    private Activity activity;

    /**
     * Creates the factory on first call and returns that same instance afterwards.
     */
    public static AdFactory getFactory() {
        if (factory == null) {
            factory = new AdQxunFactory();
        }
        return factory;
    }

    private static class AdQxunFactory extends AdFactory {

        @Override
        public AdLoader3 createLoader(int adType, String adKey, Bundle extras, Activity activity, ViewGroup container, AdListener2 listener) {
            // No adType check is done here; a type outside 1, 3, 4, 5 and 8 gives a loader that
            // loads nothing.
            return new AdQxun(adType, adKey, extras, activity, listener);
        }

    }

    private AdQxun(int adType, String adKey, Bundle extras, Activity activity, AdListener2 listener) {
        super(0, listener);
        this.activity = activity;
        this.adKey = adKey;

        // The same position extra is passed to whichever view or native request is built below.
        String extra_position = getStringExtra(extras, "extra_position");
        if (adType == 1) { // Video
            int video_id = getIntExtra(extras, "video_id", -1);

            AdQxunVideoAd videoAd = new AdQxunVideoAd(activity, adKey, video_id, extra_position);
            // The caller's listener goes straight to the view, so these formats do not report
            // through eventListener.
            videoAd.setAdListener(listener);
            rootView = videoAd;
        } else if (adType == 3) { // CloseableAd
            int video_id = getIntExtra(extras, "video_id", -1);
            boolean close_btn_enable = getBooleanExtra(extras, "close_btn_enable", true);
            AdQxunCloseableAd closeableAd = new AdQxunCloseableAd(activity, adKey, video_id, extra_position);
            closeableAd.setCloseBtnEnable(close_btn_enable);
            closeableAd.setAdListener(listener);
            rootView = closeableAd;
        } else if ((adType == 4) || (adType == 8)) { // SplashView
            boolean isVip = getBooleanExtra(extras, "is_vip", false);
            SplashView splashView = new SplashView(activity, adKey, isVip, extra_position);
            splashView.setAdListener(listener);
            rootView = splashView;
        } else if (adType == 5) { // 原生广告
            String type = getStringExtra(extras, "type");
            String order = getStringExtra(extras, "order");
            String tag = getStringExtra(extras, "tag");
            String area = getStringExtra(extras, "area");
            String year = getStringExtra(extras, "year");

            // All five filters come from extras and go to the request unchanged, with the adKey
            // and position.
            AdApi.loadNativeAds(activity, adKey, type, order, tag, area, year, extra_position, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Failure with code 0 covers a null response, data of another type, or a
                    // missing inner data; success returns early, so failure is never also
                    // reported.
                    if (response != null && response.data instanceof ApiNativeAdsResult) {
                        ApiNativeAdsResult apiResult = (ApiNativeAdsResult) response.data;
                        ApiNativeAdsResult.Data adData = apiResult.data;
                        if (adData != null) {
                            adInfo = new AdInfo();
                            adInfo.id = adData.id;
                            adInfo.type = adData.type;
                            adInfo.title = adData.title;
                            adInfo.description = adData.description;
                            adInfo.imageUrl = adData.imageUrl;
                            adInfo.clickUrl = adData.clickUrl;
                            adInfo.roundId = adData.roundId;
                            adInfo.roundClick = adData.roundClick;
                            adInfo.priority = adData.priority;
                            adInfo.position = adData.position;

                            // Stored on the outer object so clickListener can use the click URL
                            // later.
                            AdQxun.this.adData = adData;

                            if (eventListener != null) {
                                eventListener.onAdReceived(vendor);
                            }
                            return;
                        }
                    }
                    if (eventListener != null) {
                        eventListener.onAdFailed(vendor, 0);
                    }
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing until a native response has stored adData.
            if (adData == null) {
                return;
            }

            java.lang.String url = adData.clickUrl;
            // The click is reported by ad id before any navigation.
            AdApi.reportClick(activity, java.lang.Integer.toString(adInfo.id));

            // an "out" prefix opens the rest of the url outside the app
            if (url.subSequence(0, 3).equals("out")) {
                Uri uri = Uri.parse(url.substring(3));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } else {
                if (eventListener != null) {
                    eventListener.onOpenUrl(Uri.parse(url).toString());
                }
            }
        }
    };

}
