/*
 * Shows a full-height panel at the left edge, split into a type column (background, icon, type
 * list) and a channel list to its right, sized as fractions of the screen based on a 1920 x 1080
 * design. The constructor builds the children, computes widths from display metrics and allocates
 * rects. onMeasure then finds the icon's height, which the type list height and onLayout depend
 * on. show and hide slide the whole panel in from, or out to, the left, and a main-thread handler
 * hides it 5 seconds after the last scheduleHide call. dispatchKeyEvent moves focus between the
 * two lists on D-pad left, right and enter.
 */
package com.sysato.tv.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.tvboy.R;

/**
 * Side panel with an icon and a type list on the left and a channel list on the right.
 */
public class DoubleRecycleView extends ViewGroup {

    public RecyclerView typeList;
    public RecyclerView channelList;

    /**
     * Delay before the automatic hide and the length of each slide, both in milliseconds.
     */
    private static int hideDelayMs = 5000;
    private static int animationDurationMs = 300;

    private int iconHeight;
    private int backgroundWidth;
    private int backgroundHeight;
    private int typeWidth;
    private int typeListHeight;
    private int channelWidth;
    private int channelHeight;
    private int totalWidth;
    private int totalHeight;
    private int iconTopMargin;

    private View typeBackground;
    private View iconView;

    private Rect backgroundRect;
    private Rect iconRect;
    private Rect channelRect;
    private Rect typeListRect;

    /**
     * The type row that held focus when focus moved to the channel list; D-pad left gives focus
     * back to it.
     */
    private View focusedTypeView;
    private boolean channelFocused;
    private AnimatorSet slideAnimator;

    /**
     * Set when a slide starts, not when it ends, so show and hide respond at once even
     * mid-animation.
     */
    private boolean shown = false;

    private int screenWidth;
    private int screenHeight;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Context context;

    public DoubleRecycleView(Context context) {
        this(context, null);
    }

    public DoubleRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        createChildViews();

        computeSizes();

        createRects();

        // Starts GONE and unfocusable; show makes it visible.
        setFocusable(false);
        setVisibility(GONE);
    }

    private void layoutView(View child, Rect r) {
        child.layout(r.left, r.top, r.right, r.bottom);
    }

    private void createChildViews() {
        typeBackground = new ImageView(context);
        typeBackground.setBackgroundResource(R.drawable.live_type_bg);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so no layout params are generated for it; onMeasure sizes it
        // explicitly.
        iconView = inflater.inflate(R.layout.live_icon_view, null, false);
        typeList = new RecyclerView(context);
        channelList = new RecyclerView(context);
        channelList.setBackgroundColor(getResources().getColor(R.color.half_black));

        // The containers are made non-focusable; dispatchKeyEvent moves focus between them with
        // requestFocus.
        typeBackground.setFocusable(false);
        iconView.setFocusable(false);
        typeList.setFocusable(false);
        channelList.setFocusable(false);

        addView(typeBackground);
        addView(iconView);
        addView(typeList);
        addView(channelList);
    }

    private void computeSizes() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Widths scale from a 1920 px design: on a 1280 px screen the type column is 1280 * 350 /
        // 1920 = 233 px after integer division, and the channel list is 340 px.
        typeWidth = screenWidth * 350 / 1920;
        channelWidth = screenWidth * 510 / 1920;
        channelHeight = screenHeight;
        totalWidth = (typeWidth + channelWidth);
        totalHeight = screenHeight;
        backgroundWidth = typeWidth;
        backgroundHeight = screenHeight;
        // The top margin scales from 40 px at 1080, e.g. 26 px on a 720 px high screen.
        iconTopMargin = screenHeight * 40 / 1080;
    }

    private void createRects() {
        backgroundRect = new Rect();
        iconRect = new Rect();
        typeListRect = new Rect();
        channelRect = new Rect();
    }

    private void slideIn() {
        // Ending the running slide jumps it to its end values, so the new slide starts from a
        // settled state.
        if (slideAnimator != null) {
            slideAnimator.end();
        }
        AnimatorSet set = new AnimatorSet();
        // Slides in from one full panel width to the left while fading in and rising to
        // translationZ 15.
        ObjectAnimator xtran = ObjectAnimator.ofFloat(this, "translationX", -totalWidth, 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "Alpha", 0, 1.0F);
        ObjectAnimator ztran = ObjectAnimator.ofFloat(this, "translationZ", 0f, 15);
        set.playTogether(xtran, alphaAnim, ztran);
        set.setDuration(animationDurationMs);
        slideAnimator = set;
        slideAnimator.start();
        shown = true;
    }

    private void slideOut() {
        if (slideAnimator != null) {
            slideAnimator.end();
        }
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator xtran = ObjectAnimator.ofFloat(this, "translationX", 0, -totalWidth);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "Alpha", 1, 0);
        ObjectAnimator ztran = ObjectAnimator.ofFloat(this, "translationZ", 15, 0f);
        set.playTogether(xtran, alphaAnim, ztran);
        set.setDuration(animationDurationMs);
        slideAnimator = set;
        slideAnimator.start();
        // The view stays VISIBLE after sliding out; it is only moved off screen and made
        // transparent.
        shown = false;
    }

    public void scheduleHide() {
        // Each call restarts the 5-second countdown, so calling it on user input keeps the panel
        // open.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelayMs);
    }

    public boolean isPanelShown() {
        return shown;
    }

    public void show() {
        if (!shown) {
            // The auto-hide countdown starts when the panel is shown, before the slide-in begins.
            scheduleHide();
            setVisibility(VISIBLE);
            slideIn();
        }
    }

    public void hide() {
        if (isPanelShown()) {
            slideOut();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Left is always consumed; when the channel list has focus it restores the type
                // row's background and gives focus back to that row.
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (channelFocused && focusedTypeView != null) {
                        // restore view selected effect
                        channelFocused = false;
                        focusedTypeView.setBackgroundResource(R.drawable.live_item_type_bg);

                        // return focus back to type list
                        focusedTypeView.requestFocus();
                    }
                    return true;
                }
                // Right breaks out to the shared focus-move code below the switch.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    // Enter is passed on only while the channel list has focus; otherwise, like
                    // Right, it moves focus into the channel list.
                    if (channelFocused) {
                        super.dispatchKeyEvent(event);
                    }
                    break;
                }
                default:
                    return super.dispatchKeyEvent(event);
            }
            // move focus from the type list to the channel list
            if (!channelFocused && channelList != null && typeList != null) {
                // The focused type row is remembered and given a different background to mark
                // which type is open.
                focusedTypeView = typeList.getFocusedChild();
                if (focusedTypeView != null) {
                    channelFocused = true;
                    focusedTypeView.setBackgroundResource(R.drawable.live_type_un_select_bg);
                }
                // Focus moves to the channel list even when no focused type row was found.
                channelList.requestFocus();
            }
            return true;
        } else {
            // Non-down events always get the default handling, so key-up events for Left and Right
            // are not consumed here.
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        backgroundRect.left = 0;
        backgroundRect.top = 0;
        backgroundRect.right = backgroundRect.left + backgroundWidth;
        backgroundRect.bottom = backgroundRect.top + backgroundHeight;
        layoutView(typeBackground, backgroundRect);

        iconRect.left = 0;
        // The icon sits iconTopMargin below the top, spans the type column's width and uses the
        // height found in onMeasure.
        iconRect.top = iconTopMargin;
        iconRect.right = iconRect.left + typeWidth;
        iconRect.bottom = iconRect.top + iconHeight;
        layoutView(iconView, iconRect);

        typeListRect.left = 0;
        typeListRect.top = iconRect.bottom;
        typeListRect.right = typeListRect.left + typeWidth;
        // The bottom is iconBottom + typeListHeight. For screen 1080, margin 40 and
        // icon 200: top 240, bottom 240 + 840 = 1080.
        typeListRect.bottom = typeListRect.top + typeListHeight;
        layoutView(typeList, typeListRect);

        // The channel list starts at the type column's right edge and spans the full height.
        channelRect.left = typeListRect.right;
        channelRect.top = 0;
        channelRect.right = channelRect.left + channelWidth;
        channelRect.bottom = channelRect.top + channelHeight;
        layoutView(channelList, channelRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量图标自适应大小
        iconView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Keeps the icon's natural height from the unspecified measure, then measures it again at
        // exactly the column width.
        iconHeight = iconView.getMeasuredHeight();
        iconView.measure(MeasureSpec.makeMeasureSpec(typeWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        typeBackground.measure(MeasureSpec.makeMeasureSpec(typeWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        // The type list fills the height left below the icon and its top margin.
        typeListHeight = screenHeight - iconTopMargin - iconHeight;
        typeList.measure(MeasureSpec.makeMeasureSpec(typeWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(typeListHeight, MeasureSpec.EXACTLY));
        channelList.measure(MeasureSpec.makeMeasureSpec(channelWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(channelHeight, MeasureSpec.EXACTLY));

        // The panel is as wide as both columns and as tall as the screen, whatever specs the
        // parent passes.
        setMeasuredDimension(totalWidth, totalHeight);
    }
}
