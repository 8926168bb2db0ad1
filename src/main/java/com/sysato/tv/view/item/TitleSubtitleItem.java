/*
 * Lays out one text row: a title with a subtitle under it on the left, and an extra text with a
 * square icon beside it on the right. updateContent sizes the four children from the screen width
 * against a 1342-pixel design, layoutChildren places them with vertical offsets that depend on
 * whether this is the first row, onMeasure measures each child exactly, and onLayout applies the
 * rectangles. setIsFirst changes the offsets and refreshes the layout.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.ResizableViewGroup;

/**
 * A title above a subtitle, with an extra text and an icon to their right.
 */
public class TitleSubtitleItem extends ResizableViewGroup{

    private TextView titleView;
    private TextView subtitleView;
    private TextView extraView;
    private ImageView iconView;

    private Rect iconRect;
    private Rect titleRect;
    private Rect subtitleRect;
    private Rect extraRect;

    private int titleWidth;
    private int titleHeight;
    private int subtitleWidth;
    private int subtitleHeight;
    private int extraWidth;
    private int extraHeight;
    private int iconWidth;
    private int iconHeight;

    private boolean isFirst;

    /**
     * At a 1342-wide screen the title is 155 by 24, the subtitle 155 by 16, the extra text 138 by
     * 24 and the icon 24 square; at 1920 wide the title width becomes 1920 * 155 / 1342 = 221.
     */
    @Override
    public void updateContent() {
        titleWidth = screenWidth * 155 / 1342;
        titleHeight = screenWidth * 24 / 1342;
        titleView.setTextSize(fitTextSize(titleView, titleHeight));

        subtitleWidth = titleWidth;
        subtitleHeight = screenWidth * 16 / 1342;
        subtitleView.setTextSize(fitTextSize(subtitleView, subtitleHeight));

        extraWidth = screenWidth * 138 / 1342;
        extraHeight = titleHeight;
        extraView.setTextSize(fitTextSize(extraView, titleHeight));

        iconWidth = titleHeight;
        iconHeight = titleHeight;
    }

    @Override
    public void initViews(Context context) {

    }

    public void setTexts(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        titleRect.left = 0;
        titleRect.right = titleRect.left + titleWidth;
        // The first row's title starts at the top; any other row starts 8 design units lower.
        titleRect.top = isFirst? 0 : screenWidth * 8 / 1342;
        titleRect.bottom = titleRect.top + titleHeight;

        subtitleRect.left = 0;
        subtitleRect.right = subtitleRect.left + subtitleWidth;
        subtitleRect.top = titleRect.bottom;
        subtitleRect.bottom = subtitleRect.top + subtitleHeight;

        extraRect.left = titleWidth;
        extraRect.right = extraRect.left + extraWidth;
        // The extra text sits 8 design units lower than the title in both cases, at 8 for the
        // first row and 16 otherwise.
        extraRect.top = isFirst? screenWidth * 8 / 1342 : screenWidth * 16 / 1342;
        extraRect.bottom = extraRect.top + extraHeight;

        // The icon sits 4 design units right of the extra text and matches its top and bottom.
        iconRect.left = extraRect.right + screenWidth * 4 / 1342;
        iconRect.right = iconRect.left + iconWidth;
        iconRect.top = extraRect.top;
        iconRect.bottom = extraRect.bottom;
    }

    @Override
    public void initData() {
        titleRect = new Rect();
        subtitleRect = new Rect();
        extraRect = new Rect();
        iconRect = new Rect();
    }

    @Override
    public void bindData(Context context) {

    }

    @Override
    public void initChildViews() {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutView(titleView, titleRect);
        layoutView(subtitleView, subtitleRect);
        layoutView(extraView, extraRect);
        layoutView(iconView, iconRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactlyChild(titleView, titleWidth, titleHeight);
        measureExactlyChild(subtitleView, subtitleWidth, subtitleHeight);
        measureExactlyChild(extraView, extraWidth, extraHeight);
        measureExactlyChild(iconView, iconWidth, iconHeight);
    }

    /**
     * Refreshes the layout so the changed offsets take effect.
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
        refreshLayout();
    }

    protected TitleSubtitleItem() {
        super(null);
    }
}
