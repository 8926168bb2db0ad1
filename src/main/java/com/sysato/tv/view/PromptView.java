/*
 * Shows a one-line prompt of a left text, an icon and a right text side by side, which pulses in
 * alpha while visible and fades before hiding. Making it visible shows the children and starts a
 * cycle: a dim animation, a 500 ms pause, a brighten animation and another pause. The cycle is
 * scheduled on a shared main-thread handler and repeats until the brighten step has ended more
 * than ten times, after which the view hides itself. Hiding stops the pulse and posts a fade,
 * whose end listener applies the requested visibility unless a later call asked to show again.
 * updateContent and layoutChildren cache the sizing, and onMeasure and onLayout apply it.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class PromptView extends ResizableViewGroup {
    /**
     * Static, so every instance posts to the same main-looper queue; each instance removes only
     * its own runnables.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private TextView leftText;
    private ImageView icon;
    private TextView rightText;

    private Animation dimAnim;
    private Animation brightenAnim;
    private Animation fadeOutAnim;

    private Rect leftRect;
    private Rect iconRect;
    private Rect rightRect;

    private int leftTextWidth;
    private int leftTextHeight;
    private int iconWidth;
    private int iconHeight;
    private int rightTextWidth;
    private int rightTextHeight;
    private int totalWidth;
    private int totalHeight;

    /**
     * Set true only at the end of the constructor. While it is false, measuring and layout also
     * handle the left text and the icon.
     */
    private boolean initialized;
    private int showCount;
    /**
     * Last visibility passed to setVisibility, read when the fade ends to decide whether to hide.
     */
    private int pendingVisibility = View.VISIBLE;

    public PromptView(Context context) {
        this(context, null);
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.prompt_view, this);
        leftText = (TextView) findViewById(R.id.text_left);
        icon = (ImageView) findViewById(R.id.icon);
        rightText = (TextView) findViewById(R.id.text_right);

        // All three animations keep their end alpha through setFillAfter, so the view stays dimmed
        // or bright between steps. The listener fields are already assigned at this point because
        // field initializers run before the constructor body.
        dimAnim = new AlphaAnimation(1.0f, 0.5f);
        dimAnim.setFillAfter(true);
        dimAnim.setDuration(1000);
        dimAnim.setAnimationListener(dimEndListener);

        brightenAnim = new AlphaAnimation(0.5f, 1.0f);
        brightenAnim.setFillAfter(true);
        brightenAnim.setDuration(1000);
        brightenAnim.setAnimationListener(brightenEndListener);

        fadeOutAnim = new AlphaAnimation(1.0f, 0.5f);
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setDuration(1000);
        fadeOutAnim.setAnimationListener(fadeOutListener);

        initialized = true;
    }

    /**
     * Caches child sizes for the onMeasure that follows. The right text is always measured, and
     * once initialized is true its size alone is the total. Otherwise the width is the sum of all
     * three, such as 100 + 40 + 200 = 340, and the height is the larger of the icon and right-text
     * heights.
     */
    @Override
    public void updateContent() {
        if (!initialized) {
            // measure left text
            leftText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
            leftTextWidth = leftText.getMeasuredWidth();
            leftTextHeight = leftText.getMeasuredHeight();

            // measure icon
            icon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
            iconWidth = icon.getMeasuredWidth();
            iconHeight = icon.getMeasuredHeight();
        }

        // measure right text
        rightText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(-1, MeasureSpec.UNSPECIFIED));
        rightTextWidth = rightText.getMeasuredWidth();
        rightTextHeight = rightText.getMeasuredHeight();

        totalWidth = initialized ? rightTextWidth : leftTextWidth + iconWidth + rightTextWidth;
        totalHeight = initialized ? rightTextHeight : Math.max(iconHeight, rightTextHeight);
    }

    @Override
    public void initViews(Context context) {
        // views come from the inflated layout, do nothing in this case
    }

    /**
     * Computes bounds into the rects that onLayout applies, centering each child vertically in
     * totalHeight. The right text starts at iconRect.right. initData must already have allocated
     * the rects.
     */
    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        if (!initialized) {
            // layout left text
            leftRect.left = 0;
            leftRect.right = leftRect.left + leftTextWidth;
            leftRect.top = (totalHeight - leftTextHeight) / 2;
            leftRect.bottom = leftRect.top + leftTextHeight;

            // layout icon
            iconRect.left = leftRect.right;
            iconRect.right = iconRect.left + iconWidth;
            iconRect.top = (totalHeight - iconHeight) / 2;
            iconRect.bottom = iconRect.top + iconHeight;
        }

        // layout right text
        rightRect.left = iconRect.right;
        rightRect.right = rightRect.left + rightTextWidth;
        rightRect.top = (totalHeight - rightTextHeight) / 2;
        rightRect.bottom = rightRect.top + rightTextHeight;

    }

    /**
     * Allocates the rects that layoutChildren writes into.
     */
    @Override
    public void initData() {
        leftRect = new Rect();
        iconRect = new Rect();
        rightRect = new Rect();
    }

    @Override
    public void bindData(Context context) {
        // this method does nothing in this class
    }

    @Override
    public void initChildViews() {
        // the child views are already looked up in the constructor
    }

    /**
     * Each step is a field so that removeCallbacks can cancel exactly the pending step of this
     * instance.
     */
    private Runnable startDimRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(dimAnim);
        }
    };

    private Runnable startBrightenRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(brightenAnim);
        }
    };

    private Runnable startFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(fadeOutAnim);
        }
    };

    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // A show request during the fade leaves pendingVisibility at VISIBLE, so the hide is
        // dropped. Otherwise the children go GONE and the stored value is applied through the base
        // implementation, skipping this class's override and its fade.
        public void onAnimationEnd(Animation animation) {
            if (pendingVisibility == View.VISIBLE) {
                return;
            }
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            PromptView.super.setVisibility(pendingVisibility);
        }
    };

    private Animation.AnimationListener dimEndListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // After dimming, clears any queued pulse step so only one chain runs, then brightens after
        // 500 ms.
        public void onAnimationEnd(Animation animation) {
            handler.removeCallbacks(startDimRunnable);
            handler.removeCallbacks(startBrightenRunnable);
            handler.postDelayed(startBrightenRunnable, 500);
        }
    };

    private Animation.AnimationListener brightenEndListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // Counts completed pulses. Completions 1 to 10 schedule another dim. The 11th hides the
        // view through the overriding setVisibility, so it fades out.
        public void onAnimationEnd(Animation animation) {
            showCount++;
            handler.removeCallbacks(startDimRunnable);
            handler.removeCallbacks(startBrightenRunnable);
            if (showCount <= 10) {
                handler.postDelayed(startDimRunnable, 500);
            } else {
                setVisibility(View.GONE);
            }
        }
    };

    /**
     * Resets the count and starts a dim at once, cancelling any queued step so two chains cannot
     * overlap.
     */
    public void restartPulse() {
        showCount = 0;
        handler.removeCallbacks(startDimRunnable);
        handler.removeCallbacks(startBrightenRunnable);
        handler.post(startDimRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Cancels the queued pulse steps so the shared handler stops scheduling animations for a
     * detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        handler.removeCallbacks(startDimRunnable);
        handler.removeCallbacks(startBrightenRunnable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!initialized) {
            // layout left text
            leftText.layout(leftRect.left, leftRect.top, leftRect.right, leftRect.bottom);

            // layout icon
            icon.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
        }

        // layout right text
        rightText.layout(rightRect.left, rightRect.top, rightRect.right, rightRect.bottom);
    }

    /**
     * Re-measures the children at exactly the sizes cached by updateContent, and reports the
     * cached totals as this view's size in place of whatever the base class set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!initialized) {
            // measure left text
            leftText.measure(MeasureSpec.makeMeasureSpec(leftTextWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(leftTextHeight, MeasureSpec.EXACTLY));

            // measure icon
            icon.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        }

        // measure right text
        rightText.measure(MeasureSpec.makeMeasureSpec(rightTextWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightTextHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(totalWidth, totalHeight);
    }

    /**
     * Showing applies at once: it cancels a pending fade, makes the children visible and restarts
     * the pulse. Hiding is deferred: it stops the pulse and posts the fade, which applies the
     * stored value when it ends. If the view is already not visible, the new value is also applied
     * immediately.
     */
    @Override
    public void setVisibility(int visibility) {
        pendingVisibility = visibility;

        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility);
            handler.removeCallbacks(startFadeOutRunnable);
            leftText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);

            restartPulse();
        } else {
            if (getVisibility() != View.VISIBLE) {
                super.setVisibility(visibility);
            }
            handler.removeCallbacks(startDimRunnable);
            handler.removeCallbacks(startBrightenRunnable);

            // fade out after a short delay
            handler.postDelayed(startFadeOutRunnable, 500);
        }
    }
}
