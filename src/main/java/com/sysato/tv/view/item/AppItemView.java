/*
 * Lays out an app tile with a rounded icon centred at the top and a title below it, all sized from
 * the screen dimensions rather than the parent's measure specs. onMeasure measures each child and
 * also computes their bounds, so onLayout only applies the stored rectangles. A subtitle row is
 * included when hasSubtitle is set. setData fills in the icon and label, and setSelected plays
 * grow or shrink animations and swaps the background only when the selected state actually
 * changes.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sysato.tv.models.api.AppInfo;
import com.sysato.tv.view.RoundCornerImageView;
import com.sysato.tvboy.R;

public class AppItemView extends ViewGroup {
    public int height;
    public int width;
    private int iconWidth;
    private int iconHeight;
    private int titleWidth;
    private int titleHeight;
    private int subtitleWidth;
    private int subtitleHeight;
    private int padding;
    private RoundCornerImageView iconView;
    private boolean hasSubtitle = false;
    private TextView titleView;
    private TextView subtitleView;
    private Rect iconBounds;
    private Rect titleBounds;
    private Rect subtitleBounds;
    /**
     * Field initializers run after the ViewGroup constructor returns, so getResources() is
     * available here and these values are ready before initViews.
     */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private int screenHeight = getResources().getDisplayMetrics().heightPixels;

    public AppItemView(Context context) {
        super(context, null);
        initViews(context);
        initRects();
        computePadding();
    }

    private void initRects() {
        iconBounds = new Rect();
        titleBounds = new Rect();
        if (hasSubtitle) {
            subtitleBounds = new Rect();
        }
    }

    private void initViews(Context context) {
        // Inflates the title and subtitle views into this group; the icon is created in code and
        // added as one more child.
        LayoutInflater.from(context).inflate(R.layout.app_item_view, this);
        iconView = new RoundCornerImageView(context, 8);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
        addView(iconView);
        titleView = findViewById(R.id.app_item_title_view);
        subtitleView = findViewById(R.id.app_item_subtitle_view);
    }

    private void computePadding() {
        // This is 35 pixels at 1920 wide; at 1280 wide it is 1280 * 35 / 1920 = 23.
        padding = screenWidth * 35 / 1920;
    }

    private void measureIcon() {
        // The icon is square and scales with screen height: 120 at 1080 high, 80 at 720.
        iconWidth = 120 * screenHeight / 1080;
        iconHeight = iconWidth;
        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
    }

    private void measureTitle() {
        titleWidth = 180 * screenWidth / 1920;
        titleHeight = 40 * screenWidth / 1920;
        // Text is sized in raw pixels, 24 at 1920 wide, so it scales with the screen rather than
        // with the font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * screenWidth / 1920);
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void measureSubtitle() {
        if (hasSubtitle) {
            subtitleWidth = width;
            subtitleView.measure(MeasureSpec.makeMeasureSpec(subtitleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            subtitleHeight = subtitleView.getMeasuredHeight();
        }
    }

    private void layoutIcon() {
        iconBounds.top = padding;
        iconBounds.bottom = iconBounds.top + iconHeight;
        // Centres the icon horizontally in the tile width, which onMeasure sets before calling
        // this.
        iconBounds.left = (width - iconWidth) / 2;
        iconBounds.right = iconBounds.left + iconWidth;
    }

    private void layoutTitle() {
        // Half a padding separates icon and title; at 1920 x 1080 the title starts at 35 + 120 +
        // 17 = 172.
        titleBounds.top = iconBounds.bottom + padding / 2;
        titleBounds.bottom = titleBounds.top + titleHeight;
        // The title spans the whole tile because titleWidth and width use the same 180/1920 ratio.
        titleBounds.left = 0;
        titleBounds.right = titleBounds.left + titleWidth;
    }

    private void layoutSubtitle() {
        if (hasSubtitle) {
            subtitleBounds.top = titleBounds.bottom;
            subtitleBounds.bottom = subtitleBounds.top + subtitleHeight;
            subtitleBounds.left = 0;
            subtitleBounds.right = subtitleBounds.left + subtitleWidth;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        iconView.layout(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom);
        titleView.layout(titleBounds.left, titleBounds.top, titleBounds.right, titleBounds.bottom);
        if (hasSubtitle) {
            subtitleView.layout(subtitleBounds.left, subtitleBounds.top, subtitleBounds.right, subtitleBounds.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; width is 180 at 1920 wide, and the bounds computed below
        // depend on it, so the measure steps must come before the layout steps.
        width = 180 * screenWidth / 1920;
        measureIcon();
        measureTitle();
        measureSubtitle();
        layoutIcon();
        layoutTitle();
        layoutSubtitle();
        if (hasSubtitle) {
            height = iconHeight + titleHeight + subtitleHeight + padding * 2;
        } else {
            // At 1920 x 1080 this gives 120 + 40 + 2 * 35 = 230 pixels tall.
            height = iconHeight + titleHeight + padding * 2;
        }
        setMeasuredDimension(width, height);
    }

    public void setData(AppInfo data) {
        if (data.icon != null) {
            iconView.setImageDrawable(data.icon);
        }
        titleView.setText(data.label);
        if (hasSubtitle) {

        }
    }

    @Override
    public void setSelected(boolean selected) {
        titleView.setSelected(selected);
        // The state is compared before super.setSelected stores the new value, so setting the same
        // value again plays no animation.
        if (selected && !isSelected()) {
            clearAnimation();
            setBackgroundDrawable(getResources().getDrawable(R.drawable.download_item_selected_bg));
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.app_select_item);
            // fillAfter keeps the enlarged transform after the animation ends.
            animation.setFillAfter(true);
            startAnimation(animation);
        } else if (!selected && isSelected()) {
            clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.app_unselect_item);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The selected background is cleared only once the shrink animation finishes,
                    // so it stays visible while the tile shrinks.
                    setBackgroundResource(R.color.transparent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setFillAfter(true);
            startAnimation(animation);
        }
        super.setSelected(selected);
    }
}
