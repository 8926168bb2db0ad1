/*
 * Shows a banner ad inside a frame and keeps it hidden until a vendor reports success. Loading
 * starts when the view is attached to a window. It uses the vendor fixed by unitId or one chosen
 * by AdManager, and adds that vendor's loader view centered; a 5-second timer treats silence as
 * failure. When no vendor is fixed, each failure records the vendor name and posts a retry, giving
 * up after the third request and reporting the failed state through BaseAdView.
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

public class AdBannerView extends BaseAdView {

    private String unitId;
    private boolean bigBanner;
    private int videoId = -1;
    /**
     * The banner becomes visible only when loaded and enabled are true and disabled is false;
     * loaded is cleared at each load start and on failure.
     */
    private boolean attached, loaded, enabled = true, disabled = false;
    private int retryCount = 0;

    /**
     * Counting from zero, the first two failures trigger reloads and the third calls markFailed,
     * so there are at most three requests per attach or re-enable; nothing happens without an
     * activity.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            release();
            removeAllViews();

            if (activity != null) {
                retryCount++;
                if (retryCount < 3) {
                    loadAd();
                } else {
                    markFailed();
                }
            }
        }
    };

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!disabled && loaded && enabled) {
                setVisibility(VISIBLE);
            }
        }
    };

    /**
     * Reports a failure with error 0 for the current vendor, which passes the vendor check in
     * onAdFailed and can therefore lead to a retry.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("qx_ad", "AdBanner timeout " + AdManager.vendorName(AdManager.indexOfItem(vendorConfig)));
            onAdFailed(AdManager.indexOfItem(vendorConfig), 0);
        }
    };

    public AdBannerView(Context context) {
        this(context, null);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVisibility(View.GONE);
    }

    private void loadAd() {
        // Loads only with a host activity, while attached and not disabled; otherwise the call
        // does nothing.
        if (activity != null && attached && !disabled) {
            startRequest();
            removeAllViews();

            // A unitId that names a known vendor pins the request to that vendor; otherwise
            // AdManager picks using vendorNames, the names recorded after earlier failures.
            int vendor = AdManager.indexOfVendor(unitId);
            if (vendor >= 0) {
                vendorConfig = AdManager.findItem(1, vendor);
            } else {
                vendorConfig = AdManager.pickItem(1, vendorNames);
            }
            if (vendorConfig == null) {
                Log.i("qx_ad", "AdBanner no available ad vendor");
                markFailed();
                return;
            }

            Log.i("qx_ad", "AdBanner load " + vendorConfig.b);
            loaded = false;
            Bundle extras = new Bundle();
            extras.putInt("video_id", videoId);
            extras.putString("extra_position", getPosition());
            extras.putBoolean("extra_big_banner", bigBanner);
            adLoader = AdManager.getHandlerForItem(vendorConfig).createLoader(1, vendorConfig.a, extras, activity, this, this);
            if (adLoader != null && adLoader.getView() != null) {
                View view = adLoader.getView();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The loader view is given FrameLayout params so that gravity can be set, which
                // keeps it centered in this frame.
                if (params == null || !(params instanceof FrameLayout.LayoutParams)) {
                    params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
                addView(view, params);
            }

            // Removing the timeout first leaves one pending timeout and restarts the 5-second
            // window for this request.
            removeCallbacks(timeoutRunnable);
            postDelayed(timeoutRunnable, 5000);
        }
    }

    public AdBannerView setBigBanner(boolean bigBanner) {
        this.bigBanner = bigBanner;
        return this;
    }

    @Override
    protected int getAdViewType() {
        return 1;
    }

    @Override
    public void onAdReceived(int vendor) {
        Log.i("qx_ad", "AdBanner onReceiveAd " + AdManager.vendorName(vendor));
        removeCallbacks(timeoutRunnable);
        super.onAdReceived(vendor);

        loaded = true;
        // Visibility is switched by a posted runnable, so it runs later on the view's message
        // queue.
        post(showRunnable);

        markLoaded();
    }

    @Override
    public void onAdFailed(int vendor, int error) {
        Log.i("qx_ad", "AdBanner onReceiveAdFailed " + AdManager.vendorName(vendor));
        super.onAdFailed(vendor, error);
        // A callback from any vendor other than the current one, such as a late reply after a
        // timeout, is still forwarded to super but changes no state here.
        if (vendor == AdManager.indexOfItem(vendorConfig)) {
            removeCallbacks(timeoutRunnable);
            loaded = false;
            addVendor(vendorConfig);

            // Retries happen only when unitId did not fix the vendor.
            if (AdManager.indexOfVendor(unitId) < 0) {
                post(retryRunnable);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;
        // Each attach starts a fresh retry budget.
        retryCount = 0;

        loadAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        removeCallbacks(timeoutRunnable);
        removeCallbacks(retryRunnable);

        attached = false;
        super.onDetachedFromWindow();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (disabled) {
            setVisibility(View.GONE);
            release();
        } else {
            // Re-enabling resets the retry budget, shows the banner at once if an ad had already
            // loaded, and then requests again.
            retryCount = 0;
            if (loaded && enabled) {
                setVisibility(View.VISIBLE);
            }
            loadAd();
        }
    }
}
