/*
 * Tracks one selected child index, starting at -1 for none, and moves it one step per left or
 * right key. Each move deselects all children, selects the new one and, if a horizontal scroll
 * view was attached, scrolls so that child's slot is fully visible. Up and down keys are never
 * consumed, so the caller can route them elsewhere. Scroll positions assume every child has the
 * width of the one being selected.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sysato.tv.view.KeyNavigable;
import com.sysato.tv.view.item.SpecialVideoItemView;
import com.sysato.tv.view.item.RelatedVideoItemView;

/**
 * Moves the selection among its children on left/right keys and keeps the
 * selected child visible in the attached horizontal scroll view.
 */
public class DirectionLinearLayout extends LinearLayout implements KeyNavigable {

    /**
     * -1 means no child is selected; removeAllViews resets to it, while deselecting the layout
     * keeps the last index.
     */
    private int currentIndex = -1;
    private HorizontalScrollView scrollView;

    public DirectionLinearLayout(Context context) {
        super(context);
    }

    public DirectionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getCurrentView() {
        return null;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void removeAllViews() {
        currentIndex = -1;
        super.removeAllViews();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int count = getChildCount();
        // Selecting the layout restarts at the first child. Deselecting clears every child's state
        // but keeps currentIndex, so getCurrentFocusView still returns the last selected child.
        if (count > 0 && selected) {
            currentIndex = 0;
            setChildSelected(currentIndex);

        } else {
            for (int i = 0; i < count; ++i) {
                View child = getChildAt(i);
                if (null != child) {
                    child.setSelected(false);
                }
            }
        }
    }

    public View getCurrentFocusView() {
        int childCount = getChildCount();
        return (0 <= currentIndex && childCount > 0) ? getChildAt(currentIndex) : null;
    }

    private void setChildSelected(int index) {
        int childCount = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        if (0 <= index && index < childCount) {
            View child = getChildAt(index);
            if (null != child) {
                for (int i = 0; i < childCount; ++i) {
                    getChildAt(i).setSelected(false);
                }

                child.setSelected(true);

                // scroll horizontal scroll view
                int itemWidth = 0;
                // The width comes from fields on the two known item types, and otherwise from the
                // child's measured width.
                if (child instanceof RelatedVideoItemView) {
                    RelatedVideoItemView itemView = (RelatedVideoItemView)child;
                    itemWidth = itemView.itemWidth;

                } else if (child instanceof SpecialVideoItemView) {
                    SpecialVideoItemView itemView = (SpecialVideoItemView)child;
                    itemWidth = itemView.totalWidth;

                } else {
                    itemWidth = child.getMeasuredWidth();
                }

                if (null != scrollView) {
                    int viewWidth = scrollView.getMeasuredWidth();
                    int scrollX = scrollView.getScrollX();
                    // Right edge of slot index, assuming equal widths. With itemWidth 200, padding
                    // 20 on both sides, viewWidth 600 and scrollX 0, index 3 gives 820, which
                    // exceeds 580, so the view scrolls to 820−600+20 = 240.
                    int viewRight = paddingLeft + (index + 1) * itemWidth;
                    if (viewRight > ((scrollX + viewWidth) - paddingRight)) {
                        scrollView.scrollTo(viewRight - viewWidth + paddingRight, 0);
                    }

                    // The left edge omits paddingLeft and is compared with the scrollX read before
                    // any scroll above; for example, returning to index 0 while scrollX is 240
                    // scrolls back to 0.
                    int left = index * itemWidth;
                    if (scrollX > left) {
                        scrollView.scrollTo(left, 0);
                    }
                }
            }
        }
    }

    public void setHorizontalScrollView(HorizontalScrollView scrollview) {
        scrollView = scrollview;
    }

    @Override
    public boolean KeyLeft() {
        int childCount = getChildCount();
        // Returns false, leaving the selection unchanged, when there are no children or the
        // selection is at the first child or unset, so the caller can move focus elsewhere.
        if (0 == childCount || 0 >= currentIndex) {
            return false;
        }

        --currentIndex;
        setChildSelected(currentIndex);
        return true;
    }

    @Override
    public boolean KeyTop() {
        return false;
    }

    @Override
    public boolean KeyRight() {
        int childCount = getChildCount();
        // Pre-decrementing turns the count into the last index. From -1 the first press selects
        // child 0, and with 3 children at index 2 it returns false.
        if (0 == childCount || --childCount <= currentIndex) {
            return false;
        }

        ++currentIndex;
        setChildSelected(currentIndex);
        return true;
    }

    @Override
    public boolean KeyBottom() {
        return false;
    }
}
