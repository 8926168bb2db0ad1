/*
 * Shows a row of up to six recommendation items beneath a heading text. setData decides how many
 * items are visible and wires their click listener. updateContent derives item size, spacing and
 * total height from screenWidth against a 1920-wide design, and layoutChildren bottom-aligns the
 * items and places the title just above them. The selected item is a single index bounded by
 * count, moved by KeyLeft and KeyRight.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sysato.tv.models.api.SearchRecommendModel;
import com.sysato.tv.view.item.ExpandItemView;
import com.sysato.tvboy.R;

import java.util.List;

public class SearchRecommendView extends ResizableViewGroup {
    private static final int KEY_TOTAL_NUM = 6;
    private int bgPadding;
    private int count;
    private int itemHeight;
    private ExpandItemView[] items;
    private int itemSpacing;
    private int itemWidth;
    private OnClickListener itemclickListener;
    private Rect[] rects;
    private boolean selected;
    private int selectedIndex;
    private int startX;
    private TextView titleText;

    @Override
    public boolean KeyBottom() {
        return true;
    }

    @Override
    public boolean KeyTop() {
        return false;
    }

    public SearchRecommendView(Context context) {
        super(context);
        this.items = new ExpandItemView[KEY_TOTAL_NUM];
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            this.items[i] = new ExpandItemView(context);
            this.items[i].setType(3);
            this.bgPadding = this.items[i].getBgPadding();
            addView(this.items[i]);
        }
        this.rects = new Rect[KEY_TOTAL_NUM];
        for (int j = 0; j < KEY_TOTAL_NUM; j++) {
            this.rects[j] = new Rect();
        }
        this.titleText = new TextView(this.context);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenWidth * 35) / 1920));
        this.titleText.setTextColor(Color.WHITE);
        this.titleText.setText(getResources().getString(R.string.search_recommend));
        addView(this.titleText);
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
        // The title is measured first because the total height includes its measured height.
        measureUnspecified(this.titleText);
        this.itemWidth = ((screenWidth * 250) / 1920) + (this.bgPadding * 2);
        this.itemHeight = ((screenWidth * 370) / 1920) + (this.bgPadding * 2);
        this.width = screenWidth;
        // Width is set before the spacing uses it; at screenWidth 1920 with zero padding the five
        // gaps are each (1920-290-1500)/5 = 26.
        this.itemSpacing = ((this.width - ((screenWidth * 290) / 1920)) - ((screenWidth * 250 * KEY_TOTAL_NUM) / 1920)) / 5;
        this.itemSpacing -= this.bgPadding * 2;
        this.startX = ((screenWidth * 145) / 1920) - this.bgPadding;
        // Height stacks the item row, a 100-unit gap and the title; at 1920 with a 40-pixel title
        // and no padding that is 370+100+40 = 510.
        this.height = (this.itemHeight + ((screenWidth * 100) / 1920)) + this.titleText.getMeasuredHeight();
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            Rect rect = this.rects[i];
            this.rects[i].left = i == 0 ? this.startX : this.rects[i - 1].right + this.itemSpacing;
            rect.right = this.rects[i].left + this.itemWidth;
            // Items hang from the bottom edge, so with height 510 and itemHeight 370 each one
            // spans 140 to 510.
            this.rects[i].bottom = this.height;
            this.rects[i].top = this.rects[i].bottom - this.itemHeight;
            layoutView(this.items[i], this.rects[i]);
        }
        Rect titleRect = new Rect();
        titleRect.left = (screenWidth * 145) / 1920;
        titleRect.right = titleRect.left + this.titleText.getMeasuredWidth();
        // The title ends 20 scaled units above the first item, giving bottom 120 and top 80 for a
        // 40-pixel title, and is left-aligned at 145 independent of bgPadding.
        titleRect.bottom = this.rects[0].top - ((screenWidth * 20) / 1920);
        titleRect.top = titleRect.bottom - this.titleText.getMeasuredHeight();
        layoutView(this.titleText, titleRect);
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

    @Override
    public boolean KeyRight() {
        if (this.selectedIndex >= this.count - 1) {
            return false;
        }
        getCurrentView().setSelected(false);
        this.selectedIndex++;
        getCurrentView().setSelected(true);
        return true;
    }

    public void setIndex(int position) {
        int index = position;
        // Only moves the index, clamped to the last filled item; no item's selected state changes
        // until setSelected or a key move applies it.
        if (index >= this.count - 1) {
            index = Math.max(this.count - 1, 0);
        }
        this.selectedIndex = index;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
        // Only the item at selectedIndex is updated; the other items keep whatever selected state
        // they had.
        getCurrentView().setSelected(this.selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (ExpandItemView view : this.items) {
            view.measure(this.itemWidth, this.itemHeight);
        }
        // Re-measures the title with the sizes it already holds from updateContent.
        this.titleText.measure(this.titleText.getMeasuredWidth(), this.titleText.getMeasuredHeight());
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    public View getCurrentView() {
        return this.items[this.selectedIndex];
    }

    public void setData(List<SearchRecommendModel.SearchRecommendItem> datas) {
        // count is the list size capped at six. For example, four entries show items 0 to 3, hide
        // 4 and 5 with GONE, and make KeyRight stop at index 3.
        this.count = datas.size() >= KEY_TOTAL_NUM ? KEY_TOTAL_NUM : datas.size();
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            ExpandItemView view = this.items[i];
            SearchRecommendModel.SearchRecommendItem data;
            if (i < this.count) {
                data = datas.get(i);
                // A null entry still becomes a visible, clickable slot but keeps its previous tag,
                // cover and title.
                if (data != null) {
                    view.setTag(data);
                    view.setBgUrl(data.cover);
                    view.setTitle(data.title);
                }
                // The listener is read at this point, so setItemCLickListener must be called
                // before setData for it to reach the items.
                view.setOnClickListener(this.itemclickListener);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        refreshLayout();
    }

    public void setItemCLickListener(OnClickListener clickListener) {
        this.itemclickListener = clickListener;
    }
}
