package com.bravovio.ad.qxun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdTracker;
import com.bravovio.ad.modules.ApiWatchingResult;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class WatchingAdView extends ViewGroup {

    /**
     * Holds the ad view shown during playback, and stays null until the first showItem.
     */
    private AdWatchingView closeButton;
    private AdListener2 adListener;

    /**
     * Null before a response and after loadAds, and getItem returns null while it is.
     */
    private ApiWatchingResult.DataBean[] dataItems;
    /**
     * -1 means no ad belongs to the current second.
     */
    private int currentIndex = -1;

    /**
     * One flag per ad, set when an ad the user sees is closed. isClosed treats a missing array or
     * an out-of-range index as closed.
     */
    private boolean[] closedFlags;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys are playback seconds and values are ad indexes. A later range overwrites an earlier one
     * for the same second. loadAds clears it.
     */
    private SparseIntArray timeToIndex = new SparseIntArray();

    private int adGroup, adSlot;
    private ResponseCallback dataListener = new ResponseCallback() {
        @Override
        public void onResponse(ApiResponse response) {
            if (response != null && response.data instanceof ApiWatchingResult) {
                ApiWatchingResult result = (ApiWatchingResult) response.data;
                if (result.data != null && result.data.length > 0) {
                    dataItems = result.data;
                    final int dataCount = dataItems.length;
                    closedFlags = new boolean[dataCount];
                    for (int i = 0; i < dataCount; i++) {
                        ApiWatchingResult.DataBean data = dataItems[i];
                        closedFlags[i] = false;
                        // each range is "start-end" in seconds of playback
                        for (String scope : data.timeRanges) {
                            int index = scope.indexOf("-");
                            String endString = scope.substring(index + 1);
                            int start = Integer.parseInt(scope.substring(0, index));
                            int end = Integer.parseInt(endString);
                            for (int j = start; j < end; j++) {
                                timeToIndex.put(j, i);
                            }
                        }
                    }
                    // Reported once for the whole list, not per ad.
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
    };

    /**
     * Removing itself first drops any duplicate posts still queued, so several posts made between
     * runs collapse into one.
     */
    private Runnable showItemRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            showItem();
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            closeAd();
        }
    };

    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            handleClick();
        }
    };

    /**
     * Posted when the web content signals it is ready. It reveals the ad view only if the current
     * ad is not closed and the detail panel is not covering it. requestLayout is needed because
     * onLayout places the ad view only while it is visible.
     */
    private Runnable showDetailRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isClosed(currentIndex)
                    && (detailView == null || detailView.getVisibility() != VISIBLE)) {
                closeButton.setVisibility(VISIBLE);
                requestLayout();
            }
        }
    };

    /**
     * Used as the plain click listener for both the ad view and the detail panel, so tapping
     * either goes through handleClick.
     */
    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick();
        }
    };

    /**
     * Installed as the ad view's own click callback and as the detail panel's back listener; both
     * end in closeAd.
     */
    private OnClickListener detailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            closeAd();
        }
    };

    public WatchingAdView(Context context) {
        this(context, null);
    }

    /**
     * Kept so text set before the ad view exists can be applied when it is created.
     */
    private String closeText;

    public WatchingAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when there is no data or the index is out of range, including -1.
     */
    private ApiWatchingResult.DataBean getItem(int index) {
        ApiWatchingResult.DataBean data = null;
        if (dataItems != null && index >= 0 && index < dataItems.length) {
            data = dataItems[index];
        }
        return data;
    }

    private boolean isClosed(int index) {
        return closedFlags == null || index < 0 || index >= closedFlags.length || closedFlags[index];
    }

    /**
     * An ad without webUrl uses the default bottom-right position and appears at once. A web ad
     * starts INVISIBLE at positionX/positionY, in 1080-high units, until the page signals ready.
     * Resetting closeLeft/closeTop to -1 forces onMeasure to recompute the position. onAdShown is
     * reported here for each shown ad, and again on the first ready signal of a web ad.
     */
    private void showItem() {
        ApiWatchingResult.DataBean data = getItem(currentIndex);
        if (data != null) {
            ensureWebView();
            closeButton.setData(data);
            if (TextUtils.isEmpty(data.webUrl)) {
                this.closeX = -1;
                this.closeY = -1;
                this.closeLeft = -1;
                this.closeTop = -1;
                closeButton.setVisibility(VISIBLE);
            } else {
                this.closeX = data.positionX;
                this.closeY = data.positionY;
                this.closeLeft = -1;
                this.closeTop = -1;
                closeButton.setVisibility(INVISIBLE);
                // Re-armed for each web ad, so the ready signal reports onAdShown once per show.
                readyShown = false;
            }
            if (adListener != null) {
                adListener.onAdShown(0);
            }
            AdTracker.trackShow(getContext(), adGroup, adSlot, data.id);
        }
    }

    private void showDetail() {
        ApiWatchingResult.DataBean data = getItem(currentIndex);
        if (data != null) {
            ensureDetailView();
            detailView.bind(data);
            // The ad view is hidden while the panel is up.
            closeButton.setVisibility(GONE);
            detailView.setVisibility(VISIBLE);
            AdTracker.trackShowDetail(getContext(), adGroup, adSlot, data.id);
        }
    }

    /**
     * With the panel open, only the panel closes: the ad view comes back unless its ad was closed,
     * and no flag is set. Otherwise, if the ad view is visible, the current ad is marked closed so
     * it is not shown again in its range. When neither is visible, nothing happens.
     */
    private void closeAd() {
        if (detailView != null && detailView.getVisibility() == VISIBLE) {
            detailView.setVisibility(GONE);
            if (closeButton != null && !isClosed(currentIndex)) {
                closeButton.setVisibility(VISIBLE);
            }
            if (adListener != null) {
                adListener.onAdClosed(0);
            }
            ApiWatchingResult.DataBean data = getItem(currentIndex);
            if (data != null) {
                AdTracker.trackClose(getContext(), adGroup, adSlot, data.id);
            }
        } else {
            if (closeButton != null && closeButton.getVisibility() == VISIBLE) {
                setItemClosed(currentIndex);
                closeButton.setVisibility(GONE);
                if (adListener != null) {
                    adListener.onAdClosed(0);
                }
                ApiWatchingResult.DataBean data = getItem(currentIndex);
                if (data != null) {
                    AdTracker.trackClose(getContext(), adGroup, adSlot, data.id);
                }
            }
        }
    }

    private void handleClick() {
        // With detail disabled, or with the panel already open, a click opens the link. Otherwise
        // the first click opens the panel. An ad with an empty link does nothing and is not
        // tracked.
        if (!detailEnabled || (detailView != null && detailView.getVisibility() == VISIBLE)) {
            ApiWatchingResult.DataBean data = getItem(currentIndex);
            if (data != null) {
                if (!TextUtils.isEmpty(data.link)) {
                    String url = data.link;
                    if (url.startsWith("outhttp")) {
                        Intent i;
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url.substring(3)));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getContext().startActivity(i);
                        } catch (Exception ignored) {
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onOpenUrl(url);
                        }
                    }
                    if (adListener != null) {
                        adListener.onAdClicked(0);
                    }
                    AdTracker.trackClick(getContext(), adGroup, adSlot, data.id);
                }
            }
        } else {
            showDetail();
        }
    }

    /**
     * Creates closeButton once, on the first show. Text stored earlier by setCloseText is
     * applied here.
     */
    private void ensureWebView() {
        if (closeButton == null) {
            closeButton = new AdWatchingView(getContext());
            closeButton.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean handled = false;
                    if (!TextUtils.isEmpty(url)) {
                        if (url.equals("tcad://ready-to-show")) {
                            handled = true;
                            handler.post(showDetailRunnable);
                            if (!readyShown) {
                                readyShown = true;
                                if (adListener != null) {
                                    adListener.onAdShown(0);
                                }
                            }
                        } else if (url.startsWith("tcad://clicked/")) {
                            handled = true;
                            // Strips the scheme prefix, leaving the target, which may still carry
                            // the "outhttp" prefix stripped below.
                            url = url.substring("tcad://clicked/".length());
                            if (url.startsWith("outhttp")) {
                                Intent i;
                                i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url.substring(3)));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    getContext().startActivity(i);
                                } catch (Exception ignored) {
                                }
                            } else {
                                if (adListener != null) {
                                    adListener.onOpenUrl(url);
                                }
                            }
                        } else if (url.startsWith("tcad://no-ad-to-show")) {
                            handled = true;
                            if (adListener != null) {
                                adListener.onAdFailed(0, 0);
                            }
                        }
                    }
                    return handled;
                }
            });

            // Added only once; afterwards it is shown and hidden only through its visibility.
            addView(closeButton);
            closeButton.setClickListener(detailClickListener);
            closeButton.setOnClickListener(closeClickListener);
            if (!TextUtils.isEmpty(closeText)) {
                closeButton.setCloseText(closeText);
            }
        }
    }

    private void ensureDetailView() {
        if (detailView == null) {
            // Created on the first showDetail. Tapping the panel runs handleClick, which opens the
            // link because the panel is visible.
            detailView = new AdDetailView(getContext());
            addView(detailView);
            detailView.setBackListener(detailClickListener);
            detailView.setOnClickListener(closeClickListener);
        }
    }

    private void setItemClosed(int index) {
        if (closedFlags != null && index >= 0 && index < closedFlags.length) {
            closedFlags[index] = true;
        }
    }

    /**
     * Cancels only pending shows and hides; queued clicks and ready signals still run.
     */
    public void stopTimers() {
        handler.removeCallbacks(showItemRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Clearing the map makes every second map to no ad until the response arrives. currentIndex
     * and closedFlags are left as they are until then.
     */
    public void loadAds(int group, int slot) {
        dataItems = null;
        timeToIndex.clear();
        adGroup = group;
        adSlot = slot;
        AdQxunUtils.requestRelatedAds(group, slot, dataListener);
    }

    public void onPlaybackPosition(long position) {
        // Ignored while the detail panel is open, so playback does not swap or hide the ad under
        // it.
        boolean shouldIgnore = detailView != null && detailView.getVisibility() == VISIBLE;
        if (!shouldIgnore) {

            int second = (int) (position / 1000);
            // Example: position 12,500 ms gives second 12. If the map holds 12 -> 0 and
            // currentIndex is -1, the index becomes 0 and a show is posted. If ad 0 is closed,
            // currentIndex is left unchanged.
            int itemIndex = timeToIndex.get(second, -1);

            if (currentIndex != itemIndex) {
                if (itemIndex >= 0) {
                    if (!isClosed(itemIndex)) {
                        currentIndex = itemIndex;
                        handler.post(showItemRunnable);
                    }
                } else {
                    // currentIndex is set to -1 before the hide runs, so closeAd marks no ad
                    // closed and tracks nothing, but still reports onAdClosed if the ad view was
                    // visible.
                    currentIndex = -1;
                    handler.post(hideRunnable);
                }
            }
        }
    }

    /**
     * Posting lets these be called from any thread, while the work runs on the main looper.
     */
    public void triggerClick() {
        handler.post(clickRunnable);
    }

    /**
     * If the ad view is visible, the close this posts marks the current ad closed.
     */
    public void scheduleClose() {
        handler.post(hideRunnable);
    }

    /**
     * When false, clicks open the ad link directly with no detail panel.
     */
    private boolean detailEnabled = false;

    public boolean isShowing() {
        return closeButton != null && closeButton.getVisibility() == VISIBLE
                || detailView != null && detailView.getVisibility() == VISIBLE;
    }

    private AdDetailView detailView;
    private boolean readyShown;
    /**
     * width and height hold the last measured size. closeX/closeY are the design position, or -1
     * for the default corner. closeLeft/closeTop are the pixel position, where -1 means not yet
     * computed.
     */
    private int width, height;
    private int closeWidth, closeHeight;
    private int detailWidth, detailHeight;
    private int closeX, closeY;
    private int closeLeft, closeTop;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Only visible children with a computed position are placed. A hidden child keeps its
        // previous bounds.
        if (closeButton != null && closeButton.getVisibility() == VISIBLE && closeLeft >= 0 && closeTop >= 0) {
            closeButton.layout(closeLeft, closeTop,
                    closeLeft + closeWidth,
                    closeTop + closeHeight);
        }
        if (detailView != null && detailView.getVisibility() == VISIBLE) {
            detailView.layout((width - detailWidth) / 2, (height - detailHeight) / 2,
                    (width + detailWidth) / 2,
                    (height + detailHeight) / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (closeButton != null) {
            // Children get this view's own specs, so each may be as large as the whole view.
            closeButton.measure(widthMeasureSpec, heightMeasureSpec);
            closeWidth = closeButton.getMeasuredWidth();
            closeHeight = closeButton.getMeasuredHeight();
        }
        if (detailView != null) {
            detailView.measure(widthMeasureSpec, heightMeasureSpec);
            detailWidth = detailView.getMeasuredWidth();
            detailHeight = detailView.getMeasuredHeight();
        }

        // Recomputes when the size changes or after showItem reset the position. Example:
        // positionX 100 at height 720 gives 100*720/1080 = 66.
        if (this.width != measuredWidth || this.height != measuredHeight || closeLeft < 0 || closeTop < 0) {
            this.width = measuredWidth;
            this.height = measuredHeight;
            if (closeX >= 0 && closeY >= 0) {
                // position is given relative to a height of 1080
                closeLeft = closeX * measuredHeight / 1080;
                closeTop = closeY * measuredHeight / 1080;
            } else {
                // Default corner: width 1920, height 1080, ad view 400x200 gives left 1920-400-13
                // = 1507 and top 1080-200-75 = 805. If this comes out negative, onLayout skips the
                // ad view and the next pass computes it again.
                closeLeft = measuredWidth - closeWidth - measuredHeight * 13 / 1080;
                closeTop = measuredHeight - closeHeight - measuredHeight * 75 / 1080;
            }
        }

        // Either way width and height now equal the spec sizes, which are reported as they are.
        setMeasuredDimension(width, height);
    }

    public void setCloseText(String text) {
        closeText = text;
        if (closeButton != null) {
            closeButton.setCloseText(text);
        }
    }

    public void setDetailEnable(boolean detailEnabled) {
        this.detailEnabled = detailEnabled;
    }

    public void setListener(AdListener2 listener) {
        adListener = listener;
    }
}
