/*
 * Loads a Google Mobile Ads rewarded video for vendor 34, and only for adType 3. The constructor
 * takes the SDK's rewarded video instance for the activity, sets this object as its listener, and
 * loads the given unit with an extras bundle for the AdMob adapter. SDK events then become
 * eventListener calls: loaded to received, opened to shown, closed to closed, and failed to failed
 * with the SDK's error code. Reward, start and leave-app events are not forwarded.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdLoader3;

/**
 * 广告类型：
 * 3. rewarded video
 */
public class AdMobReward extends AdLoader3 implements RewardedVideoAdListener {

    static {
        // Makes the factory available under vendor 34 once this class is initialised.
        AdManager.registerHandler(AdManager.vendorName(34), new AdMobRewardFactory());
    }

    private RewardedVideoAd rewardedVideoAd;

    private AdMobReward(int adType, String adKey, Activity activity, AdListener2 listener) {
        super(34, listener);
        // For any other adType no instance is fetched and nothing loads.
        if (adType == 3) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedVideoAd.setRewardedVideoAdListener(this);
            Bundle extras = new Bundle();
            // Passed as network extras keyed to AdMobAdapter in the request built below.
            extras.putBoolean("_noRefresh", true);
            rewardedVideoAd.loadAd(adKey, new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build());
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (eventListener != null) {
            eventListener.onAdClosed(vendor);
        }
    }

    /**
     * The SDK's integer error code is passed on unchanged.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        if (eventListener != null) {
            eventListener.onAdFailed(vendor, i);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (eventListener != null) {
            eventListener.onAdReceived(vendor);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (eventListener != null) {
            eventListener.onAdShown(vendor);
        }
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    private static class AdMobRewardFactory extends AdFactory {
        @Override
        public AdLoader3 createLoader(int adType, String adKey, Bundle extras, Activity activity, ViewGroup container, AdListener2 listener) {
            AdLoader3 adLoader = null;
            if (isSupported(adType)) {
                adLoader = new AdMobReward(adType, adKey, activity, listener);
            }
            return adLoader;
        }

        /**
         * Only adType 3 is accepted; createLoader returns null otherwise.
         */
        public boolean isSupported(int adType) {
            return adType == 3; // rewarded video
        }
    }

}
