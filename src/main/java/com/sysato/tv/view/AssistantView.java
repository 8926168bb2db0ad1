/*
 * Lays out three children by hand under the ResizableViewGroup lifecycle. updateContent derives
 * the text sizes and widths from the bar height, and layoutChildren fills the three Rects from
 * those values. onMeasure and onLayout then apply the sizes and Rects to the children. setInfo
 * replaces both texts and calls refreshLayout so the sizes are worked out again.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sysato.tvboy.R;

/**
 * Assistant suggestion chip at the right of the launcher's top bar: a title over a subtitle on a
 * rounded background that shows only while selected. The height comes from the bar; the width
 * follows the longer text, and with no text the chip takes no room.
 */
public class AssistantView extends ResizableViewGroup {
    private View background;
    private TextView titleView;
    private TextView subtitleView;
    private Rect bgRect, titleRect, subtitleRect;
    /**
     * Set in updateContent and read by layoutChildren and onMeasure; measuredWidth is this view's
     * own width, not a child's.
     */
    private int titleWidth, titleHeight, subtitleWidth, subtitleHeight, measuredWidth;

    public AssistantView(Context context) {
        super(context);
    }

    public void setInfo(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        refreshLayout();
    }

    @Override
    public void initViews(Context context) {
        background = new View(context);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
    }

    @Override
    public void initChildViews() {
        addView(background);
        addView(titleView);
        addView(subtitleView);
    }

    @Override
    public void initData() {
        bgRect = new Rect();
        titleRect = new Rect();
        subtitleRect = new Rect();
        // Same look as a selected LauncherTopItem.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.launcher_top_item_bg_color));
        // The corner radius scales with screenHeight, 35 px on a 1080 px screen, plus one and a
        // half times paddingXLarge.
        bg.setCornerRadius(screenHeight * 35 / 1080 + paddingXLarge * 3 / 2);
        bg.setStroke((int) getResources().getDimension(R.dimen.launcher_top_item_stroke),
                getResources().getColor(R.color.launcher_top_item_stroke_color));
        background.setBackgroundDrawable(bg);
        // Starts hidden; setSelected is the only place that shows it.
        background.setVisibility(View.INVISIBLE);
        for (TextView t : new TextView[]{titleView, subtitleView}) {
            t.setSingleLine(true);
            t.setIncludeFontPadding(false);
            t.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void bindData(Context context) {
    }

    @Override
    public void updateContent() {
        // The title takes 2/5 of the bar height and the subtitle 3/10, the rest is spacing.
        titleHeight = height * 2 / 5;
        subtitleHeight = height * 3 / 10;
        // Text size is 4/5 of each line's height so the single line fits its slot. With a height
        // of 100 the title gets 40 px and size 32, and the subtitle gets 30 px and size 24.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 4 / 5);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleHeight * 4 / 5);
        // Measures the texts without limits to get their natural widths, which set the chip's
        // width.
        measureUnspecified(titleView);
        measureUnspecified(subtitleView);
        titleWidth = titleView.getMeasuredWidth();
        subtitleWidth = subtitleView.getMeasuredWidth();
        boolean empty = TextUtils.isEmpty(titleView.getText()) && TextUtils.isEmpty(subtitleView.getText());
        // With both texts empty the width is 0, so the chip takes no room. Otherwise it is the
        // longer text plus paddingXLarge on each side: widths 180 and 240 with padding 20 give
        // 280.
        measuredWidth = empty ? 0 : Math.max(titleWidth, subtitleWidth) + paddingXLarge * 2;
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // The leftover height is split into three equal gaps: above the title, between the lines
        // and below the subtitle. With a height of 100: (100 - 40 - 30) / 3 = 10, so the title
        // spans 10..50 and the subtitle 60..90.
        int gap = (height - titleHeight - subtitleHeight) / 3;
        bgRect.set(0, 0, measuredWidth, height);
        // Each text is centred horizontally within the chip's width.
        titleRect.left = (measuredWidth - titleWidth) / 2;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = gap;
        titleRect.bottom = titleRect.top + titleHeight;
        subtitleRect.left = (measuredWidth - subtitleWidth) / 2;
        subtitleRect.right = subtitleRect.left + subtitleWidth;
        subtitleRect.top = titleRect.bottom + gap;
        subtitleRect.bottom = subtitleRect.top + subtitleHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactly(background, measuredWidth, height);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(subtitleView, subtitleWidth, subtitleHeight);
        // Set last, so this size replaces whatever the super call measured.
        setMeasuredDimension(measuredWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutView(background, bgRect);
        layoutView(titleView, titleRect);
        layoutView(subtitleView, subtitleRect);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // INVISIBLE rather than GONE, so selecting the chip never changes the layout.
        background.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
