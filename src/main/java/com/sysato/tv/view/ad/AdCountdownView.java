/*
 * Draws an ad overlay along the bottom of its bounds: a remaining-time text on the left and, on
 * the right, a skip area made of a background, a hint text and an icon. After start() shows the
 * countdown, countdownTask runs on the view's message queue once a second. Each run lowers the
 * shown time and unlocks skip once enough wall-clock time has passed since construction. The
 * setters only store values that the task and the measure and layout passes read later, so changes
 * take effect on the next tick or pass. Once skip is unlocked, a tap on the skip text or a D-pad
 * right press calls the listener given to setOnClickListener, with this view as the source.
 */
package com.sysato.tv.view.ad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class AdCountdownView extends ViewGroup {
    /**
     * Ad length in ms, used until setDuration is called; 20000 makes the first tick show 0:20.
     */
    private static final int DEFAULT_DURATION  = 20000;
    /**
     * Skip wait in ms, used until setSkipInterval is called; 10000 puts 10 in the initial hint
     * text.
     */
    private static final int DEFAULT_SKIP_INTERVAL = 10000;

    private TextView     countdownText;
    private TextView     skipText;
    private ImageView    skipIcon;
    private View.OnClickListener clickListener;
    private View                 skipBackground;

    private int         durationMs;
    /**
     * Milliseconds of countdown already shown; the task reads it before adding 1000, so the first
     * tick shows the full duration.
     */
    private int         baseTime;
    private int         countdownTextSize;
    private int         skipTextSize;
    private int         startMargin;
    private int         bottomMargin;
    /**
     * Band height and skip area width in px; both stay 0 until the first onMeasure fills them in.
     */
    private int         bannerHeight;
    private int         skipAreaWidth;
    private String      skipLabel;
    private int         skipPaddingH;
    private int         skipPaddingV;
    private int         skipIntervalMs;
    /**
     * Wall-clock seconds at construction, not at start(), so time spent before start() also counts
     * toward unlocking skip.
     */
    private int         startTimeSec;
    /**
     * Extra milliseconds added to the skip delay; only its whole seconds count on each tick.
     */
    private int         timeOffset;
    /**
     * Becomes true when skip unlocks and nothing here resets it; both the click path and the key
     * path check it.
     */
    private boolean     skipShown;
    /**
     * When positive, a separate unlock threshold in seconds that is checked before skipIntervalMs;
     * at 0 that branch is off.
     */
    private int         skipDelaySec;

    public AdCountdownView(Context context) {
        super(context);
        durationMs = DEFAULT_DURATION;

        // Sizes are given in dp and converted once to px for this display; the text sizes are then
        // applied as raw px.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        countdownTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        skipTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        startMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, dm);
        skipPaddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        skipPaddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        skipIntervalMs = DEFAULT_SKIP_INTERVAL;
        startTimeSec = (int)(System.currentTimeMillis() / 1000);
        skipShown = false;
        skipDelaySec = 0;
        initViews(context);
    }

    private void initViews(Context context) {
        // Children are added in drawing order, so the skip background is drawn under the skip text
        // and icon.
        removeAllViews();
        // 广告倒计时信息的视图
        countdownText = new TextView(context);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownTextSize);
        countdownText.setShadowLayer(2.f, 0.f, 0.f, 0x7f000000);
        // A 0:00 placeholder gives the first measure pass a real size; the text stays hidden until
        // start().
        countdownText.setText(context.getString(R.string.ad_countdown, 0, 0));
        countdownText.setVisibility(View.INVISIBLE);
        addView(countdownText);

        // 广告背景视图
        skipBackground = new View(context);
        skipBackground.setBackgroundResource(R.drawable.ad_text_bg);
        skipBackground.setVisibility(View.INVISIBLE);
        addView(skipBackground);

        // 广告跳过信息的视图
        skipText = new TextView(context);
        skipText.setGravity(Gravity.CENTER);
        skipText.setTextColor(Color.WHITE);
        skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, skipTextSize);
        skipText.setShadowLayer(2.f, 0.f, 0.f, 0x7f000000);
        // Starts at the smaller skip text size; unlocking later enlarges it to countdownTextSize.
        skipText.setText(context.getString(R.string.ad_skip_countdown, skipIntervalMs/1000));
        // Only once skip is unlocked and a listener is set. The listener gets this view as the
        // source, so a tap and D-pad right look the same to it.
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // skipText被点击也直接回调AdCountdownView的OnClickListener
                if (skipShown && clickListener != null)
                    clickListener.onClick(AdCountdownView.this);
            }
        });
        skipText.setVisibility(View.INVISIBLE);
        addView(skipText);

        // 广告跳过按钮
        skipIcon = new ImageView(context);
        skipIcon.setImageResource(R.drawable.ad_skip_icon);
        skipIcon.setVisibility(View.INVISIBLE);
        addView(skipIcon);
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (null != countdownText && null != skipText) {
                Context context = getContext();
                // Seconds since start(): the loop runs once a second.
                int elapsedTime = baseTime / 1000;
                baseTime += 1000;
                // Remaining seconds are durationMs/1000 minus the ticks already run, clamped at 0
                // and shown as minutes and seconds: with 20000 ms the ticks show 0:20, 0:19 … 0:00
                // and then stay there.
                int remainingTime = durationMs / 1000 - elapsedTime;
                if (remainingTime < 0) {
                    remainingTime = 0;
                }
                countdownText.setText(context.getString(R.string.ad_countdown,
                        remainingTime / 60, remainingTime % 60));
                if (!skipShown) {
                    // The skip delay is based on wall-clock time, not on the tick count, so a
                    // stalled queue does not hold back unlocking.
                    int networkDelayTime = (int) (System.currentTimeMillis() / 1000) - startTimeSec;
                    int systemDelayTime = timeOffset / 1000;
                    int delayTime = networkDelayTime + systemDelayTime;
                    // Needs strictly more than one second past skipDelaySec: a value of 5 unlocks
                    // at a delay of 7 s.
                    if (skipDelaySec > 0 && delayTime > skipDelaySec + 1) {
                        skipShown = true;
                        // Unlocking enlarges the text, and the next onMeasure widens skipAreaWidth
                        // to fit it.
                        skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownTextSize);
                        // A null or empty label falls back to the built-in skip string; the label
                        // is read only at the moment of unlocking.
                        if (TextUtils.isEmpty(skipLabel))
                            skipText.setText(R.string.ad_skip);
                        else
                            skipText.setText(skipLabel);
                        skipText.setVisibility(View.VISIBLE);
                        skipBackground.setVisibility(View.VISIBLE);
                        skipIcon.setVisibility(View.VISIBLE);
                    } else if (skipIntervalMs > 0 && (skipIntervalMs < durationMs || delayTime > skipIntervalMs / 1000 + 1)) {
                        // Remaining wait in seconds before skip unlocks. At zero or below, the hint
                        // switches to the skip label and the icon appears.
                        int skipRemainingTime = skipIntervalMs / 1000 - delayTime;
                        // Reached when the wait is shorter than the ad: with a 10000 ms wait and a
                        // 20000 ms ad the hint counts 10…1 and unlocks at a delay of 10 s. If the
                        // wait is at least the ad length, the hint stays hidden until the delay
                        // passes wait+1 and then unlocks at once (30000 ms: hidden to 31 s,
                        // unlocks at 32 s).
                        skipText.setVisibility(View.VISIBLE);
                        skipBackground.setVisibility(View.VISIBLE);
                        if (skipRemainingTime > 0) {
                            skipText.setText(context.getString(R.string.ad_skip_countdown, skipRemainingTime));
                        } else {
                            skipShown = true;
                            skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownTextSize);
                            if (TextUtils.isEmpty(skipLabel))
                                skipText.setText(R.string.ad_skip);
                            else
                                skipText.setText(skipLabel);
                            // The icon appears only on unlock; while waiting, only the hint and
                            // the background show.
                            skipIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The task reposts itself every time, so the loop keeps running after the countdown
            // reaches 0:00.
            postDelayed(this, 1000);
        }
    };

    private void startCountdown() {
        post(countdownTask);
    }

    /**
     * Each call posts another loop, and the loops share baseTime, so calling start twice would
     * drop the countdown by two seconds per second.
     */
    public void start() {
        countdownText.setVisibility(View.VISIBLE);
        startCountdown();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A D-pad right down event is always consumed, even before skip unlocks, so it does not
        // move focus; its up event and all other keys go to the default dispatch.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 这里处理右方向键事件，模拟点击外部AdCountdownView View，以实现跳过播放广告
                if (action == KeyEvent.ACTION_DOWN) {
                    if (skipShown && clickListener != null)
                        clickListener.onClick(AdCountdownView.this);
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (null != countdownText && null != skipText) {
            // Rows are centred in a band bannerHeight tall whose bottom sits bottomMargin above b:
            // with the band bottom at 1000, a bannerHeight of 40 and text 20 px tall, the text
            // spans 970 to 990.
            int offsetX = l + startMargin;
            int offsetY = b - bottomMargin;
            int imageWidth;
            int imageHeight;

            imageWidth = countdownText.getMeasuredWidth();
            imageHeight = countdownText.getMeasuredHeight();
            countdownText.layout(offsetX, offsetY - (bannerHeight + imageHeight) / 2,
                    offsetX + imageWidth, offsetY - (bannerHeight - imageHeight) / 2);

            // The skip area is placed only while its background shows; bottomMargin also serves as
            // the right margin.
            if (skipBackground.getVisibility() == View.VISIBLE) {
                // 所占图片区域范围
                offsetX = r - bottomMargin;
                imageWidth = skipText.getMeasuredWidth();
                imageHeight = skipText.getMeasuredHeight();
                if (skipShown) {
                    // Text and icon are centred together as one group: with a 200 px area, 100 px
                    // of text and a 32 px icon, the text starts 166 px left of the right margin.
                    offsetX = offsetX - (skipAreaWidth + imageWidth + countdownTextSize) / 2;
                    offsetY = offsetY - (bannerHeight + imageHeight) / 2;
                    skipText.layout(offsetX, offsetY, offsetX + imageWidth, offsetY + imageHeight);
                    offsetX = offsetX + imageWidth;
                    // The icon is a square of countdownTextSize px, centred vertically in the band
                    // on its own measure.
                    offsetY = b - bottomMargin - (bannerHeight + countdownTextSize) / 2;
                    skipIcon.layout(offsetX, offsetY,
                            offsetX + countdownTextSize, offsetY + countdownTextSize);
                } else {
                    offsetX = offsetX - (skipAreaWidth + imageWidth) / 2;
                    offsetY = offsetY - (bannerHeight + imageHeight) / 2;
                    skipText.layout(offsetX, offsetY, offsetX + imageWidth, offsetY + imageHeight);
                }
                // 按钮背景图片范围
                offsetX = r - bottomMargin - skipAreaWidth;
                // The background fills the whole skip area, across the full band height.
                offsetY = b - bottomMargin - bannerHeight;
                imageWidth = skipAreaWidth;
                imageHeight = bannerHeight;
                skipBackground.layout(offsetX, offsetY, offsetX + imageWidth, offsetY + imageHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view takes the sizes from the specs whatever their mode; only the two texts are
        // measured, at natural size, while the background and icon get their bounds directly in
        // onLayout.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (null != countdownText && null != skipText) {
            int wspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            countdownText.measure(wspec, hspec);
            skipText.measure(wspec, hspec);
            // Band sizes are set on the first pass from the text sizes plus padding: 100 px of
            // text with 48 px of padding on each side gives an area 196 px wide. Later passes only
            // widen the area when the text grows and never change the height.
            if (bannerHeight > 0 && skipAreaWidth > 0) {
                if (skipAreaWidth < skipText.getMeasuredWidth() + skipPaddingH * 2)
                    skipAreaWidth = skipText.getMeasuredWidth() + skipPaddingH * 2;
            } else {
                bannerHeight = Math.max(countdownText.getMeasuredHeight(), skipText.getMeasuredHeight() + skipPaddingV * 2);
                skipAreaWidth = skipText.getMeasuredWidth() + skipPaddingH * 2;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 设置广告播放时长
     * @param duration 广告播放时长
     */
    public void setDuration(int duration) {
        // Every tick reads this value, so a change mid-run shifts the remaining time at once.
        durationMs = duration;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored rather than passed on, so taps elsewhere on this view never reach
        // it; only the skip text and D-pad right call it, and only after skip unlocks.
        clickListener = l;
    }

    /**
     * 设置广告跳过时间
     * @param skipInterval 广告跳过时间
     */
    public void setSkipInterval(int skipInterval) {
        // Read on each tick until skip unlocks; 0 or less turns off the interval branch.
        this.skipIntervalMs = skipInterval;
    }

    /**
     * 设置广告跳过提示
     * @param label 广告跳过提示，可以为空字符串，为空字符串时则显示默认提示
     */
    public void setSkipString(String label) {
        // Read only when skip unlocks, so set it before then to have it shown.
        skipLabel = label;
    }
}
