/*
 * Base activity that shows ads over a player. A full-screen pre-roll PreCinemaAdView is made by
 * showOverlayAd and placed by attachOverlayAd. On tablets, timed RecommendAdView ads are drawn
 * from the list given to setPlayRecord. checkAdDue compares the seconds since lastAdTime with the
 * list's frequency; when an ad is due, scheduleAd posts scheduleAdRunnable, which shows the next
 * item in round-robin order unless adPaused is set. adContainer must be set through setAdContainer
 * before any ad is added or removed. onDestroy sets handler to null, and the methods that check
 * handler for null skip posting after that.
 */
package com.sysato.tv.player.ad.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.sysato.tv.models.api.ad.ApiPlayRecResult;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.AdMediaCache;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.view.ad.RecommendAdView;
import com.bravovio.AppContext;
import com.bravovio.AppEnvironment;
import com.bravovio.ad.AdPlayerControl;
import com.bravovio.ad.PreCinemaAdView;

/**
 * 广告播放器基类
 */

public abstract class AdPlayerActivity extends AppCompatActivity {

    protected PreCinemaAdView overlayAd;
    protected AdPlayerControl adPlayer;
    protected RecommendAdView adView;
    protected boolean adPaused;
    FrameLayout adContainer;
    View placeholderView;
    /**
     * Set by setAdParams and cleared by OverlayAdListener when the pre-roll ends; showAd shows no
     * timed ad while it is true.
     */
    boolean paused;
    /**
     * Ad list from setPlayRecord; scheduleAdRunnable does nothing while the list, its data or its
     * items are null.
     */
    private ApiPlayRecResult playRecResult;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds between timed ads, taken from the list's frequency. It stays 0 until setPlayRecord
     * gets data, so until then checkAdDue finds an ad due on every call.
     */
    private int adIntervalSeconds;
    private int videoWidth;
    private int videoHeight;
    Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            hideAdOverlay();
        }
    };
    /**
     * Unix time in seconds of the last timed ad that finished or failed, or of the last
     * resetAdTimer call. Starting at 0 makes the first checkAdDue see the whole current time as
     * elapsed.
     */
    public int lastAdTime = 0;
    public int elapsedSeconds = 0;
    Runnable checkAdRunnable = new Runnable() {
        @Override
        public void run() {
            checkAdEnabled();
        }
    };
    /**
     * Counts video items skipped in a row because they have no cached file; showNextAd stops
     * trying at 3. scheduleAdRunnable resets it after each showNextAd call.
     */
    private int adRetryCount;
    private Runnable scheduleAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (playRecResult != null && playRecResult.data != null && playRecResult.data.items != null) {
                // While adPaused is set, nothing is shown and nothing is posted again; a later
                // checkAdDue or scheduleAd call has to start it.
                if (!AdPlayerActivity.this.adPaused) {
                    showNextAd();
                    adRetryCount = 0;
                }
            }
        }
    };
    private Runnable hideAdViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideAdView();
        }
    };
    /**
     * Position of the next item for pickNextAd.
     */
    private int adIndex;


    /**
     * Runs clearAdState first, then removes the placeholder and the pre-roll view. overlayAd is
     * nulled before its view is removed, so later onAdClosed or onAdFailed calls find no overlay
     * and do nothing.
     */
    private void hideAdOverlay() {
        clearAdState();
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
            adContainer.removeView(placeholderView);
        }
        if (overlayAd != null) {
            PreCinemaAdView view = overlayAd;
            overlayAd = null;
            view.setVisibility(View.GONE);
            adContainer.removeView(view);
        }
    }

    /**
     * Makes the pre-roll ad, which goes over the video once its ad is requested;
     * OverlayAdListener takes it away again when it closes or fails.
     */
    protected void showOverlayAd(int videoId) {
        overlayAd = new PreCinemaAdView(this);
        overlayAd.setVideoId(videoId);
        overlayAd.setListener(new OverlayAdListener(this));
        // The placeholder is only created here; OverlayAdListener.onAdReceived adds it to
        // adContainer.
        placeholderView = new View(this);
    }

    /**
     * Lays the pre-roll over the video, once its ad is requested: it puts the ad's view in when it
     * is attached to the window. Needs adContainer set.
     */
    protected void attachOverlayAd() {
        // The parent check keeps a second call from adding a view that already has a parent, which
        // FrameLayout would reject.
        if (overlayAd != null && overlayAd.getParent() == null) {
            adContainer.addView(overlayAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private void checkAdEnabled() {
        boolean square = AppEnvironment.isTablet;
    }

    /**
     * The field is nulled before its view is removed. For VIP or subscribed users the ad list is
     * dropped too, so scheduleAdRunnable shows nothing more.
     */
    private void hideAdView() {
        if (adView != null) {
            RecommendAdView view = adView;
            adView = null;
            view.setVisibility(View.GONE);
            adContainer.removeView(view);
        }
        if (handler != null && (AppUtils.isVipUser(getApplicationContext()) || AppUtils.hasValidSubscription(getApplicationContext()))) {
            playRecResult = null;
        }
    }

    /**
     * Stores the video size and the paused flag, then posts checkAdRunnable unless the activity
     * has been destroyed.
     */
    public void setAdParams(int width, int height, boolean paused) {
        videoWidth = width;
        videoHeight = height;
        this.paused = paused;
        if (handler != null) {
            handler.post(checkAdRunnable);
        }
    }

    public void setAdContainer(FrameLayout container) {
        adContainer = container;
    }

    public void setPlayRecord(ApiPlayRecResult result) {
        playRecResult = result;
        // frequency is read only when data is present; a null result clears the list but keeps the
        // old interval.
        if (playRecResult != null && playRecResult.data != null) {
            adIntervalSeconds = playRecResult.data.frequency;
        }
    }

    public void onAdError(String error, int code) {
        // The placeholder is removed at once, and hideAdRunnable is posted for the rest of the
        // pre-roll teardown.
        adContainer.removeView(placeholderView);
        placeholderView = null;
        handler.post(hideAdRunnable);
        checkAdEnabled();
    }

    /**
     * Timed ads appear only on tablets and only while paused is false. adType 1 loads adContent as
     * an image and adType 2 as a video; any other type sets neither before startAd.
     */
    protected void showAd(final String linkPath, int adType, String adContent, int duration, int skipAfter) {
        if (AppEnvironment.isTablet) {
            if (!paused) {
                adView = new RecommendAdView(this, getWindow().getDecorView());
                adView.setListener(new RecommendAdView.RecommendListener() {
                    @Override
                    public void onAdStarted() {
                        if (adView != null) {
                            // Removing first keeps a repeated onAdStarted from adding the same
                            // view twice.
                            adContainer.removeView(adView);
                            adContainer.addView(adView);
                            onAdStateChanged(true);
                        }
                    }

                    @Override
                    public void onAdFailed() {
                        // Failure and finish both restart the interval clock, so the next ad is
                        // due adIntervalSeconds after this one ended.
                        lastAdTime = (int) (System.currentTimeMillis() / 1000);
                        onAdStateChanged(false);
                        if (handler != null)
                            handler.post(hideAdViewRunnable);
                    }

                    @Override
                    public void onAdFinished() {
                        lastAdTime = (int) (System.currentTimeMillis() / 1000);
                        onAdStateChanged(false);
                        if (handler != null) {
                            handler.post(hideAdViewRunnable);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        ActionRouter.route(AppContext.getContext(), linkPath, null);
                    }
                });
                if (adType == 1) {
                    adView.setImageUrl(adContent);
                } else if (adType == 2) {
                    adView.setVideoUrl(adContent);
                }
                adView.setTimings(duration, skipAfter);
                adView.startAd();
            }
        }
    }

    protected abstract void onAdStateChanged(boolean started);

    public void seekAdTo(int position) {
        if (adPlayer != null) {
            adPlayer.seekTo((long) position);
        }
    }

    protected abstract void clearAdState();

    /**
     * Round-robin over arr. adIndex is reduced modulo the length first because the list can be
     * replaced with a shorter one between calls: with 3 items and adIndex 4, item 1 is picked and
     * adIndex becomes 2. A null or empty array returns null and leaves adIndex as it is.
     */
    private ApiPlayRecResult.AdItemData pickNextAd(ApiPlayRecResult.AdItemData[] arr) {
        ApiPlayRecResult.AdItemData ad = null;
        if (arr != null && arr.length != 0) {
            this.adIndex %= arr.length;
            ad = arr[this.adIndex];
            this.adIndex++;
            if (this.adIndex >= arr.length) {
                this.adIndex = 0;
            }
        }
        return ad;
    }

    private String resolveAdUrl(String url) {
        // An empty URL gives null; showNextAd treats a null or empty result as not cached.
        return TextUtils.isEmpty(url) ? null : AdMediaCache.getCachedAdMediaFile(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ad posts are removed before handler is nulled; checkAdDue and scheduleAd use
        // handler without a null check, so they must not be called after this.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        elapsedSeconds = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (overlayAd != null) {
            overlayAd.pauseAd();
        }
        if (adView != null) {
            adView.pauseAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads resume only when adPaused is false, while onPause pauses them in every case.
        if (!adPaused) {
            if (overlayAd != null) {
                overlayAd.resume();
            }
            if (adView != null) {
                adView.resumeAd();
            }
        }
    }

    public void checkAdDue() {
        // For example, lastAdTime 1000, now 1300 and an interval of 300 give 300 elapsed seconds,
        // so an ad is due.
        elapsedSeconds = (int) (System.currentTimeMillis() / 1000) - lastAdTime;
        if (elapsedSeconds >= adIntervalSeconds)
            scheduleAd();
    }

    public void scheduleAd() {
        // Removing first keeps at most one scheduleAdRunnable pending.
        handler.removeCallbacks(scheduleAdRunnable);
        handler.post(scheduleAdRunnable);
    }

    public void resetAdTimer() {
        lastAdTime = (int) (System.currentTimeMillis() / 1000);
    }

    protected void showNextAd() {
        int playType;
        int duration;
        int skipAfter;
        String playUrl;
        String redirectUrl;
        // After three uncached videos in a row, the next try is put off by one full interval.
        if (adRetryCount >= 3) {
            handler.removeCallbacks(scheduleAdRunnable);
            handler.postDelayed(scheduleAdRunnable, adIntervalSeconds * 1000);
        } else {
            ApiPlayRecResult.AdItemData ad = pickNextAd(playRecResult.data.items);
            if (ad != null) {
                playType = ad.type;
                duration = ad.allTime;
                skipAfter = ad.noCancelTime;
                playUrl = ad.url;
                // The click target comes from the list as a whole, not from the item.
                redirectUrl = playRecResult.data.clickUrl;
                // Only type 2 items need a cached file; other types pass their URL through as
                // given.
                if (playType == 2) {
                    playUrl = resolveAdUrl(playUrl);
                    if (TextUtils.isEmpty(playUrl)) {
                        // count the failed attempt first so the retry limit can stop the recursion
                        adRetryCount++;
                        showNextAd();
                        return;
                    }
                }
                showAd(redirectUrl, playType, playUrl, duration, skipAfter);
            }
        }

    }

}
