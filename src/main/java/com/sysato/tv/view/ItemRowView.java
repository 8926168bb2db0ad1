/*
 * Lays out a fixed row of six poster items and tracks which one is selected. updateContent derives
 * item size, spacing and start offset from screenWidth scaled against a 1920-wide design.
 * layoutChildren turns these values into one rectangle per item, and onLayout places each item in
 * its rectangle, so updateContent must run before layout for the rectangles to be meaningful.
 * Selection is a single index bounded by count, moved by KeyLeft and KeyRight and applied by
 * setIndex and setSelected. A hidden loading view spans the row.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sysato.tv.view.item.PosterItemView;

import java.util.List;

public class ItemRowView extends ResizableViewGroup {
    private static final int KEY_TOTAL_NUM = 6;
    private int bgPadding;
    protected int count;
    private int itemHeight;
    protected PosterItemView[] items;
    private int itemSpacing;
    private int itemWidth;
    private LinearLayout loadingView;
    private Rect[] rects;
    protected boolean selected;
    protected int selectedIndex;
    private int startX;
    private int state = 2;

    @Override
    public boolean KeyBottom() {
        return true;
    }

    @Override
    public boolean KeyTop() {
        return false;
    }

    public ItemRowView(Context context) {
        super(context);
        createChildViews();
    }

    @Override
    public void initViews(Context context) {
    }

    @Override
    public void initChildViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindData(Context context) {
    }

    @Override
    public void updateContent() {
        // Each item adds bgPadding on both sides around its scaled poster size; at screenWidth
        // 1920 with zero padding an item is 250x370.
        this.itemWidth = ((screenWidth * 250) / 1920) + (this.bgPadding * 2);
        this.itemHeight = ((screenWidth * 370) / 1920) + (this.bgPadding * 2);
        // Spreads the five gaps between six items over what remains after 290 of side margin; with
        // width 1920 and zero padding that is (1920-290-1500)/5 = 26.
        this.itemSpacing = ((this.width - ((screenWidth * 290) / 1920)) - ((screenWidth * 250 * KEY_TOTAL_NUM) / 1920)) / 5;
        this.itemSpacing -= this.bgPadding * 2;
        this.startX = ((screenWidth * 145) / 1920) - this.bgPadding;
        this.width = screenWidth;
        this.height = this.itemHeight;
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // Each rectangle starts one gap after the previous one's right edge. At 1920 the left
        // edges run 145, 421, 697 and so on, and the last right edge is 1775, which leaves 145 on
        // the right as well.
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            this.rects[i].left = i == 0 ? this.startX : this.rects[i - 1].right + this.itemSpacing;
            this.rects[i].right = this.rects[i].left + this.itemWidth;
            this.rects[i].top = 0;
            this.rects[i].bottom = this.itemHeight;
        }
    }

    public void setIndex(int position) {
        int index = position;
        // Positions at or past the last item clamp to count-1, or to 0 when count is zero. For
        // example, count 4 and position 7 selects 3.
        if (index >= this.count - 1) {
            index = Math.max(this.count - 1, 0);
        }
        this.selected = true;
        // Returns early when the target is already the selected item, so repeated calls don't
        // toggle its state.
        if (this.selectedIndex == index && this.items[index].isSelected()) {
            return;
        }
        if (this.items[this.selectedIndex].isSelected()) {
            this.items[this.selectedIndex].setSelected(false);
        }
        if (!this.items[index].isSelected()) {
            this.items[index].setSelected(true);
        }
        this.selectedIndex = index;
    }

    @Override
    public View getCurrentView() {
        return this.items[this.selectedIndex];
    }

    public void setData(List data) {
    }

    public void createChildViews() {
        this.items = new PosterItemView[KEY_TOTAL_NUM];
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            this.items[i] = new PosterItemView(this.context);
            this.items[i].setType(3);
            this.bgPadding = this.items[i].getBgPadding();
            addView(this.items[i]);
        }
        this.rects = new Rect[KEY_TOTAL_NUM];
        for (int j = 0; j < KEY_TOTAL_NUM; j++) {
            this.rects[j] = new Rect();
        }
        this.loadingView = new LinearLayout(this.context);
        this.loadingView.setOrientation(LinearLayout.VERTICAL);
        this.loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.loadingView.setVisibility(View.GONE);
        addView(this.loadingView);
    }

    public void reset() {
        hideItems();
        this.state = 2;
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
        // Clamps the index into 0..count-1, checking the upper bound first so that a count of zero
        // ends at 0 rather than -1.
        if (this.selectedIndex >= this.count - 1) {
            this.selectedIndex = this.count - 1;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        // Clears every other item so that at most one poster shows as selected.
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            if (i != this.selectedIndex && this.items[i].isSelected()) {
                this.items[i].setSelected(false);
            }
        }
        if (this.selected != getCurrentView().isSelected()) {
            getCurrentView().setSelected(this.selected);
        }
        // Losing selection rewinds to the first item, so the next focus starts at the left.
        if (!this.selected) {
            this.selectedIndex = 0;
        }
    }

    public int getState() {
        return this.state;
    }

    public int getViewHeight() {
        return this.itemHeight;
    }

    public void hideItems() {
        // Acts on all six slots regardless of count; INVISIBLE items keep their layout slots.
        for (PosterItemView view : this.items) {
            view.setTag(null);
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            layoutView(this.items[i], this.rects[i]);
        }
        this.loadingView.layout(0, 0, this.width, this.itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (PosterItemView view : this.items) {
            // Items get the sizes from updateContent, and the row's measured height is one item
            // tall whatever specs arrive.
            view.measure(this.itemWidth, this.itemHeight);
        }
        this.loadingView.measure(this.width, this.itemHeight);
        setMeasuredDimension(this.width, this.itemHeight);
    }

    @Override
    public boolean KeyRight() {
        // Stops at the last filled item rather than at the sixth slot, returning false when no
        // move happens.
        if (this.selectedIndex >= this.count - 1) {
            return false;
        }
        getCurrentView().setSelected(false);
        this.selectedIndex++;
        getCurrentView().setSelected(true);
        return true;
    }

    @Override
    public boolean KeyLeft() {
        if (this.selectedIndex <= 0) {
            return false;
        }
        getCurrentView().setSelected(false);
        this.selectedIndex--;
        getCurrentView().setSelected(true);
        return true;
    }
}
