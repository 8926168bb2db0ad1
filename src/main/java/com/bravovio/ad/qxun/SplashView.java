/*
 * Shows splash ads full-screen, one image (possibly an animated GIF) at a time, with a countdown
 * badge in the top-right corner. The constructor requests the items and posts a two-second
 * timeout. A response that arrives in time cancels the timeout, stores the items and starts
 * showNextItem and the countdown. If the timeout fires first, it sets timedOut and reports
 * failure, and a later response only preloads the images. showNextItem shows each item for its
 * duration, then reposts itself until the list ends. The timers run on a main-looper Handler or on
 * the view's own queue, and detaching stops them. onMeasure sizes the image from the last loaded
 * bitmap.
 */
package com.bravovio.ad.qxun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdResources;
import com.bravovio.ad.AdTracker;
import com.bravovio.ad.modules.ApiSplashesResult;
import com.bravovio.image.ImageFileCache;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Only a constructor taking the ad space, background flag and slot id exists, so this view is
 * built in code rather than inflated.
 */
@SuppressLint("ViewConstructor")
public class SplashView extends ViewGroup {

    private AdListener2 adListener;

    private GifImageView gifView;
    private String slotId;
    private TextView countdownText;

    /**
     * Stays null until a successful response, and showNextItem does nothing while it is null.
     * itemIndex is the index of the next item to show, so while an item is on screen it is one
     * past that item.
     */
    private ApiSplashesResult.TCApiSplashesResultItem[] items;
    private int itemIndex;
    private int countdownSeconds;

    /**
     * The bitmap of the latest loaded item. It drives sizing in onMeasure and stays in place until
     * the next item's image arrives.
     */
    private Bitmap imageBitmap;
    private ApiSplashesResult.TCApiSplashesResultItem currentItem;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            gifView.performClick();
        }
    };

    /**
     * Each tick shows the remaining seconds, counts down, and reposts itself one second later.
     * Example: a 3000 ms item sets countdownSeconds to 3, so the ticks show 3, 2, 1, 0; the next
     * tick sees -1 and stops.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds >= 0) {
                countdownText.setVisibility(VISIBLE);
                countdownText.setText(getContext().getString(AdResources.string.ad_countdown_num, countdownSeconds));
                countdownSeconds--;
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Posted two seconds after construction unless a response removes it first. It clears the
     * background and sets timedOut, so later responses and image loads show nothing, then reports
     * failure with zero codes.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            setBackgroundColor(Color.TRANSPARENT);
            timedOut = true;
            if (adListener != null) {
                adListener.onAdFailed(0, 0);
            }
        }
    };

    private Runnable showNextRunnable = new Runnable() {
        @Override
        public void run() {
            showNextItem();
        }
    };

    /**
     * Set by the timeout or by detaching, and never cleared afterwards, so this view shows no more
     * items once it is true.
     */
    private boolean timedOut;
    private final int marginEnd;
    private final int countdownSize;
    private final int marginTop;

    /**
     * Sizes are converted from dp with the display density and truncated. Example: at density 2,
     * countdownSize is 56 px and the countdown text is 24 px.
     */
    public SplashView(Context context, String adSpace, boolean background, String slotId) {
        super(context);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int countdownTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        marginEnd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
        countdownSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
        marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);

        this.slotId = slotId;

        gifView = new GifImageView(context);
        // FIT_XY stretches the image to whatever size onMeasure gives gifView, so all aspect
        // handling happens there.
        gifView.setScaleType(ImageView.ScaleType.FIT_XY);
        countdownText = new TextView(context);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setTextColor(Color.BLACK);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownTextSize);
        countdownText.setBackgroundResource(AdResources.drawable.ad_splash_count_bg);
        // Stays INVISIBLE until the first countdown tick, and onLayout skips it until then.
        countdownText.setVisibility(INVISIBLE);
        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem != null && currentItem.link != null) {
                    // For links starting with "outhttp", substring(3) drops the three-letter
                    // prefix, leaving a string that starts with "http". That URL is opened in a
                    // new task, and failure to start an activity is swallowed. Any other link is
                    // handed to the listener's onOpenUrl.
                    if (currentItem.link.startsWith("outhttp")) {
                        Intent i;
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(currentItem.link.substring(3)));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getContext().startActivity(i);
                        } catch (Exception ignored) {
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onOpenUrl(currentItem.link);
                        }
                    }
                    // Click tracking runs for any item that has a link, whether or not an activity
                    // actually started.
                    AdTracker.trackSplashClick(getContext(), Integer.toString(currentItem.id), SplashView.this.slotId);
                    if (adListener != null) {
                        adListener.onAdClicked(0);
                    }
                    AdTracker.sendTrackUrls(currentItem.clickTracks);
                }
            }
        });
        addView(gifView);
        addView(countdownText);

        timedOut = false;
        AdQxunUtils.requestSplashes(context, adSpace, background, slotId, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Removing the timeout first means an in-time response can no longer be reported
                // as failed. If the timeout has already fired, the removal does nothing and
                // timedOut selects the prefetch branch.
                handler.removeCallbacks(timeoutRunnable);
                if (response != null && response.data instanceof ApiSplashesResult) {
                    ApiSplashesResult result = (ApiSplashesResult) response.data;
                    // A late response only warms the image cache and makes no listener call.
                    if (timedOut/* 广告已经超时 */) {
                        if (result.items != null) {
                            for (ApiSplashesResult.TCApiSplashesResultItem item : result.items) {
                                if (item != null) {
                                    ImageLoader.preload(item.imageUrl);
                                }
                            }
                        }
                    } else if ("success".equals(result.status) && result.items != null && result.items.length > 0) {
                        items = result.items;
                        itemIndex = 0;
                        // showNextItem runs synchronously before the countdown is posted, so
                        // countdownSeconds already holds the first item's value at the first tick.
                        showNextItem();
                        handler.post(countdownRunnable);
                        if (adListener != null) {
                            adListener.onAdReceived(0);
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onAdFailed(0, 0);
                        }
                    }
                } else {
                    if (adListener != null) {
                        adListener.onAdFailed(0, 0);
                    }
                }
            }
        });

        // The two-second window in which a response counts as in time.
        handler.postDelayed(timeoutRunnable, 2000);
    }

    /**
     * Past the end of the list it reports onAdClosed and schedules nothing more. An expired item
     * reports failure and ends the sequence without scheduling another. Otherwise it schedules
     * itself after the item's duration and starts loading that item's image.
     */
    private void showNextItem() {
        if (items == null) {
            return;
        }
        if (itemIndex >= items.length) {

            if (adListener != null) {
                adListener.onAdClosed(0);
            }
        } else {
            final ApiSplashesResult.TCApiSplashesResultItem item = items[itemIndex];
            currentItem = item;
            // Incremented before the image loads, so the load callback treats itemIndex 1 as the
            // first item of the sequence.
            itemIndex++;

            // expireTime is in seconds
            int now = (int) (System.currentTimeMillis() / 1000);
            // Both values are whole seconds. Example: with expireTime 1000, a now of 1001 fails
            // while a now of 1000 still shows the item.
            if (now > item.expireTime) {
                if (adListener != null) {
                    adListener.onAdFailed(0, 0);
                }
                return;
            }

            // The duration is used as milliseconds. Zero or negative falls back to 3000. The
            // countdown truncates, so 4500 ms counts from 4.
            int interval = item.duration;
            if (interval <= 0) {
                interval = 3000;
            }
            countdownSeconds = interval / 1000;

            // This uses the view's own queue, not handler, which is why onDetachedFromWindow
            // removes it separately.
            postDelayed(showNextRunnable, interval);

            ImageLoader.loadImage(item.imageUrl, new ImageLoader.LoadHandler() {
                @Override
                public void onLoadBitmap(Object target, Bitmap bitmap) {
                    // Loads are ignored once timedOut is set. The still bitmap is shown first and
                    // then replaced by a GifDrawable read from the URL's cache file. If that file
                    // cannot be read as a GIF, the IOException leaves the still image showing.
                    // Either way, imageBitmap drives sizing.
                    if (bitmap != null && !timedOut) {
                        imageBitmap = bitmap;
                        GifImageView gifImageView = (GifImageView) target;
                        gifImageView.setImageBitmap(bitmap);
                        try {
                            gifImageView.setImageDrawable(new GifDrawable(new File(ImageFileCache.getCachePath(item.imageUrl))));
                        } catch (IOException ignored) {
                        }
                        // onAdShown and the show-tracking URLs fire only for the first item, while
                        // per-item show tracking below fires for every loaded item.
                        if (itemIndex == 1) {
                            if (adListener != null) {
                                adListener.onAdShown(0);
                            }
                            AdTracker.sendTrackUrls(item.showTracks);
                        }
                        AdQxunUtils.insertSplashItem(item.id);
                        AdTracker.trackSplashShow(SplashView.this.getContext(), Integer.toString(item.id), SplashView.this.slotId);
                    }
                }

                @Override
                public void onLoadStatus(Object target, int errorCode) {
                }
            }, gifView, -1);
        }
    }

    /**
     * Returns 0 before any bitmap arrives, which makes onMeasure skip fitting and measure gifView
     * at 0x0.
     */
    private int getImageHeight() {
        return imageBitmap != null ? imageBitmap.getHeight() : 0;
    }

    private int getImageWidth() {
        return imageBitmap != null ? imageBitmap.getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int layoutWidth = r - l;
        int layoutHeight = b - t;

        int w = gifView.getMeasuredWidth();
        int h = gifView.getMeasuredHeight();
        // Centres gifView in this view. The countdown badge is inset marginEnd from the right edge
        // and marginTop from the top.
        int x = (layoutWidth - w) / 2;
        int y = (layoutHeight - h) / 2;
        gifView.layout(x, y, (layoutWidth + w) / 2, (layoutHeight + h) / 2);

        int rightMargin = layoutWidth - marginEnd;
        int topMargin = marginTop;
        if (countdownText.getVisibility() == VISIBLE) {
            countdownText.layout(rightMargin - countdownSize, topMargin, rightMargin, topMargin + countdownSize);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int imageWidth = getImageWidth();
        int imageHeight = getImageHeight();

        // Fit to one side when the aspect ratios differ by more than 1.5x, otherwise fill
        if (measuredWidth > 0 && measuredHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            // Fits the height when the view is more than 1.5 times wider in aspect than the image.
            // Example: a 600x900 image in 1920x1080 gives 1920*900 = 1,728,000 > 1080*600*1.5 =
            // 972,000, so the image becomes 720x1080.
            if (measuredWidth * imageHeight > (int) (measuredHeight * imageWidth * 1.5f)) {
                imageWidth = imageWidth * measuredHeight / imageHeight;
                imageHeight = measuredHeight;
            } else {
                // The mirror case fits the width when the image is far wider. A 1280x720 image in
                // 1920x1080 meets neither test and fills the view exactly.
                if ((int) (measuredWidth * imageHeight * 1.5f) < measuredHeight * imageWidth) {
                    imageHeight = imageHeight * measuredWidth / imageWidth;
                    imageWidth = measuredWidth;
                } else {
                    imageWidth = measuredWidth;
                    imageHeight = measuredHeight;
                }
            }
        }

        gifView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        countdownText.measure(MeasureSpec.makeMeasureSpec(countdownSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(countdownSize, MeasureSpec.EXACTLY));

        // Spec sizes are reported whatever their mode.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setAdListener(AdListener2 listener) {
        adListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once removed, a late response only prefetches and a late image load is ignored.
        timedOut = true;
        // showNextRunnable sits on the view's queue, so it needs its own removal. Clearing handler
        // drops the countdown and any pending timeout, so no onAdFailed follows a detach.
        removeCallbacks(showNextRunnable);
        handler.removeCallbacksAndMessages(null);
    }
}
