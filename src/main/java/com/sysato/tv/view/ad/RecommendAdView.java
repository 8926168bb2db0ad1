/*
 * Full-screen overlay that dims the screen, centres an AdView2 on it and places two tip rows below
 * the ad's bottom-right corner. Sizes are fixed at construction from the display metrics, scaled
 * from a 1920x1080 reference, and onMeasure and onLayout use only those values. AdView2's events
 * are turned into visibility changes and forwarded to a RecommendListener, while the public
 * control methods pass straight through to the inner view. The overlay stays GONE until playback
 * is reported as started.
 */
package com.sysato.tv.view.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

/**
 * Full-screen overlay showing a recommend ad with tips below it.
 */
public class RecommendAdView extends ViewGroup implements AdView2.SkipListener {
    private Context context;
    private View anchorView;
    private AdView2 adView;
    private ImageView backgroundView;
    private View jumpTipView;
    private View skipTipView;

    private int screenWidth;
    private int screenHeight;
    private int adWidth;
    private int adHeight;
    private int adLeft;
    private int adTop;

    private int marginX;
    private int marginY;
    private int tipWidth;
    private int tipHeight;

    private Rect jumpTipRect;
    private Rect skipTipRect;

    private int tipTextSize;

    private RecommendListener listener;

    /**
     * Callbacks are invoked without null checks, so setListener must be called before startAd.
     */
    public interface RecommendListener {
        void onAdStarted();
        void onAdFinished();
        void onAdFailed();
        void onAdClicked();
    }

    public RecommendAdView(Context context, View anchorView) {
        super(context, null);
        this.context = context;
        this.anchorView = anchorView;
        initViews();
        initSizes();
        setVisibility(GONE);
    }

    private void layoutView(View view, Rect r) {
        view.layout(r.left, r.top, r.right, r.bottom);
    }

    private void initViews() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        tipTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);

        backgroundView = new ImageView(context);
        backgroundView.setBackgroundColor(getResources().getColor(R.color.half_black));

        // Registering this view routes all of AdView2's events through the SkipListener methods
        // below.
        adView = new AdView2(context);
        adView.setSkipListener(this);

        // 跳过广告提示
        jumpTipView = LayoutInflater.from(context).inflate(R.layout.ad_recommend_tips_layout, null, false);
        ((ImageView) jumpTipView.findViewById(R.id.tips_icon)).setBackgroundResource(R.drawable.ad_recommend_ok);
        TextView jumpTip = ((TextView) jumpTipView.findViewById(R.id.tips_behind));
        jumpTip.setGravity(Gravity.CENTER);
        jumpTip.setTextColor(Color.WHITE);
        jumpTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        jumpTip.setShadowLayer(2, 0, 0, 0x7f000000);
        jumpTip.setText(getResources().getString(R.string.ad_jump_rec));
        // INVISIBLE keeps each tip's measured size and layout space while hiding it.
        jumpTipView.setVisibility(INVISIBLE);

        // 跳过广告提示
        skipTipView = LayoutInflater.from(context).inflate(R.layout.ad_recommend_tips_layout, null, false);
        ((ImageView) skipTipView.findViewById(R.id.tips_icon)).setBackgroundResource(R.drawable.ad_recommend_back);
        TextView skipTip = ((TextView) skipTipView.findViewById(R.id.tips_behind));
        skipTip.setGravity(Gravity.CENTER);
        skipTip.setTextColor(Color.WHITE);
        skipTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        skipTip.setShadowLayer(2, 0, 0, 0x7f000000);
        skipTip.setText(getResources().getString(R.string.ad_skip_rec));
        skipTipView.setVisibility(INVISIBLE);

        // The backdrop is added first so it draws beneath the ad and the tips.
        addChildren();

        // Setting a click listener, even null, makes the overlay clickable, so touches on it are
        // consumed.
        setOnClickListener(null);
    }

    private void initSizes() {
        jumpTipRect = new Rect();
        skipTipRect = new Rect();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // On 1920x1080 this gives a 1360x765 ad at (280, 157); on 1280x720 it gives 906x510 at
        // (187, 105).
        adWidth = screenWidth * 1360 / 1920;
        adHeight = screenHeight * 765 / 1080;
        adLeft = (screenWidth - adWidth) / 2;
        adTop = (screenHeight - adHeight) / 2;

        // 22 and 30 px on a 1920x1080 screen, scaled proportionally elsewhere.
        marginX = screenWidth * 22 / 1920;
        marginY = screenHeight * 30 / 1080;
    }

    private void addChildren() {
        addView(backgroundView);
        addView(adView);
        addView(jumpTipView);
        addView(skipTipView);
    }

    @Override
    public void onCountdownFinished() {
        if (null != skipTipView) {
        }
    }

    public void setTimings(int duration, int skipAfter) {
        adView.setTimings(duration, skipAfter);
    }

    @Override
    public void onClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onPlaybackStarted() {
        // The caller is told first, and the overlay becomes visible only once playback has
        // started.
        listener.onAdStarted();
        setVisibility(VISIBLE);
    }

    @Override
    public void onAdFinished() {
        setVisibility(GONE);
        listener.onAdFinished();
    }

    @Override
    public void onAdFailed() {
        setVisibility(GONE);
        listener.onAdFailed();
    }

    public void startAd() {
        adView.startAd();
    }

    /**
     * Takes effect only after the skip countdown has run out.
     */
    public void finishAd() {
        adView.finish();
    }

    public void pauseAd() {
        adView.pause();
    }

    public void resumeAd() {
        adView.resume();
    }

    public void triggerClick() {
        adView.handleClick();
    }

    /**
     * True only while the overlay is VISIBLE.
     */
    public boolean isShowing() {
        return null != adView && View.VISIBLE == getVisibility();
    }

    /**
     * The jump tip is right-aligned marginX inside the ad's right edge and marginY below it, e.g.
     * right 1618 and top 952 on 1920x1080; the skip tip sits marginX to its left on the same row.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        backgroundView.layout(0, 0, screenWidth, screenHeight);
        adView.layout(adLeft, adTop, adLeft + adWidth, adTop + adHeight);

        jumpTipRect.right = adLeft + adWidth - marginX;
        jumpTipRect.left = jumpTipRect.right - jumpTipView.getMeasuredWidth();
        jumpTipRect.top = adTop + adHeight + marginY;
        jumpTipRect.bottom = jumpTipRect.top + jumpTipView.getMeasuredHeight();
        layoutView(jumpTipView, jumpTipRect);

        skipTipRect.right = jumpTipRect.left - marginX;
        skipTipRect.left = skipTipRect.right - tipWidth;
        skipTipRect.top = jumpTipRect.top;
        skipTipRect.bottom = jumpTipRect.bottom;
        layoutView(skipTipView, skipTipRect);

    }

    /**
     * Ignores the incoming specs and always takes the full screen size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        backgroundView.measure(
                MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY));

        adView.measure(
                MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY));

        // Measured unconstrained first to find its natural size, then fixed to that size.
        jumpTipView.measure(spec, spec);
        jumpTipView.measure(
                MeasureSpec.makeMeasureSpec(jumpTipView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(jumpTipView.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );

        skipTipView.measure(spec, spec);
        tipWidth = skipTipView.getMeasuredWidth();
        tipHeight = skipTipView.getMeasuredHeight();
        skipTipView.measure(
                MeasureSpec.makeMeasureSpec(tipWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tipHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(screenWidth, screenHeight);
    }

    public void setImageUrl(String url) {
        adView.setImageUrl(url);
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    public void setVideoUrl(String url) {
        adView.setVideoUrl(url);
    }
}
