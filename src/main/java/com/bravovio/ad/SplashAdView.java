/*
 * Shows an ad of type 4 as a splash screen, loading as soon as it is attached to a window.
 * loadSplash takes an item from the default result and creates its loader. For vip it uses the
 * item for vendor index 0; otherwise it makes a weighted pick with no filters. It then adds the
 * loader's view centred. The timeout posted right after loading finishes the loader and marks the
 * view failed. Detaching cancels the timeout and releases the loader.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult;

/**
 * 闪屏广告
 */
public class SplashAdView extends BaseAdView {

    private boolean vip;
    private int timeoutMs = 10000;

    public SplashAdView(Context context) {
        this(context, null);
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void loadSplash() {
        if (activity != null) {
            startRequest();
            removeAllViews();
            ApiSitesResult.TCApiSitesResultVendorConfigItem configItem;
            if (vip) {
                // For vip only the item for vendor index 0 is accepted. When the type 4 list lacks
                // it, the view fails.
                configItem = AdManager.findItem(4, 0);
            } else {
                configItem = AdManager.pickItem(4, null);
            }
            if (configItem == null) {
                Log.i("qx_ad", "AdSplash no available ad vendor");
                markFailed();
            } else {
                Log.i("qx_ad", "AdSplash load " + configItem.b);
                // A positive f replaces the default 10000 ms timeout: f = 5 gives 5000 ms. It
                // takes effect only because onAttachedToWindow calls loadSplash before posting the
                // timeout.
                if (configItem.f > 0) {
                    timeoutMs = configItem.f * 1000;
                }
                Bundle bundle = new Bundle();
                if (vip) {
                    bundle.putBoolean("is_vip", vip);
                }
                bundle.putString("extra_position", getPosition());
                AdFactory factory = AdManager.getHandlerForItem(configItem);
                adLoader = factory.createLoader(4,
                        configItem.a, bundle, activity, this, this);
                if (adLoader != null && adLoader.getView() != null) {
                    View adView = adLoader.getView();
                    ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                    FrameLayout.LayoutParams frameLayoutParams;
                    // Reuses the loader view's own FrameLayout params when it has them and
                    // otherwise uses wrap_content. The view is centred in both cases.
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
    }

    @Override
    public void onAdReceived(int indexInVendorNames) {
        Log.i("qx_ad", "AdSplash onReceiveAd " + AdManager.vendorName(indexInVendorNames));
        super.onAdReceived(indexInVendorNames);
        markLoaded();
    }

    @Override
    public void onAdFailed(int indexInVendorNames, int errorCode) {
        Log.i("qx_ad", "AdSplash onReceiveAdFailed " + AdManager.vendorName(indexInVendorNames));
        super.onAdFailed(indexInVendorNames, errorCode);
        markFailed();
    }

    /**
     * Runs after timeoutMs unless detaching removed it. It has no check of its own for an ad that
     * has already arrived.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adLoader != null) {
                adLoader.finish();
            }
            markFailed();
        }
    };

    @Override
    protected int getAdViewType() {
        return 4;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadSplash();
        postDelayed(timeoutRunnable, timeoutMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending timeout before release, so it cannot run against a released loader.
        removeCallbacks(timeoutRunnable);
        release();
        super.onDetachedFromWindow();
    }
}
