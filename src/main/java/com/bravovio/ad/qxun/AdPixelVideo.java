/*
 * Plays a video ad in a full-screen VideoView and runs a one-second ticker that drives a corner
 * badge, the skip rule and an optional forced end. The setters configure the view first. Then
 * load() records a request and sets the video source, the prepared callback reports receipt and
 * calls show() when autoShow is set, and show() starts playback and the ticker. The flags
 * prepared, showing and finished gate each step. Once stop() sets finished, later callbacks do
 * nothing, so close or failure is reported at most once. The tick count elapsedSeconds, not the
 * video position, is what every tracking call reports.
 */
package com.bravovio.ad.qxun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravovio.ad.AdListener2;
import com.bravovio.ad.AdTracker;

/**
 * Video pre-roll: plays the ad video at adUrl over the player, with a badge in the top right
 * corner. The badge counts down the seconds left; with skipping enabled it counts down the skip
 * interval and then shows the skip text, and a click on it skips the ad. A positive force-skip
 * interval ends the ad after that many seconds. Events go to the listener with this view's vendor,
 * tracking to the ad server's video module named by the vast vendor.
 */
@SuppressLint("ViewConstructor")
public class AdPixelVideo extends FrameLayout {

    private final int vendor;
    private final int skipTextNormalSize;
    private final int skipTextSmallSize;
    private final VideoView videoView;
    private final TextView skipView;
    /**
     * Bound to the main looper, so the ticker and the posted failure in load() run on the UI
     * thread, where the badge and listener may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdListener2 adListener;
    private String adUrl;
    private String position;
    private String vastVendor;
    private String skipString = "Skip";
    private int videoId = -1;
    /**
     * Any value of 0 or less counts as no wait: with skipping enabled, canSkipNow is true from the
     * first tick.
     */
    private int skipInterval = -1;
    /**
     * The ticker checks only for a value above 0, so the default of -1 never forces an end.
     */
    private int forceSkipInterval = -1;
    /**
     * True by default, so the ad plays as soon as it is prepared; with false, playback waits for
     * show().
     */
    private boolean autoShow = true;
    private boolean cacheMediaFile;
    private boolean skipEnabled;

    /**
     * finished is set by stop() and never cleared, so a stopped instance cannot be shown again.
     */
    private boolean prepared, showing, finished;
    /**
     * Counts ticks while playing; pause() stops the ticker, so paused time is not counted.
     */
    private int elapsedSeconds;

    /**
     * Each tick first checks the forced end, then draws the badge for the current count, then
     * counts one more second. With forceSkipInterval 5, the ticks at 0 to 4 update the badge and
     * the tick that sees 5 ends the ad, about five seconds after show().
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy before re-posting, so repeated show()/resume() posts
            // still leave a single ticker chain.
            handler.removeCallbacks(this);
            if (forceSkipInterval > 0 && elapsedSeconds >= forceSkipInterval) {
                endAd();
                return;
            }
            updateBadge();
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    public AdPixelVideo(Activity activity, int vendor, int skipTextNormalSize, int skipTextSmallSize) {
        super(activity);
        this.vendor = vendor;
        this.skipTextNormalSize = skipTextNormalSize;
        this.skipTextSmallSize = skipTextSmallSize;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(activity);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Must be set before show() is called, because show() only asks for auto-play
                // while prepared is false.
                prepared = true;
                if (adListener != null) {
                    adListener.onAdReceived(AdPixelVideo.this.vendor);
                }
                if (autoShow) {
                    show();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A natural end reports completion here and then closure in endAd, so trackers see
                // both.
                if (vastVendor != null) {
                    AdTracker.trackCompleted(getContext(), vastVendor, null, elapsedSeconds, position);
                }
                endAd();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Passes "what,extra" as the error text and what as the listener's code. Returning
                // true marks the error as handled, so VideoView shows no error dialog of its own.
                fail(what + "," + extra, what);
                return true;
            }
        });

        skipView = new TextView(activity);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x99000000);
        skipView.setGravity(Gravity.CENTER);
        skipView.setPadding(24, 8, 24, 8);
        // Stays hidden until show() starts playback.
        skipView.setVisibility(INVISIBLE);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the skip wait runs or when skipping is off. A skip is
                // tracked as skipped and then, through endAd, as closed.
                if (canSkipNow()) {
                    if (vastVendor != null) {
                        AdTracker.trackSkipped(getContext(), vastVendor, null, elapsedSeconds, position);
                    }
                    endAd();
                }
            }
        });
        addView(skipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Starts loading: from the ad media cache when caching is on (downloading the file first),
     * else straight from the url. An empty url fails at once.
     */
    public void load() {
        if (TextUtils.isEmpty(adUrl)) {
            // Posted rather than called, so the failure reaches the listener after load() returns,
            // on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail("no ad url", 0);
                }
            });
            return;
        }
        if (vastVendor != null) {
            // Only a non-empty url gets a request tracked.
            AdTracker.trackRequest(getContext(), vastVendor, position);
        }
        if (cacheMediaFile) {
            // The finished checks keep a view that was stopped meanwhile from starting to load. On
            // a cache failure the ad streams straight from the url instead.
            AdMediaManager.request(adUrl, new AdMediaManager.Callback() {
                @Override
                public void onMediaReady(String url, String path) {
                    if (!finished) {
                        videoView.setVideoPath(path);
                    }
                }

                @Override
                public void onMediaFailed(String url) {
                    if (!finished) {
                        videoView.setVideoPath(url);
                    }
                }
            });
        } else {
            videoView.setVideoPath(adUrl);
        }
    }

    /**
     * Plays the ad once it is prepared; called before that, it plays as soon as it is.
     */
    public void show() {
        // Before preparation this only arms auto-play; the prepared callback calls show() again.
        if (!prepared) {
            autoShow = true;
            return;
        }
        // The showing and finished checks let a second call, or a call after stop(), do nothing,
        // so the shown event is reported once.
        if (!showing && !finished) {
            showing = true;
            videoView.start();
            skipView.setVisibility(VISIBLE);
            if (adListener != null) {
                adListener.onAdShown(vendor);
            }
            if (vastVendor != null) {
                AdTracker.trackVideoShow(getContext(), vastVendor, null, position);
            }
            handler.post(tickRunnable);
        }
    }

    public void start() {
        show();
    }

    public void pause() {
        // Acts only while the video is actually playing, so a repeated pause tracks nothing more.
        // Stopping the ticker freezes elapsedSeconds and the skip countdown.
        if (showing && !finished && videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(tickRunnable);
            if (vastVendor != null) {
                AdTracker.trackPause(getContext(), vastVendor, null, elapsedSeconds, position);
            }
        }
    }

    public void resume() {
        // Reposting the ticker continues counting from the frozen elapsedSeconds.
        if (showing && !finished && !videoView.isPlaying()) {
            videoView.start();
            handler.post(tickRunnable);
            if (vastVendor != null) {
                AdTracker.trackResume(getContext(), vastVendor, null, elapsedSeconds, position);
            }
        }
    }

    /**
     * Stops playback without reporting anything.
     */
    public void stop() {
        // Setting finished first turns later endAd, fail and cache callbacks into no-ops.
        finished = true;
        handler.removeCallbacks(tickRunnable);
        videoView.stopPlayback();
    }

    public void destroy() {
        stop();
        // Cleared after stop(), so nothing reaches the old listener after destroy.
        adListener = null;
    }

    private boolean canSkipNow() {
        // With skipping enabled and an interval of 5: at 3 seconds the result is false and at 5 it
        // is true. An interval of 0 or -1 gives true at once.
        return skipEnabled && (skipInterval <= 0 || elapsedSeconds >= skipInterval);
    }

    private void updateBadge() {
        if (canSkipNow()) {
            setBadge(skipString, skipTextNormalSize);
        } else if (skipEnabled) {
            // Countdown to the skip, e.g. interval 5 at 2 seconds shows "3".
            setBadge(String.valueOf(skipInterval - elapsedSeconds), skipTextSmallSize);
        } else {
            // Remaining video time from milliseconds, truncated: 30000 - 12500 gives 17. A forced
            // end caps it, e.g. force 10 at 4 seconds gives min(17, 6) = 6. The max with 0 keeps
            // the badge from going negative.
            int left = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
            if (forceSkipInterval > 0) {
                left = Math.min(left, forceSkipInterval - elapsedSeconds);
            }
            setBadge(String.valueOf(Math.max(left, 0)), skipTextSmallSize);
        }
    }

    private void setBadge(String text, int textSize) {
        skipView.setText(text);
        // A size of 0 or less keeps the current text size.
        if (textSize > 0) {
            skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    private void endAd() {
        // Whichever of completion, skip, forced end or error comes first reports; the rest find
        // finished set.
        if (!finished) {
            stop();
            if (vastVendor != null) {
                AdTracker.trackClosed(getContext(), vastVendor, null, elapsedSeconds, position);
            }
            if (adListener != null) {
                adListener.onAdClosed(vendor);
            }
        }
    }

    private void fail(String error, int errorCode) {
        if (!finished) {
            stop();
            if (vastVendor != null) {
                AdTracker.trackError(getContext(), vastVendor, null, error, position);
            }
            if (adListener != null) {
                adListener.onAdFailed(vendor, errorCode);
            }
        }
    }

    public void setAdListener(AdListener2 listener) {
        adListener = listener;
    }

    public void setAdUrl(String url) {
        adUrl = url;
    }

    public void setAdPosition(String position) {
        this.position = position;
    }

    public void setVastVendor(String vendor) {
        vastVendor = vendor;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Seconds of the ad before it may be skipped.
     */
    public void setSkipInterval(int seconds) {
        skipInterval = seconds;
    }

    /**
     * Seconds after which the ad ends whatever its length; 0 or less plays it to the end.
     */
    public void setForceSkipInterval(int seconds) {
        forceSkipInterval = seconds;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setCacheMediaFile(boolean cache) {
        cacheMediaFile = cache;
    }

    public void setSkipString(String text) {
        skipString = text;
    }

    /**
     * Switches the badge from remaining video time to the skip countdown and skip text; nothing
     * turns skipping off again.
     */
    public void enableSkip() {
        skipEnabled = true;
    }
}
