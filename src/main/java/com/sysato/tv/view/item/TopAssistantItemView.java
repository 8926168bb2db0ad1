/*
 * Draws an assistant tile in one of two styles chosen by type. Style 0 puts a square icon, sized
 * from the tile height, above a title; style 1 keeps the icon's own size and uses a wider
 * background. updateContent computes the child sizes from the inherited width and height, and
 * onMeasure measures the children to those sizes. layoutChildren and onLayout then place the
 * children using rectangles that initData must create first. setSelected plays grow and shrink
 * animations and skips only the very first unselect.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;

public class TopAssistantItemView extends ResizableViewGroup {
    private int column;
    private int raw;
    private int padding;
    private boolean initCreate = true;
    private int type;
    private int bgWidth;
    private int bgHeight;
    private int titleHeight;
    private int titleWidth;
    private Rect bounds;
    private View backgroundView;
    private Rect iconBounds;
    private Rect titleBounds;
    private ImageView iconView;
    private TextView titleView;
    private int iconWidth;
    private int iconHeight;

    public TopAssistantItemView(Context context) {
        this(context, null);
    }

    public TopAssistantItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundView = new View(context);
        addView(backgroundView);

        iconView = new ImageView(context);
        addView(iconView);

        titleView = new TextView(context);
        addView(titleView);

        setBackgroundResource(R.drawable.launcher_item_select_bg);
        // The selection background's own padding, taken from its left inset, becomes the view
        // padding on all four sides.
        Rect rect = new Rect();
        getBackground().getPadding(rect);
        padding = rect.left;
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bounds are filled by layoutChildren, and the Rect fields are created in initData, so
        // both must happen before this runs.
        layoutView(backgroundView, bounds);
        layoutView(iconView, iconBounds);
        layoutView(titleView, titleBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the sizes computed by updateContent, then reports the inherited width and height
        // whatever the specs say.
        measureExactly(backgroundView, bgWidth, bgHeight);
        measureExactly(iconView, iconWidth, iconHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    public void initViews(Context context) {

    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        bounds.left = 0;
        bounds.right = bounds.left + bgWidth;
        bounds.top = 0;
        bounds.bottom = bounds.top + bgHeight;
        // Any type other than 0 or 1 leaves the icon and title bounds as they were.
        switch (type) {
            case 0:
                iconBounds.left = (bgWidth - iconWidth) / 2;
                iconBounds.right = iconBounds.left + iconWidth;
                // Centres the icon, the gap and the title vertically; for example, height 300,
                // icon 129, title 38 and a gap of 20 give a top of (300 - 129 - 38 - 20) / 2 = 56.
                iconBounds.top = (height - iconHeight - titleHeight - paddingXLarge) / 2;
                iconBounds.bottom = iconBounds.top + iconHeight;

                // Each child is centred on bgWidth independently, so icon and title share a centre
                // line.
                titleBounds.left = (bgWidth - titleWidth) / 2;
                titleBounds.right = titleBounds.left + titleWidth;
                titleBounds.top = iconBounds.bottom + paddingXLarge;
                titleBounds.bottom = titleBounds.top + titleHeight;
                break;
            case 1:
                iconBounds.left = (bgWidth - iconWidth) / 2;
                iconBounds.right = iconBounds.left + iconWidth;
                // Same vertical centring as type 0, but with the middle gap.
                iconBounds.top = (height - iconHeight - titleHeight - paddingMiddle) / 2;
                iconBounds.bottom = iconBounds.top + iconHeight;

                titleBounds.left = (bgWidth - titleWidth) / 2;
                titleBounds.right = titleBounds.left + titleWidth;
                titleBounds.top = iconBounds.bottom + paddingMiddle;
                titleBounds.bottom = titleBounds.top + titleHeight;
                break;
        }
    }

    @Override
    public void updateContent() {
        switch (type) {
            case 0:
                bgHeight = height;
                bgWidth = width;

                // The icon takes 43% of the tile height, truncated, so a 300-pixel tile gives 129.
                iconHeight = (int) (bgHeight * 0.43f);
                iconWidth = iconHeight;

                // This is 38 pixels at 1080 high; a 720-high screen gives 25.
                titleHeight = 38 * screenHeight / 1080;
                // The title is measured at a fixed height with free width, so titleWidth fits the
                // text.
                titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
                titleWidth = titleView.getMeasuredWidth();
                break;
            case 1:
                bgHeight = height;
                // In this style the background is one padding wider than the tile width.
                bgWidth = width + padding;

                // The icon is measured with no limits, so it keeps its own natural size.
                iconView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                iconWidth = iconView.getMeasuredWidth();
                iconHeight = iconView.getMeasuredHeight();

                titleHeight = 40 * screenHeight / 1080;
                titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
                titleWidth = titleView.getMeasuredWidth();
                break;
        }
    }

    @Override
    public void initData() {
        // Creates the rectangles that layoutChildren writes and onLayout reads; they are null
        // until this runs.
        bounds = new Rect();
        iconBounds = new Rect();
        titleBounds = new Rect();
    }

    @Override
    public void bindData(Context context) {

    }

    @Override
    public void initChildViews() {

    }

    public int getColumn() {
        return column;
    }

    public int getRaw() {
        return raw;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRaw(int raw) {
        this.raw = raw;
    }

    @Override
    public void setSelected(boolean selected) {
        switch (type) {
            case 0:
                if (selected) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.select_item);
                    animation.setFillAfter(true);
                    startAnimation(animation);
                } else if (!initCreate) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.unselect_item);
                    animation.setFillAfter(true);
                    startAnimation(animation);
                }
                initCreate = false;
                super.setSelected(selected);
                break;
            case 1:
                if (selected) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.select_item);
                    animation.setFillAfter(true);
                    startAnimation(animation);
                    // Only this style raises the tile above its siblings when it grows.
                    bringToFront();
                } else if (!initCreate) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.unselect_item);
                    animation.setFillAfter(true);
                    startAnimation(animation);
                }
                initCreate = false;
                super.setSelected(selected);
                break;
        }
    }
}
