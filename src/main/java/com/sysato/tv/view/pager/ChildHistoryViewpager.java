/*
 * Paged history view that looks up its pages with findViewById(getCurrentItem()), so each page's
 * view id must equal its page index. Arrow keys go first to the current page when it is a
 * ResizableViewGroup. Left and right change page only when that page leaves the key unhandled and
 * a neighbouring page exists, and a ChildEpisodeGrid target has its selection set before
 * arrowScroll moves. getCurrentView and performClick reach into a ChildEpisodeGrid page for its
 * current item, and setSelected marks only the current page as selected.
 */
package com.sysato.tv.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.sysato.tv.view.KeyNavigable;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.item.ChildEpisodeGrid;

public class ChildHistoryViewpager extends ViewPager implements KeyNavigable {
    public ChildHistoryViewpager(Context context) {
        super(context);
    }

    public ChildHistoryViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean KeyBottom() {
        View horizontalPager = findViewById(getCurrentItem());
        if (horizontalPager instanceof ResizableViewGroup) {
            return ((ResizableViewGroup) horizontalPager).KeyBottom();
        }
        // With no matching page, or a page of another type, the key stays unhandled.
        return false;
    }

    @Override
    public boolean KeyLeft() {
        int count = getAdapter().getCount();
        int currentPosition = getCurrentItem();
        // Paging left needs a page before the current one, so at position 0 the key stays with the
        // page.
        boolean scroll = currentPosition < count && currentPosition > 0;
        boolean success = false;
        boolean handled = false;
        View horizontalPager = findViewById(currentPosition);
        if (horizontalPager instanceof ResizableViewGroup) {
            // When the current page isn't a ResizableViewGroup, paging is skipped and false is
            // returned even if a neighbour exists.
            handled = ((ResizableViewGroup) horizontalPager).KeyLeft();
            if (!handled && scroll) {
                pageLeft(isSelected());
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean KeyRight() {
        int count = getAdapter().getCount();
        int currentPosition = getCurrentItem();
        // With 5 pages, position 3 can page right because 4 < 5, but position 4 cannot.
        boolean scroll = currentPosition + 1 < count;
        boolean success = false;
        boolean handled = false;
        View horizontalPager = findViewById(currentPosition);
        if (horizontalPager instanceof ResizableViewGroup) {
            handled = ((ResizableViewGroup) horizontalPager).KeyRight();
            if (!handled && scroll) {
                pageRight(isSelected());
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean KeyTop() {
        View horizontalPager = findViewById(getCurrentItem());
        if (horizontalPager instanceof ResizableViewGroup) {
            return ((ResizableViewGroup) horizontalPager).KeyTop();
        }
        return false;
    }

    public void pageLeft(boolean selected) {
        // Nothing happens unless at least two children are attached and the previous page's view
        // is found.
        if (getChildCount() >= 2) {
            View lastPager = findViewById(getCurrentItem() - 1);
            if (lastPager != null) {
                // A ChildEpisodeGrid page has its last column selected, with this pager's selected
                // state, before the scroll.
                if(lastPager instanceof ChildEpisodeGrid){
                    ((ChildEpisodeGrid)lastPager).selectLastColumn(selected);
                }
                arrowScroll(FOCUS_LEFT);
            }
        }
    }

    public void pageRight(boolean selected) {
        if (getChildCount() >= 2) {
            View nextPager = findViewById(getCurrentItem() + 1);
            if (nextPager != null) {
                // The next page gets its first item selected before
                // scrolling.
                if(nextPager instanceof ChildEpisodeGrid){
                    ((ChildEpisodeGrid)nextPager).selectFirstItem(selected);
                }
                arrowScroll(FOCUS_RIGHT);
            }
        }
    }

    @Override
    public View getCurrentView() {
        View result = findViewById(getCurrentItem());
        if(result instanceof ChildEpisodeGrid){
            // Returns the grid's own current item rather than the page view.
            result = ((ChildEpisodeGrid) result).getCurrentView();
        }
        return result;
    }

    @Override
    public boolean performClick() {
        View inter = getCurrentView();
        if(inter != null){
            // A click on the pager goes to that item; with no current view it returns false.
            return inter.performClick();
        }
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int curPos = getCurrentItem();
        int count = getChildCount();
        for(int i = 0; i < count; i++){
            final View child = getChildAt(i);
            final int index = child.getId();
            // Only the child whose id equals the current item can be selected, and every other
            // child is cleared.
            child.setSelected(selected && index == curPos);
        }
    }
}
