/*
 * Plays one ad in a rounded box, either an image loaded through ImageLoader or a video streamed by
 * a MediaPlayer into a SurfaceView, with a countdown badge in the top-right corner. Callers set
 * the URLs, timings and a SkipListener, then call start. showAd builds the media views, and
 * initPlayer either prepares the player at once when a surface exists or leaves pendingPlay set
 * for surfaceCreated to finish. countdownTask then ticks once a second on the view's handler,
 * updating the badge and reporting countdown end or finish to the listener. timeoutTask fails the
 * ad if preparation stalls for five seconds, and pause and resume rebuild the player while
 * carrying the shown time in resumePosition.
 */
package com.sysato.tv.view.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.io.IOException;

/**
 * Media views are inserted at child index 0, and the badge views are added in initViews, so the
 * skip background and countdown text always draw above the image or video.
 */
public class AdView2 extends ViewGroup implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private ImageView imageView;
    private TextView countdownText;
    private View skipBackground;

    private String imageUrl;
    private String videoUrl;
    private String skipText;

    private boolean hasVideo;
    private boolean hasImage;
    private boolean playing;

    private int textSize;
    private int paddingX;
    private int paddingY;
    private int marginRight;
    private int marginTop;

    private int skipWidth;
    private int skipHeight;
    private int width;
    private int height;
    private int countdownTextWidth;
    private int countdownTextHeight;
    /**
     * These rectangles are allocated once in initRects and rewritten on every layout pass.
     */
    private Rect videoRect;
    private Rect countdownTextRect;
    private Rect skipRect;

    private float[] cornerRadii = new float[8];
    private Path clipPath;

    private Context context;
    /**
     * Set when a player is created while no surface exists; surfaceCreated then prepares that
     * player and clears the flag.
     */
    private boolean pendingPlay;
    public SkipListener skipListener;
    /**
     * Total ad length in seconds from setTimings; onPrepared overwrites it with the player's real
     * duration.
     */
    private int durationSec;
    private int skipAfterSec;
    /**
     * Seconds left after skipping becomes possible, e.g. setTimings(15, 5) gives 10.
     */
    private int remainingSec;
    /**
     * Wall-clock seconds when showing or playback (re)started; elapsed time is measured from here.
     */
    private int startedAt;
    private boolean countdownFinished;
    private int positionOffset; // millis
    /**
     * Time already shown before a pause, in millis; onPrepared seeks to it and countdownTask adds
     * it to the elapsed seconds.
     */
    private int resumePosition; // millis

    /**
     * Makes the image view visible only when a non-null bitmap arrives; a null bitmap leaves the
     * view unchanged.
     */
    private ImageLoader.ImageLoadListener imageCallback = new ImageLoader.ImageLoadListener() {
        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(VISIBLE);
            }
        }
    };

    public AdView2(Context context) {
        super(context);
        this.context = context;
        initViews();
        initRects();
    }

    private void layoutView(View view, Rect r) {
        view.layout(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Returns true only when the source was set and asynchronous preparation began; the result
     * arrives later through onPrepared or onError. The timeout is posted first, so a prepare that
     * never completes fails after 5000 ms unless onPrepared cancels it.
     */
    private boolean prepareVideo(MediaPlayer mp, String url) {
        if (null == mp || null == url) {
            return false;
        }

        // set timeout
        postDelayed(timeoutTask, 5000);

        // Any of these exceptions makes the method return false, and every caller responds with
        // handleFailure.
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
            return true;
        } catch (IOException re) {

        } catch (IllegalArgumentException ae) {

        } catch (IllegalStateException ise) {

        }

        return false;
    }

    /**
     * Returns false and changes nothing when neither URL is set. The surface view is created only
     * once and only when there is a video; the image view is likewise created once.
     */
    private boolean showAd() {

        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(videoUrl)) {
            return false;
        }

        if (null == surfaceView
                && !TextUtils.isEmpty(videoUrl)) {
            surfaceView = new SurfaceView(context);
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

                }

                @Override
                public void surfaceCreated(SurfaceHolder sh) {
                    // Keeping the holder lets later calls to initPlayer or resume attach the
                    // display immediately instead of deferring.
                    surfaceHolder = sh;
                    if (null != mediaPlayer) {

                        try {
                            mediaPlayer.setDisplay(sh);
                        } catch (IllegalStateException ise) {

                        }

                        if (pendingPlay) {
                            if (prepareVideo(mediaPlayer, videoUrl)) {
                                pendingPlay = false;
                            } else {
                                handleFailure();
                            }
                        }
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    // Clearing the holder makes the next initPlayer or resume defer preparation
                    // through pendingPlay.
                    AdView2.this.surfaceHolder = null;
                }
            });
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            addView(surfaceView, 0);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            playing = false;

            if (null == imageView) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
                addView(imageView, 0);
            }

            // The drawable resource is shown while the image is loading.
            ImageLoader.loadImage(imageUrl, imageView, R.drawable.ad_action_btn_bg);
        }

        if (TextUtils.isEmpty(videoUrl)) {
            // An image ad has no prepare step, so the start is reported here; for video onPrepared
            // reports it. skipListener is not null-checked here, so it has to be set before
            // starting an image-only ad.
            skipListener.onPlaybackStarted();
        }

        if (!TextUtils.isEmpty(videoUrl)) {
            initPlayer();
        }

        setVisibility(View.VISIBLE);
        playing = true;
        // The countdown starts now for both kinds; for video onPrepared resets the clock once
        // playback really begins.
        startedAt = (int)(System.currentTimeMillis() / 1000L);

        // kickoff "skip countdown"
        post(countdownTask);

        return true;
    }

    /**
     * Replaces any existing player. Listeners are detached before release, and every callback also
     * checks mediaPlayer == mp, so the old instance cannot act on this view.
     */
    private void initPlayer() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        if (null != mediaPlayer) {
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        playing = false;
        mediaPlayer = new MediaPlayer();
        //绑定事件
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // A size reported by the stream triggers a new measure and layout pass.
                    requestLayout();
                }
            });
        }

        // With a live surface the player is attached and prepared now; otherwise surfaceCreated
        // does it later.
        if (null != surfaceHolder) {
            pendingPlay = false;
            try {
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (Exception e) {

            }

            if (!prepareVideo(mediaPlayer, videoUrl)) {
                handleFailure();
                return;
            }
        } else {
            pendingPlay = true;
        }

        requestLayout();
    }

    /**
     * Converts dp sizes to pixels, e.g. 16 dp at density 2.0 gives a 32 px text size. The view
     * stays GONE until showAd succeeds.
     */
    private void initViews() {
        removeAllViews();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        paddingX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        paddingY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        marginRight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        marginTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);

        skipBackground = new View(context);
        skipBackground.setBackgroundResource(R.drawable.ad_text_bg);
        addView(skipBackground);

        countdownText = new TextView(context);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        countdownText.setShadowLayer(2, 0, 0, 0x7f000000);
        addView(countdownText);

        setBackgroundColor(Color.TRANSPARENT);

        setVisibility(GONE);

        // initialize corner effects
        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = 8.0f;
        }
        clipPath = new Path();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private void initRects() {
        videoRect = new Rect();
        countdownTextRect = new Rect();
        skipRect = new Rect();
    }

    /**
     * Cancels the countdown and the timeout, tells the listener the ad failed, then frees the
     * player and image.
     */
    private void handleFailure() {
        if (null != mediaPlayer || null != imageView) {
            removeCallbacks(countdownTask);
            removeCallbacks(timeoutTask);
        }

        if (null != skipListener) {
            skipListener.onAdFailed();
        }

        release();
    }

    /**
     * Stops the ticking and frees the player; stop() throws if the player never reached a playable
     * state, and that is ignored. Clearing the URLs means a later resume has nothing to restart.
     */
    private void release() {
        removeCallbacks(countdownTask);

        if (null != mediaPlayer) {
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ise) {

            }
            mediaPlayer.release();
            mediaPlayer = null;
            videoUrl = null;
        }

        if (null != imageView) {
            imageView = null;
            imageUrl = null;
            hasImage = false;
        }
    }

    public void startAd() {
        start();
    }

    /**
     * Starts a new ad from zero, e.g. (30, 5) makes remainingSec 25 and clears both position
     * fields.
     */
    public void setTimings(int duration, int skipAfter) {
        durationSec = duration;
        skipAfterSec = skipAfter;
        remainingSec = durationSec - skipAfterSec;
        positionOffset = 0;
        resumePosition = 0;
    }

    /**
     * With afterCountdownOnly true this does nothing until the skip countdown has run out. With
     * afterCountdownOnly false it finishes unconditionally.
     */
    public void finishIfAllowed(boolean afterCountdownOnly) {
        if (afterCountdownOnly && !countdownFinished) {
            return;
        }

        if (null != skipListener) {
            skipListener.onAdFinished();
        }

        release();
    }

    public boolean start() {
        return showAd();
    }

    /**
     * Ends the ad only once the skip countdown has run out.
     */
    public void finish() {
        finishIfAllowed(true);
    }

    // Runnables

    private Runnable finishTask = new Runnable() {
        // Posted rather than called, so the listener and release run on a later handler pass,
        // outside the player's callback.
        @Override
        public void run() {
            if (null != skipListener) {
                skipListener.onAdFinished();
            }

            release();
        }
    };

    private int elapsedSec = 0;

    /**
     * Reschedules itself every 1000 ms and stops only through removeCallbacks or the finish
     * branch. Trace with skipAfterSec 5, durationSec 15, remainingSec 10: three seconds in, rec is
     * 2 and the badge shows the skip countdown; seven seconds in, rec is -2, countdownFinished is
     * set and remain = 10 - (7 - 5) = 8.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (playing && null != countdownText) {
                Context ctx = getContext();

                // playback position in millis
                int pos = (null != mediaPlayer ? mediaPlayer.getCurrentPosition() : 0) + positionOffset;

                int remain = durationSec - (pos / 1000);
                if (remain < 0) {

                }

                // seconds elapsed since the ad started
                elapsedSec = (int)(System.currentTimeMillis() / 1000L) - startedAt + (resumePosition / 1000);

                // The badge is shown only for a positive skip delay, and only when that delay is
                // within the duration or the ad has run more than one second past it.
                if (skipAfterSec > 0 && (skipAfterSec <= durationSec || elapsedSec > durationSec + 1)) {
                    int rec = skipAfterSec - elapsedSec;

                    countdownText.setVisibility(VISIBLE);
                    skipBackground.setVisibility(VISIBLE);

                    if (rec <= 0) {
                        countdownFinished = true;

                        remain = remainingSec - (elapsedSec - skipAfterSec);
                        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                        if (TextUtils.isEmpty(skipText)) {
                            if (null != mediaPlayer) {
                                // With a player the remaining time comes from the real duration,
                                // e.g. 30 - 12 = 18.
                                remain = durationSec - elapsedSec;
                            }
                            countdownText.setText(R.string.ad_remain_countdown_rec);
                        } else {
                            countdownText.setText(skipText);
                        }
                        // Only an image ad finishes on its own clock; video ends through
                        // onCompletion. Returning here skips the reschedule, so ticking stops.
                        if (remain <= 0 && null != imageView && null != skipListener) {
                            post(finishTask);
                            return;
                        }

                        if (null != skipListener) {
                            // The listener is called again on every tick after the countdown ends,
                            // not once.
                            skipListener.onCountdownFinished();
                        }
                    } else {
                        countdownText.setText(ctx.getString(R.string.ad_skip_countdown_rec, rec));
                    }
                }
            }

            postDelayed(this, 1000);
        }
    };

    /**
     * Reports the failure to the listener, then releases.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            handleFailure();
        }
    };

    /**
     * 处理点击
     */
    public void handleClick() {
        if (null != skipListener) {
            skipListener.onClicked();
        }
    }

    /**
     * Every child is clipped to the rounded rectangle built in onSizeChanged.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        canvas.clipPath(clipPath);
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * After pause has released the player, this builds a new one the same way initPlayer does;
     * onPrepared later seeks to resumePosition. For an image ad it only restarts the clock,
     * because resumePosition already holds the earlier shown time.
     */
    public void resume() {
        if (!TextUtils.isEmpty(videoUrl) && null == mediaPlayer) {
            playing = false;
            mediaPlayer = new MediaPlayer();
            //绑定事件
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        requestLayout();
                    }
                });
            }

            if (null != surfaceHolder) {
                pendingPlay = false;
                try {
                    mediaPlayer.setDisplay(surfaceHolder);
                } catch (IllegalStateException ise) {
                    // mediaPlayer is in illegal state
                }

                if (!prepareVideo(mediaPlayer, videoUrl)) {
                    handleFailure();
                }
            } else {
                pendingPlay = true;
            }
        } else if (!TextUtils.isEmpty(imageUrl) && null != imageView) {
            playing = true;
            startedAt = (int) (System.currentTimeMillis() / 1000L);
            post(countdownTask);
        }
    }

    /**
     * Records the position, then releases the player completely, so resume must build a new one.
     * For an image ad the shown seconds are added in millis, e.g. 4 s adds 4000.
     */
    public void pause() {
        removeCallbacks(countdownTask);
        removeCallbacks(timeoutTask);
        playing = false;
        if (null != mediaPlayer) {
            try {
                mediaPlayer.pause();
                resumePosition = mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException ise) {
            }

            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (null != imageView) {
            // add the time the image has been shown so far
            resumePosition += ((int) (System.currentTimeMillis() / 1000L) - startedAt) * 1000;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Callbacks from a player this view no longer holds are ignored.
        if (mediaPlayer == mp) {
            post(finishTask);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mediaPlayer == mp) {
            handleFailure();
        }

        return false;
    }

    /**
     * The image and video fill the whole view. The badge sits at the top-right, inset by the
     * margins, e.g. width 1360, marginRight 24 and skipWidth 128 give left 1208 and right 1336,
     * with the text centred inside it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        videoRect.left = 0;
        videoRect.top = 0;
        videoRect.right = width;
        videoRect.bottom = height;

        if (hasImage) {
            layoutView(imageView, videoRect);
        }

        if (hasVideo) {
            layoutView(surfaceView, videoRect);
        }

        skipRect.right = width - marginRight;
        skipRect.left = skipRect.right - skipWidth;
        skipRect.top = marginTop;
        skipRect.bottom = skipRect.top + skipHeight;
        layoutView(skipBackground, skipRect);

        countdownTextRect.left = skipRect.left + (skipWidth - countdownTextWidth) / 2;
        countdownTextRect.top = skipRect.top + (skipHeight - countdownTextHeight) / 2;
        countdownTextRect.right = countdownTextRect.left + countdownTextWidth;
        countdownTextRect.bottom = countdownTextRect.top + countdownTextHeight;
        layoutView(countdownText, countdownTextRect);
    }

    /**
     * Takes the size straight from the specs. The text is first measured unconstrained to find its
     * natural size, then fixed to it, and the badge adds padding on each side, e.g. 80x40 text
     * with 24/12 px padding gives 128x64.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        if (hasImage) {
            imageView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        if (hasVideo) {
            surfaceView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        }

        countdownText.measure(spec, spec);
        countdownTextWidth = countdownText.getMeasuredWidth();
        countdownTextHeight = countdownText.getMeasuredHeight();
        countdownText.measure(
                MeasureSpec.makeMeasureSpec(countdownTextWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(countdownTextHeight, MeasureSpec.EXACTLY));

        skipWidth = countdownTextWidth + paddingX * 2;
        skipHeight = countdownTextHeight + paddingY * 2;
        skipBackground.measure(
                MeasureSpec.makeMeasureSpec(skipWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(skipHeight, MeasureSpec.EXACTLY)
        );

        setMeasuredDimension(width, height);
    }

    /**
     * Cancels the timeout, restarts the clock and reads the real duration before starting. When
     * resuming, it seeks instead of reporting a start, so the listener hears onPlaybackStarted
     * once per ad.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer == mp) {
            // cancel timeout
            removeCallbacks(timeoutTask);

            startedAt = (int) (System.currentTimeMillis() / 1000L);

            playing = true;
            durationSec = mediaPlayer.getDuration() / 1000;
            mediaPlayer.start();

            if (resumePosition > 0) {
                mediaPlayer.seekTo(resumePosition);
            } else if (null != skipListener) {
                skipListener.onPlaybackStarted();
            }

            // kickoff "skip countdown"
            removeCallbacks(countdownTask);
            post(countdownTask);
        }
    }

    /**
     * Rebuilds the rounded clip from the top-left corner to the size minus the right and bottom
     * padding.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // rebuild the rounded clip area
        RectF area = new RectF();

        area.left = 0f;
        area.top = 0f;
        area.right = w - getPaddingRight();
        area.bottom = h - getPaddingBottom();

        clipPath.reset();
        clipPath.addRoundRect(area, cornerRadii, Path.Direction.CW);
    }

    /**
     * Null or empty URLs are ignored; hasImage gates measuring and laying out the image view.
     */
    public void setImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            hasImage = true;
            imageUrl = url;
        }
    }

    /**
     * Callbacks from AdView2 to its owner; RecommendAdView implements this.
     */
    interface SkipListener {
        void onPlaybackStarted();
        void onCountdownFinished();
        void onClicked();
        void onAdFinished();
        void onAdFailed();
    }

    public void setSkipListener(SkipListener listener) {
        skipListener = listener;
    }

    /**
     * When non-empty, replaces the standard text shown after the countdown.
     */
    public void setSkipString(String desc) {
        skipText = desc;
    }

    /**
     * Null or empty URLs are ignored; hasVideo gates measuring and laying out the surface view.
     */
    public void setVideoUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            hasVideo = true;
            videoUrl = url;
            hasVideo = true;
        }
    }

}
