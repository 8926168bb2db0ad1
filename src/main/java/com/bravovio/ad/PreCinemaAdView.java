/*
 * Shows an ad of type 3 before a video plays. requestAd optionally checks the show interval, then
 * calls startRequest and loadVendorAd. loadVendorAd chooses a vendor item, packs the video and
 * skip-button settings from the chained setters into a Bundle, and creates the loader through the
 * matching factory. attachAdView, which adds the loader's view centred, is called only from
 * onAttachedToWindow. Loader callbacks mark the view loaded or failed, and detaching releases it.
 */
package com.bravovio.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 影视剧播放前广告
 */
@SuppressLint("ViewConstructor")
public class PreCinemaAdView extends BaseAdView {

    private String preferredVendor;  //优先展示vendor

    private int videoId = -1;
    private int videoDuration = -1;
    private String skipString;
    private boolean canSkip = false;
    private int skipTextNormalSize = -1;//跳过按钮中的文字大小
    private int skipTextSmallSize = -1;

    public PreCinemaAdView(Context context) {
        super(context);
        setVisibility(VISIBLE);
    }

    /**
     * vast&ima由于有指定的handler使用
     */
    private void loadVendorAd() {
        // The previous loader is destroyed first, so a reload never leaves two loaders reporting
        // to this view.
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        // A preferred vendor found in vendorNames is taken exactly from the type 3 list, bypassing
        // weights, the blacklist and availability. Otherwise a weighted pick with mask 16 keeps
        // only marked vendors and entries ending in -vast-pre or -ima-pre.
        int index = AdManager.indexOfVendor(preferredVendor);
        if (index >= 0) {
            vendorConfig = AdManager.findItemFor(adKey, 3, index);
        } else {
            vendorConfig = AdManager.pickItemFor(adKey, 3,
                    null, 16);
        }
        if (vendorConfig != null) {
            Log.i("qx_ad", "AdPreCinema init " + vendorConfig.b);
            Bundle bundle = new Bundle();
            bundle.putInt("video_id", videoId);
            bundle.putInt("video_duration", videoDuration);
            bundle.putString("skip_string", skipString);
            bundle.putBoolean("can_skip", canSkip);
            bundle.putString("extra_position", getPosition());
            bundle.putInt("skip_text_normal_size", skipTextNormalSize);
            bundle.putInt("skip_text_small_size", skipTextSmallSize);
            // Suffixed names are served by the advast or ima-pre factory, with the prefix passed
            // as vast_vendor. The cut lengths 9 and 8 match the suffix lengths, so foo-vast-pre
            // gives foo.
            if (vendorConfig.b.endsWith("-vast-pre")) {
                bundle.putString("vast_vendor",
                        vendorConfig.b.substring(0, vendorConfig.b.length() - 9));
                adLoader = AdManager.getHandlerByType(AdManager
                        .indexOfVendor("advast")).createLoader(3,
                        vendorConfig.a, bundle, activity, this, this);
            } else if (vendorConfig.b.endsWith("-ima-pre")) {
                bundle.putString("vast_vendor",
                        vendorConfig.b.substring(0, vendorConfig.b.length() - 8));
                adLoader = AdManager.getHandlerByType(AdManager
                        .indexOfVendor("ima-pre")).createLoader(3,
                        vendorConfig.a, bundle, activity, this, this);
            } else {
                AdFactory factory = AdManager.getHandlerForItem(vendorConfig);
                adLoader = factory.createLoader(3,
                        vendorConfig.a, bundle, activity, this, this);
            }
        } else {
            // With no item there is no loader to report, so the listener is told directly with -1
            // codes.
            Log.i("qx_ad", "AdPreCinema no available ad vendor");
            markFailed();
            if (getListener() != null) {
                getListener().onAdFailed(-1, -1);
            }
        }
    }

    private void attachAdView() {
        if (activity != null) {
            removeAllViews();
            // Reuses the loader view's own FrameLayout params when it has them and otherwise uses
            // wrap_content. The view is centred in both cases.
            if (adLoader != null && adLoader.getView() != null) {
                Log.i("qx_ad", "AdPreCinema load " + vendorConfig.b);
                View adView = adLoader.getView();
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                FrameLayout.LayoutParams frameLayoutParams;
                if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
                    frameLayoutParams = (FrameLayout.LayoutParams)layoutParams;
                } else {
                    frameLayoutParams = new FrameLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                }
                frameLayoutParams.gravity = Gravity.CENTER;
                addView(adView, frameLayoutParams);
            }
        }
    }

    @Override
    public void onAdReceived(int indexInVendorNames) {
        Log.i("qx_ad", "AdPreCinema onReceiveAd " + AdManager.vendorName(indexInVendorNames));
        super.onAdReceived(indexInVendorNames);
        markLoaded();
    }

    @Override
    public void onAdFailed(int indexInVendorNames, int errorCode) {
        Log.i("qx_ad", "AdPreCinema onReceiveAdFailed " + AdManager.vendorName(indexInVendorNames));
        super.onAdFailed(indexInVendorNames, errorCode);
        markFailed();
    }

    public void requestAd(boolean checkInterval) {
        // The interval check is skipped when a preferred vendor is set or checkInterval is false,
        // and it reads the default null-key show time. When it blocks, only the listener hears of
        // it and no loader is created.
        if (TextUtils.isEmpty(preferredVendor) && checkInterval
                && !AdManager.isIntervalElapsed(activity, null, 3)) {
            if (getListener() != null) {
                getListener().onAdFailed(-1, -1);
            }
        } else {
            // startRequest is called before the loader is created.
            startRequest();
            loadVendorAd();
        }
    }

    public PreCinemaAdView setPreferredVendor(String vendor) {
        this.preferredVendor = vendor;
        return this;
    }

    @Override
    public void showAd() {
        if (adLoader != null) {
            adLoader.show();
        }
    }

    public PreCinemaAdView setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public PreCinemaAdView setSkipTextNormalSize(int size) {
        skipTextNormalSize = size;
        return this;
    }

    public PreCinemaAdView setSkipTextSmallSize(int size) {
        skipTextSmallSize = size;
        return this;
    }

    @Override
    protected boolean isDisabled() {
        return true;
    }

    @Override
    protected int getAdViewType() {
        return 3;
    }

    public void reload() {
        requestAd(true);
    }

    public boolean isLoaded() {
        // True as soon as a loader has been created, even before onAdReceived.
        return adLoader != null;
    }

    public void resume() {
        if (adLoader != null) {
            adLoader.resume();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachAdView();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performClick() {
        // Clicks go to the loader's clickView when one exists, and otherwise to the normal view
        // handling.
        return adLoader != null && adLoader.clickView != null ? adLoader.clickView.performClick() :
                super.performClick();
    }
}
