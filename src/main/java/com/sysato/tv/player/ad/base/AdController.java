/*
 * Requests ads for one ad slot. initAdSlot stores the slot id and, only for users who are neither
 * VIP nor subscribed, starts an ad load through AdLoader2 and a fetch of the ad list from TvApi.
 * Subclasses get results through three hooks: onAdLoadError for the loader outcome, onAdDataLoaded
 * for the fetched list once its media is prepared, and startAdPlayback, which runs right after the
 * load is started. adLoading and adFailed are flags shared with subclasses.
 */
package com.sysato.tv.player.ad.base;

import android.content.Context;
import android.text.TextUtils;

import com.sysato.tv.OsApplication;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.ad.ApiPlayRecResult;
import com.sysato.tv.util.AdMediaCache;
import com.sysato.tv.util.AppUtils;
import com.bravovio.ad.AdCallback;
import com.bravovio.ad.AdLoader2;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public abstract class AdController {

    protected Context context = OsApplication.appContext;
    /**
     * Set to true by requestAd; this class never resets it.
     */
    protected boolean adLoading;
    protected boolean adFailed;
    /**
     * Read by both AdLoader2 and TvApi, so initAdSlot assigns it before either request starts.
     */
    private int adSlotId;

    protected abstract void onAdDataLoaded(ApiPlayRecResult result);

    protected abstract void onAdLoadError(String error);

    protected abstract void startAdPlayback();

    /**
     * Both loader outcomes go through onAdLoadError: success passes null and failure passes a
     * message. startAdPlayback is called after AdLoader2.load returns, not from the callback, so
     * it does not wait for either outcome.
     */
    private void requestAd() {
        adLoading = true;
        AdLoader2.load(this.context, this.adSlotId, new AdCallback() {
            @Override
            public void onSuccess(String result) {
                onAdLoadError(null);
            }

            @Override
            public void onFailure() {
                onAdLoadError("no ad configuration");
            }
        });
        startAdPlayback();
    }

    protected void requestAdData() {
        TvApi.playAdvertisements(this.adSlotId, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // A null response or null data sets adFailed to false, and onAdDataLoaded is not
                // called.
                if (response == null || response.data == null) {
                    adFailed = false;
                } else {
                    ApiPlayRecResult result = (ApiPlayRecResult) response.data;
                    // Media is prepared before the subclass sees the result: images are preloaded,
                    // and video URLs without a cached file go to cacheAdMedia.
                    cacheAdItems(result);
                    onAdDataLoaded(result);
                }
            }
        });
    }

    /**
     * Type 1 items are preloaded as images. Type 2 items are downloaded only when AdMediaCache has
     * no file yet, so repeated fetches do not fetch the same URL again. Null items, empty URLs and
     * other types are ignored.
     */
    private void cacheAdItem(ApiPlayRecResult.AdItemData item) {
        if (item != null && !TextUtils.isEmpty(item.url)) {
            String mediaUrl = item.url;
            if (item.type == 1) {
                ImageLoader.preload(mediaUrl);
            } else if (item.type == 2 && AdMediaCache.getCachedAdMediaFile(mediaUrl) == null) {
                AdMediaCache.cacheAdMedia(mediaUrl);
            }
        }
    }

    private void cacheAdItems(ApiPlayRecResult result) {
        // Returns without doing anything when the result, its data or its item array is null; null
        // entries are handled by cacheAdItem.
        if (result != null && result.data != null && result.data.items != null) {
            int count = result.data.items.length;
            for (int i = 0; i < count; i++) {
                cacheAdItem(result.data.items[i]);
            }
        }
    }

    protected void initAdSlot(int actionId) {
        this.adSlotId = actionId;
        // VIP or subscribed users get no request at all, so none of the hooks are called for them.
        if (!AppUtils.isVipUser(this.context) && !AppUtils.hasValidSubscription(this.context)) {
            requestAd();
            requestAdData();
        }
    }
}
