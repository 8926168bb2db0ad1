/*
 * Full-screen image interstitial that requests its ad from the server as soon as it is
 * constructed, loads the image, and reports events to the listener with vendor 0. The ad data is
 * kept only once its image has decoded, so clicks and the shown report wait for it. The shown
 * report needs both that data and a laid-out size, so it is tried after the image loads and on
 * each size change, and it fires once. Events that happen before setAdListener is called go to no
 * one.
 */
package com.bravovio.ad.qxun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdTracker;
import com.bravovio.ad.modules.ApiInterstitialResult;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

/**
 * House interstitial (vendor "1kxun", type 3): one image over the screen with a close button.
 */
@SuppressLint("ViewConstructor")
public class AdQxunCloseableAd extends FrameLayout {

    private AdListener2 adListener;
    /**
     * Null until the image has decoded; it gates both clicks and the shown report.
     */
    private ApiInterstitialResult.Data data;
    private final ImageView imageView;
    private final TextView closeView;
    /**
     * Keeps onAdShown and the show tracking urls to a single report per view.
     */
    private boolean shownReported;

    public AdQxunCloseableAd(Activity activity, String key, int videoId, String position) {
        super(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click without loaded data or with an empty link does nothing. Otherwise the
                // link opens, the listener hears of the click and the click tracking urls are
                // sent.
                if (data != null && !TextUtils.isEmpty(data.link)) {
                    AdQxunVideoAd.openLink(AdQxunCloseableAd.this, data.link, adListener);
                    if (adListener != null) {
                        adListener.onAdClicked(0);
                    }
                    AdTracker.sendTrackUrls(data.clickTracks);
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeView = new TextView(activity);
        // The label is the platform's own cancel string.
        closeView.setText(android.R.string.cancel);
        closeView.setTextColor(Color.WHITE);
        closeView.setBackgroundColor(0x99000000);
        closeView.setPadding(24, 12, 24, 12);
        closeView.setFocusable(true);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the view; it stays in its parent.
                setVisibility(GONE);
                if (adListener != null) {
                    adListener.onAdClosed(0);
                }
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Any response other than a success carrying an image url reports failure with code 0.
        AdQxunUtils.requestInterstitial(activity, key, videoId, position, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response != null && response.data instanceof ApiInterstitialResult) {
                    ApiInterstitialResult result = (ApiInterstitialResult) response.data;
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

    private void loadImage(final ApiInterstitialResult.Data item) {
        // The -1 resource means no placeholder, since ImageLoader shows one only for ids above 0.
        // A load failure reaches the listener with ImageLoader's failure status.
        ImageLoader.loadImage(item.imageUrl, new ImageLoader.LoadHandler() {
            @Override
            public void onLoadBitmap(Object target, Bitmap bitmap) {
                if (bitmap != null) {
                    data = item;
                    imageView.setImageBitmap(bitmap);
                    if (adListener != null) {
                        adListener.onAdReceived(0);
                    }
                    // Covers a view that already had its size when the image arrived.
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
        }, imageView, -1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Covers a view that gets its size after the image arrived.
        reportShown();
    }

    private void reportShown() {
        if (data != null && getWidth() > 0 && getHeight() > 0 && !shownReported) {
            shownReported = true;
            if (adListener != null) {
                adListener.onAdShown(0);
            }
            AdTracker.sendTrackUrls(data.showTracks);
        }
    }

    public void setCloseBtnEnable(boolean enable) {
        // Hides the close button entirely, leaving the interstitial without a way to dismiss it.
        closeView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAdListener(AdListener2 listener) {
        adListener = listener;
    }
}
