/*
 * An abstract container that caches its content measurement and draws a foreground drawable
 * through a ForegroundHelper. Each constructor reads screen metrics and the shared static
 * paddings, then calls the hooks initContext, initViews and setupChildren; the Bundle constructor
 * first calls onRestore. onMeasure calls the subclass's measureContent only while layoutCompleted
 * is false, and a change of height clears that flag. invalidateLayout also clears it, for this
 * view and for nested instances, and then requests a new pass. onLayout calls layoutContent and
 * fires a one-shot finish listener; draw, state, touch and size events are forwarded to the
 * helper.
 */
package com.bravovio.account.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.account.AccountResource;

abstract class BaseForegroundLayout extends ViewGroup {
    protected Context context;
    /**
     * Field initializers run after super(...) returns, so the overrides check this for null in
     * case the superclass constructor calls one of them first.
     */
    private final ForegroundHelper foregroundHelper = new ForegroundHelper(this);
    /**
     * True once measureContent has run for the current height; cleared by invalidateLayout or by a
     * new height in onMeasure.
     */
    protected boolean layoutCompleted = false;
    private boolean forceMeasure = false;

    /**
     * Static, so shared by every instance; filled once, keyed on paddingMiddle still being 0. If
     * that resource resolves to 0, all of them are reloaded on each construction.
     */
    protected static int paddingVerySmall;
    protected static int paddingSmall;
    protected static int paddingMiddle;
    protected static int paddingLittleLarge;
    protected static int paddingLarge;
    protected static int paddingXLarge;
    protected static int paddingXXLarge;
    protected static int paddingXXXLarge;
    /**
     * Static but overwritten by every constructor with the current resource values.
     */
    public static int actionBarHeight;
    public static int statusBarHeight;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int measuredWidth = 0;
    public int measuredHeight = 0;

    public BaseForegroundLayout(Context context) {
        super(context);
        loadHelperAttributes(context, null, 0);
        this.context = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both fields take the shorter screen side, e.g. 1080 on 1920x1080. The AttributeSet
        // constructor and onConfigurationChanged use the real width and height instead.
        screenWidth = screenHeight = Math.min(dm.heightPixels, dm.widthPixels);
        actionBarHeight = getResources().getDimensionPixelSize(AccountResource.DimenRes.app_action_bar_height);
        statusBarHeight = getStatusBarHeight();
        if (paddingMiddle == 0) {
            paddingVerySmall = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_very_small);
            paddingSmall = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_small);
            paddingMiddle = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_middle);
            paddingLittleLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_little_large);
            paddingLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_large);
            paddingXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_x_large);
            paddingXXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_xx_large);
            paddingXXXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_xxx_large);
        }
        // These hooks run inside the base constructor, before a subclass's own field initializers
        // and constructor body, so overrides must not rely on subclass fields.
        initContext(this.context);
        initViews();
        setupChildren();
    }

    public BaseForegroundLayout(Context context, Bundle savedInstanceState) {
        super(context);
        loadHelperAttributes(context, null, 0);
        this.context = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = screenHeight = Math.min(dm.heightPixels, dm.widthPixels);
        actionBarHeight = getResources().getDimensionPixelSize(AccountResource.DimenRes.app_action_bar_height);
        statusBarHeight = getStatusBarHeight();
        if (paddingMiddle == 0) {
            paddingVerySmall = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_very_small);
            paddingSmall = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_small);
            paddingMiddle = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_middle);
            paddingLittleLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_little_large);
            paddingLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_large);
            paddingXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_x_large);
            paddingXXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_xx_large);
            paddingXXXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_xxx_large);
        }
        // Runs before initContext and initViews so that restored state is available when the views
        // are built.
        onRestore(context, savedInstanceState);
        initContext(this.context);
        initViews();
        setupChildren();
    }

    public BaseForegroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadHelperAttributes(context, attrs, 0);
        this.context = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        actionBarHeight = getResources().getDimensionPixelSize(AccountResource.DimenRes.app_action_bar_height);
        statusBarHeight = getStatusBarHeight();
        if (paddingMiddle == 0) {
            paddingVerySmall = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_very_small);
            paddingSmall = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_small);
            paddingMiddle = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_middle);
            paddingLittleLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_little_large);
            paddingLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_large);
            paddingXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_x_large);
            paddingXXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_xx_large);
            paddingXXXLarge = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_xxx_large);
        }
        initContext(this.context);
        initViews();
        setupChildren();
    }

    public void initContext(Context context) {
    }

    public void onRestore(Context context, Bundle savedInstanceState) {
    }

    /**
     * A 0-sized UNSPECIFIED spec on both axes lets the child report whatever size it wants.
     */
    protected static void measureZero(View child) {
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    protected void measureExactly(View child, int width, int height) {
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected void layoutChild(View child, Rect bounds) {
        child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void loadHelperAttributes(Context context, AttributeSet attrs, int defStyle) {
        foregroundHelper.loadAttributes(context, attrs, defStyle);
    }

    public abstract void measureContent();

    public abstract void layoutContent(boolean changed, int l, int t, int r, int b);

    public abstract void setupChildren();

    /**
     * Recursion reaches only children that are themselves BaseForegroundLayout; a plain ViewGroup
     * in between stops it for the views below.
     */
    public void invalidateLayout() {
        this.layoutCompleted = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseForegroundLayout) {
                ((BaseForegroundLayout) child).invalidateLayout();
            }
        }
        requestLayout();
    }

    public void initViews() {
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (foregroundHelper != null) {
            foregroundHelper.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foregroundHelper != null) {
            foregroundHelper.refreshState();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; getIdentifier returns 0 when it is
        // absent, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundHelper != null) {
            foregroundHelper.jumpToCurrentState();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // After a rotation, the real width and height replace the squared values set by the first
        // two constructors, and the cached content measurement is discarded.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        invalidateLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (foregroundHelper != null) {
            // Only marks the foreground bounds dirty when this view's position or size changed.
            foregroundHelper.requestBoundsUpdate(changed);
        }

        // layoutContent is skipped only when the bounds are unchanged and no measureContent has
        // run since the last invalidation.
        if (changed || layoutCompleted) {
            layoutContent(changed, l, t, r, b);
        }
        // Fired after every layout pass, even one that skipped layoutContent, then cleared, so a
        // caller must register again for the next pass.
        if (finishLayoutListener != null) {
            finishLayoutListener.onFinishLayout();
            finishLayoutListener = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a height change resets the cache; a width change alone, e.g. 800 to 600 at the same
        // height, reuses the last measureContent result.
        int theMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (theMeasuredHeight != measuredHeight) {
            layoutCompleted = false;
        }
        measuredHeight = theMeasuredHeight;

        // forceMeasure makes measureContent run on every pass even when layoutCompleted is already
        // true.
        if (!layoutCompleted || forceMeasure) {
            measureContent();
            layoutCompleted = true;
        }
        // A hook that runs after content measurement and before the measured size is set.
        onBeforeMeasure();
        // ViewGroup inherits View.onMeasure, which only sets this view's own size from the specs,
        // so children must be measured in measureContent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onBeforeMeasure() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foregroundHelper != null) {
            foregroundHelper.onSizeChanged();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onTouchEvent(MotionEvent event) {
        if (foregroundHelper != null) {
            // Forwards the touch so the foreground's ripple starts at the press point; the event
            // is then handled normally.
            foregroundHelper.updateHotspot(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public Drawable getForeground() {
        return foregroundHelper.getForeground();
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (foregroundHelper != null) {
            foregroundHelper.setForeground(drawable);
        }
    }

    @Override
    public int getForegroundGravity() {
        // Reports FILL, the helper's own default, when the helper is not yet assigned.
        return foregroundHelper != null ? foregroundHelper.getGravity() : Gravity.FILL;
    }

    @Override
    public void setForegroundGravity(int gravity) {
        if (foregroundHelper != null) {
            foregroundHelper.setGravity(gravity);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Treating the foreground as this view's own drawable lets its invalidate and animation
        // callbacks redraw this view.
        return super.verifyDrawable(who) || (foregroundHelper != null && foregroundHelper.isForeground(who));
    }

    public interface OnFinishLayoutListener {
        void onFinishLayout();
    }

    private OnFinishLayoutListener finishLayoutListener;

    /**
     * A single slot: a new listener replaces any one still pending.
     */
    public void setOnFinishLayoutListener(OnFinishLayoutListener listener) {
        this.finishLayoutListener = listener;
    }
}
