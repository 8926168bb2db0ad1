/*
 * Banner ad drawn as an image view: its constructor requests one banner, loads the image, and
 * reports events to the listener with vendor 0. As in the interstitial, the ad data is kept only
 * after the image decodes, and the shown report fires once, when both the data and a non-zero size
 * exist. The static openLink is also used by the interstitial to route click targets.
 */
package com.bravovio.ad.qxun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdTracker;
import com.bravovio.ad.modules.ApiBannerResult;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

/**
 * House banner (vendor "1kxun", type 1): requests one banner for the video being watched and
 * shows its image. Received once the image is loaded, shown once it is laid out with a size.
 */
@SuppressLint("ViewConstructor")
public class AdQxunVideoAd extends ImageView {

    private AdListener2 adListener;
    private ApiBannerResult.Data data;
    private boolean shownReported;

    public AdQxunVideoAd(Activity activity, String key, int videoId, String position) {
        super(activity);
        setScaleType(ScaleType.FIT_CENTER);
        // With FIT_CENTER, lets the view take the image's aspect ratio instead of leaving empty
        // bands.
        setAdjustViewBounds(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && !TextUtils.isEmpty(data.link)) {
                    // Click handling happens only once data and a link exist; the listener and the
                    // click tracking urls hear of it after the link is routed.
                    openLink(AdQxunVideoAd.this, data.link, adListener);
                    if (adListener != null) {
                        adListener.onAdClicked(0);
                    }
                    AdTracker.sendTrackUrls(data.clickTracks);
                }
            }
        });
        // The request starts in the constructor, so a listener must be set right away to hear the
        // result. A bad or non-success response fails with code 0.
        AdQxunUtils.requestBanner(activity, key, videoId, position, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response != null && response.data instanceof ApiBannerResult) {
                    ApiBannerResult result = (ApiBannerResult) response.data;
                    if ("success".equals(result.status) && result.data != null && !TextUtils.isEmpty(result.data.imageUrl)) {
                        loadImage(result.data);
                        return;
                    }
                }
                if (adListener != null) {
                    adListener.onAdFailed(0, 0);
                }
            }
        });
    }

    private void loadImage(final ApiBannerResult.Data item) {
        // The view itself is the target, with no placeholder.
        ImageLoader.loadImage(item.imageUrl, new ImageLoader.LoadHandler() {
            @Override
            public void onLoadBitmap(Object target, Bitmap bitmap) {
                if (bitmap != null) {
                    data = item;
                    setImageBitmap(bitmap);
                    if (adListener != null) {
                        adListener.onAdReceived(0);
                    }
                    // Tries the shown report at once in case the view is already laid out.
                    reportShown();
                } else if (adListener != null) {
                    adListener.onAdFailed(0, 0);
                }
            }

            @Override
            public void onLoadStatus(Object target, int status) {
                if (adListener != null) {
                    adListener.onAdFailed(0, status);
                }
            }
        }, this, -1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tries again once layout gives the view a size after the image arrived.
        reportShown();
    }

    private void reportShown() {
        // The check fails while the view has zero width or height, e.g. before layout or when
        // collapsed, so no show is counted then.
        if (data != null && getWidth() > 0 && getHeight() > 0 && !shownReported) {
            shownReported = true;
            if (adListener != null) {
                adListener.onAdShown(0);
            }
            AdTracker.sendTrackUrls(data.showTracks);
        }
    }

    public void setAdListener(AdListener2 listener) {
        adListener = listener;
    }

    /**
     * "outhttp..." links open outside the app without their "out" prefix; other links go to the
     * listener.
     */
    static void openLink(View view, String link, AdListener2 listener) {
        if (link.startsWith("outhttp")) {
            // Cutting 3 characters drops the "out" prefix, so "outhttps..." becomes "https...".
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.substring(3)));
            // Lets startActivity work even when the view's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app can open the link, the exception is swallowed and nothing is reported.
            try {
                view.getContext().startActivity(intent);
            } catch (Exception ignored) {
            }
        } else if (listener != null) {
            // Every link without the prefix, plain http ones included, goes to the listener; with
            // no listener it is dropped.
            listener.onOpenUrl(link);
        }
    }
}
