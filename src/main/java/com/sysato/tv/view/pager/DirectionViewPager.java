/*
 * Launcher pager that passes D-pad keys to the current page when it is a RowContainer, and moves
 * between pages when that page leaves a left or right key unhandled. Pages are looked up with
 * findViewById(getCurrentItem()), so page views carry their index as id. Before an arrowScroll to
 * a neighbour, pageLeft and pageRight call focusFrom on the current container and then on the
 * target, passing the current one as the source. The constructor swaps ViewPager's internal
 * scroller by reflection. Adapters must be RecyclingPagerAdapter, and selecting the pager reports
 * position 1 to the attached LauncherLayout.
 */
package com.sysato.tv.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.bigkoo.convenientbanner.b_2;
import com.sysato.tv.view.KeyNavigable;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.grid.RowContainer;
import com.sysato.tv.view.layout.LauncherLayout;

import java.lang.reflect.Field;

public class DirectionViewPager extends ViewPager implements KeyNavigable {

    private LauncherLayout mLauncherLayout;

    public DirectionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // change scroll speed
        setViewPagerScrollSpeed(this, 800);
    }

    @Override
    public boolean KeyBottom() {
        boolean success = false;
        View horizontalPager = findViewById(getCurrentItem());
        if (horizontalPager instanceof RowContainer) {
            success = ((RowContainer) horizontalPager).KeyBottom();
        }
        return success;
    }

    @Override
    public boolean KeyLeft() {
        int count = getAdapter().getCount();
        int currentPosition = getCurrentItem();
        // Paging left is allowed only from position 1 upward.
        boolean scroll = currentPosition < count && currentPosition > 0;
        boolean success = false;
        boolean handled = false;
        View horizontalPager = findViewById(currentPosition);
        if (horizontalPager instanceof RowContainer) {
            // The page gets the key first; if the page isn't a RowContainer, this returns false
            // without paging.
            handled = ((RowContainer) horizontalPager).KeyLeft();
            if (!handled && scroll) {
                pageLeft();
                success = true;
            }
        }
        return success;
    }

    public boolean KeyMenu() {
        // Always reports the menu key as consumed and has no other effect.
        return true;
    }

    @Override
    public boolean KeyRight() {
        int count = getAdapter().getCount();
        int currentPosition = getCurrentItem();
        // True only when another page follows; with 3 pages, position 2 cannot page right.
        boolean scroll = currentPosition + 1 < count;
        boolean success = false;
        boolean handled = false;
        View horizontalPager = findViewById(currentPosition);
        if (horizontalPager instanceof RowContainer) {
            handled = ((RowContainer) horizontalPager).KeyRight();
            if (!handled && scroll) {
                pageRight();
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean KeyTop() {
        View horizontalPager = findViewById(getCurrentItem());
        if (horizontalPager instanceof RowContainer) {
            return ((RowContainer) horizontalPager).KeyTop();
        }
        return false;
    }

    @Override
    public View getCurrentView() {
        View result = findViewById(getCurrentItem());
        if(result instanceof RowContainer){
            result = ((RowContainer) result).getCurrentView();
        }
        return result;
    }

    /**
     * Same guard as pageLeft but without the focusFrom handoff, for callers that only need the
     * page change.
     */
    public void pageSwitchLeft() {
        if (getChildCount() >= 2) {
            View lastPager = findViewById(getCurrentItem() - 1);
            if (lastPager != null) {
                arrowScroll(FOCUS_LEFT);
            }
        }
    }

    public void pageSwitchRight() {
        if (getChildCount() >= 2) {
            View nextPager = findViewById(getCurrentItem() + 1);
            if (nextPager != null) {
                arrowScroll(FOCUS_RIGHT);
            }
        }
    }

    private void pageLeft() {
        if (getChildCount() >= 2) {
            View lastPager = findViewById(getCurrentItem() - 1);
            if (lastPager != null) {
                if(lastPager instanceof RowContainer){
                    RowContainer lastContainer = (RowContainer) lastPager;
                    // The cast holds because pageLeft is only reached from KeyLeft after the
                    // current page was confirmed to be a RowContainer.
                    RowContainer currentContainer = (RowContainer) findViewById(getCurrentItem());
                    // The current container is called first with a null source and false. Then the
                    // previous page is called with the current container and this pager's selected
                    // state.
                    currentContainer.focusFrom(1,-1,null,false);
                    lastContainer.focusFrom(1,-1,currentContainer,isSelected());
                }
                arrowScroll(FOCUS_LEFT);
            }
        }
    }

    private void pageRight() {
        if (getChildCount() >= 2) {
            View nextPager = findViewById(getCurrentItem() + 1);
            if (nextPager != null) {
                if (nextPager instanceof RowContainer) {
                    RowContainer nextContainer = (RowContainer) nextPager;
                    RowContainer currentContainer = (RowContainer) findViewById(getCurrentItem());
                    // Rightward moves pass 0 where leftward moves pass 1, and the next page
                    // receives 3 instead of -1.
                    currentContainer.focusFrom(0,-1,null,false);
                    nextContainer.focusFrom(0, 3, currentContainer,isSelected());
                }
                arrowScroll(FOCUS_RIGHT);
            }
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter instanceof RecyclingPagerAdapter) {
            // The cast selects the RecyclingPagerAdapter overload at compile time, so this call
            // doesn't recurse into itself.
            setAdapter((RecyclingPagerAdapter) adapter);
        } else {
            // Any other adapter, including null, is rejected, so the pager only ever holds a
            // RecyclingPagerAdapter.
            throw new UnsupportedOperationException("Required adapter extends from DirectionViewPagerAdapter");
        }
    }

    public void setAdapter(RecyclingPagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setLauncherLayout(LauncherLayout launcherLayout) {
        mLauncherLayout = launcherLayout;
    }

    public void setStateLoading(){
        View view = findViewById(getCurrentItem());
        // The null check is redundant, since instanceof is already false for null.
        if(view != null && view instanceof RowContainer){
            ((RowContainer) view).showLoadingView();
        }
    }
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int curPos = getCurrentItem();
        int count = getChildCount();
        for(int i = 0; i < count; i++){
            final View child = getChildAt(i);
            final int index = child.getId();
            child.setSelected(selected && index == curPos);
        }
        // Only selection is reported to the LauncherLayout, not deselection.
        if(selected && mLauncherLayout != null){
            mLauncherLayout.setCurPos(1);
        }
    }

    private void setViewPagerScrollSpeed(ViewPager viewPager, int scrollDurtion) {

        try {
            // Reads ViewPager's private mScroller field. If it can't be found or set, the
            // exception is printed and the default scroller stays in place.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Interpolator interpolator = new OvershootInterpolator(0.6f);
            // The OvershootInterpolator with tension 0.6 makes each scroll run slightly past its
            // target before settling back.
            b_2 mScroller = new b_2(viewPager.getContext(), interpolator);
            // 初始化mScroller滚动时的时间
            scroller.set(viewPager, mScroller);
            mScroller.a(scrollDurtion);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public boolean selectIndexInExpand(){
        // Returns false when the current page is missing or is not a RowContainer.
        View child = findViewById(getCurrentItem());
        if(child instanceof RowContainer){
            return ((RowContainer) child).isSelectionInExpand();
        }
        return false;
    }

    public void resetItemCurrentView(){
        // resetItemCurrentView and resetBackTableView do nothing unless the current page is a
        // RowContainer.
        View child = findViewById(getCurrentItem());
        if(child instanceof RowContainer){
            ((RowContainer) child).refreshRows();
        }
    }

    public void resetBackTableView(){
        View child = findViewById(getCurrentItem());
        if(child instanceof RowContainer){
            ((RowContainer) child).resetSelection();
        }
    }
}
