/*
 * Shows a vertical list of three text items for the hot, rate and latest filters, keeps a keyboard
 * selection index and reports clicked items to a listener. initViews inflates the three TextViews
 * with ids 0 to 2. initData allocates their rectangles. bindData sets the texts and the shared
 * click listener, and initChildViews adds the items as children. updateContent takes the row
 * height from one measured item, and layoutChildren stacks the rectangles that onMeasure and
 * onLayout apply. itemViews must exist before bindData, initChildViews, getCurrentView and
 * resetSelection, and itemRects must exist before layoutChildren and onLayout.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class FilterDefaultView extends ResizableViewGroup {
    /**
     * Holds three items once initViews runs, and each item's id equals its array index, which the
     * click listener reports.
     */
    public TextView[] itemViews;
    public int itemHeight;
    private OnItemSelectListener selectListener;
    private int padding;
    private Rect[] itemRects;
    private int contentWidth;
    private int totalWidth;
    private int totalHeight;
    /**
     * Keyboard index kept within 0..2 by KeyTop and KeyBottom; getCurrentView returns the item at
     * this index.
     */
    private int selectedIndex = 0;

    public FilterDefaultView(Context context) {
        super(context);
    }

    public FilterDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean KeyBottom() {
        // Increments first, then clamps back to 2 and returns false when past the last row, so the
        // key is not consumed; at 2 a press gives 3, is reset to 2 and returns false.
        selectedIndex++;
        if (selectedIndex > 2) {
            selectedIndex = 2;
            return false;
        }
        return true;
    }

    @Override
    public boolean KeyLeft() {
        // Horizontal keys are never handled by this list.
        return false;
    }

    @Override
    public boolean KeyRight() {
        return false;
    }

    @Override
    public boolean KeyTop() {
        // Mirror of KeyBottom: at 0 a press gives -1, which is reset to 0, and the method returns
        // false.
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = 0;
            return false;
        }
        return true;
    }

    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears all three items so that only the clicked one stays selected.
            for (int i = 0; i < 3; i++) {
                itemViews[i].setSelected(false);

            }
            v.setSelected(true);
            // Ids were set to the array index in initViews, so this is 0, 1 or 2.
            int index = v.getId();

            if (selectListener != null) {
                selectListener.onItemSelected(index);
            }
        }
    };

    @Override
    public void updateContent() {
        padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        if (itemViews != null) {
            // Row width is the view width minus padding on both sides; for example, width 400 and
            // padding 20 give 360.
            contentWidth = width - padding * 2;
            // Only the first item is measured, at the exact row width with unbounded height, and
            // its height is used for all three rows, so the total height is three rows.
            itemViews[0].measure(MeasureSpec.makeMeasureSpec(contentWidth,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));
            itemHeight = itemViews[0].getMeasuredHeight();
            totalWidth = contentWidth;
            totalHeight = itemHeight * 3;
        }
    }

    @Override
    public void initViews(Context context) {
        itemViews = new TextView[3];

        for (int i = 0; i < 3; i++) {
            // Inflated from the context field with no parent; the items become children only in
            // initChildViews.
            itemViews[i] = (TextView) LayoutInflater.from(this.context).inflate(
                    R.layout.filter_item, null);
            itemViews[i].setId(i);
        }
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // Rows share the left edge and width and stack from the top; with itemHeight 50 the tops
        // are 0, 50 and 100.
        for (int i = 0; i < 3; i++) {
            itemRects[i].left = padding;
            itemRects[i].right = itemRects[i].left + contentWidth;
            itemRects[i].top = itemHeight * i;
            itemRects[i].bottom = itemRects[i].top + itemHeight;

        }
    }

    @Override
    public void initData() {
        itemRects = new Rect[3];

        for (int i = 0; i < 3; i++) {
            itemRects[i] = new Rect();
        }

    }

    @Override
    public void bindData(Context contxt) {
        itemViews[0].setText(R.string.filter_hot);
        itemViews[1].setText(R.string.filter_rate);
        itemViews[2].setText(R.string.filter_latest);

        for (int i = 0; i < 3; i++) {
            itemViews[i].setOnClickListener(itemClickListener);
        }

    }

    @Override
    public void initChildViews() {
        for (int i = 0; i < 3; i++) {
            addView(this.itemViews[i]);
        }

    }

    @Override
    public View getCurrentView() {
        return itemViews[selectedIndex];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < 3; i++) {
            TextView view = itemViews[i];
            if (view != null) {
                // Places each item in the rectangle computed by layoutChildren.
                view.layout(itemRects[i].left, itemRects[i].top,
                        itemRects[i].right, itemRects[i].bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get the exact row size from updateContent. The view reports contentWidth by
        // three rows whatever specs it is given.
        for (int i = 0; i < 3; i++) {
            TextView view = itemViews[i];
            if (view != null) {
                view.measure(
                        MeasureSpec.makeMeasureSpec(contentWidth,
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight,
                                MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(totalWidth, totalHeight);
    }

    public void setOnFilterDefaultItemSelectListener(OnItemSelectListener l) {
        selectListener = l;
    }

    public interface OnItemSelectListener {
        public void onItemSelected(int index);
    }

    /**
     * Moves the keyboard index back to the first item and marks only that item selected, without
     * notifying the listener.
     */
    public void resetSelection() {
        selectedIndex = 0;
        itemViews[0].setSelected(true);
        itemViews[1].setSelected(false);
        itemViews[2].setSelected(false);
    }

}
