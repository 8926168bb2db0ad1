/*
 * Shows the children's play history as a pager of items under a title image, with a row below
 * holding a previous-page button, a page-count text and a next-page button. The pager and the two
 * buttons are kept in views, and focusIndex picks which of them is selected and gets remote keys;
 * the pager starts selected. Down from the pager moves focus to the previous-page button, left and
 * right switch between the buttons, and up returns to the pager. updateContent computes sizes and
 * layoutChildren rectangles, after initData has created them, and onMeasure and onLayout apply
 * them.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.pager.ChildHistoryViewpager;
import com.sysato.tvboy.R;

/**
 * 亲子播放记录页面
 */
public class ChildHistoryLayout extends ResizableViewGroup {
    /**
     * Slots in views: the pager at 0, the previous-page button at 1, the next-page button at 2.
     * focusIndex holds the slot that has focus.
     */
    private int itemCount = 3;
    private int pagerIndex = 0;
    private int aboveIndex = 1;
    private int nextIndex = 2;
    private int focusIndex = 0;
    private Context hostContext;
    private int topMargin;
    private int pagerWidth, pagerHeight, itemWidth, itemHeight;
    private int titleWidth, titleHeight;
    private Rect pagerRect, pagesRect, titleRect, aboveRect, nextRect;
    private View[] views;
    public ChildHistoryViewpager pager;
    public ImageButton aboveButton, nextButton;
    public TextView pagesText;
    public ImageView titleView;

    public ChildHistoryLayout(Context context) {
        super(context);
        hostContext = context;
        setBackgroundResource(R.drawable.child_history_bg);
        LayoutInflater.from(context).inflate(
                R.layout.activity_child_history, this);
        pager = (ChildHistoryViewpager) findViewById(R.id.pager);
        pager.setSelected(true);
        nextButton = (ImageButton) findViewById(R.id.next_pager);
        nextButton.setOnClickListener(nextClickListener);
        aboveButton = (ImageButton) findViewById(R.id.above_pager);
        aboveButton.setOnClickListener(aboveClickListener);
        pagesText = (TextView) findViewById(R.id.pages);
        titleView = (ImageView) findViewById(R.id.pager_title);
        views = new View[itemCount];
        views[pagerIndex] = pager;
        views[aboveIndex] = aboveButton;
        views[nextIndex] = nextButton;
    }

    /**
     * MENU key: the children's history page has no menu, so nothing is shown.
     */
    public boolean showMenu() {
        return false;
    }

    /**
     * From the pager, a down key the pager does not consume moves focus to slot 1: the
     * post-increment deselects slot 0 before slot 1 is selected. From a button it returns false,
     * so the parent handles it.
     */
    @Override
    public boolean KeyBottom() {
        boolean res = false;
        if (focusIndex == pagerIndex) {
            if (!pager.KeyBottom()) {
                views[focusIndex++].setSelected(false);
                views[focusIndex].setSelected(true);
            }
            res = true;
        }
        return res;
    }

    /**
     * isSelected() resolves to this layout's own selected state, since the listener has no such
     * method, and is passed to the pager's paging call.
     */
    private OnClickListener aboveClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            pager.pageLeft(isSelected());
        }
    };
    private OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            pager.pageRight(isSelected());
        }
    };

    /**
     * From the pager the key is passed to it. From either button, left always lands on the
     * previous-page button and is consumed, even if that button already has focus.
     */
    @Override
    public boolean KeyLeft() {
        boolean res = false;
        if (focusIndex == pagerIndex) {
            res = pager.KeyLeft();
        } else {
            views[focusIndex].setSelected(false);
            focusIndex = aboveIndex;
            views[focusIndex].setSelected(true);
            res = true;
        }
        return res;
    }

    /**
     * Mirrors KeyLeft: from either button, right always selects the next-page button.
     */
    @Override
    public boolean KeyRight() {
        boolean res = false;
        if (focusIndex == pagerIndex) {
            res = pager.KeyRight();
        } else {
            views[focusIndex].setSelected(false);
            focusIndex = nextIndex;
            views[focusIndex].setSelected(true);
            res = true;
        }
        return res;
    }

    /**
     * From a button, up returns focus to the pager; from the pager, the result is whatever the
     * pager's own KeyTop returns.
     */
    @Override
    public boolean KeyTop() {
        boolean res = false;
        if (focusIndex == pagerIndex) {
            res = pager.KeyTop();
        } else {
            views[focusIndex].setSelected(false);
            focusIndex = pagerIndex;
            views[focusIndex].setSelected(true);
            res = true;
        }
        return res;
    }

    @Override
    public void updateContent() {
        // Sizes scale against a 1920 width and 1280 height. For a 1920 by 1080 screen, topMargin =
        // 150*1080/1280 = 126, titleHeight = 85, pagerHeight = 739 and itemWidth = 314.
        topMargin = 150 * screenHeight / 1280;
        titleHeight = 85 * screenWidth / 1920;
        // The title height is fixed and its width is measured UNSPECIFIED, so the width follows
        // the image's own size.
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        titleWidth = titleView.getMeasuredWidth();
        pagerWidth = screenWidth;
        pagerHeight = 739 * screenWidth / 1920;
        itemWidth = 314 * screenWidth / 1920;
        // Items keep a width-to-height ratio of 3.305, e.g. 314 / 3.305 truncates to 95.
        itemHeight = (int) (itemWidth / 3.305);
    }

    @Override
    public void initViews(Context context) {
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // The title starts half a topMargin from the left and one title height down from the top.
        titleRect.left = topMargin / 2;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = titleHeight;
        titleRect.bottom = titleRect.top + titleHeight;

        pagerRect.left = 0;
        pagerRect.right = pagerRect.left + pagerWidth;
        pagerRect.top = topMargin;
        pagerRect.bottom = pagerRect.top + pagerHeight;

        // The three equal-width items form a row centered under the pager, e.g. (1920 - 3*314) / 2
        // = 489, with the page text between the two buttons.
        aboveRect.left = (screenWidth - itemWidth * 3) / 2;
        aboveRect.right = aboveRect.left + itemWidth;
        aboveRect.top = pagerRect.bottom;
        aboveRect.bottom = aboveRect.top + itemHeight;

        pagesRect.left = aboveRect.right;
        pagesRect.right = pagesRect.left + itemWidth;
        pagesRect.top = aboveRect.top;
        pagesRect.bottom = aboveRect.bottom;

        nextRect.left = pagesRect.right;
        nextRect.right = nextRect.left + itemWidth;
        nextRect.top = aboveRect.top;
        nextRect.bottom = aboveRect.bottom;
    }

    @Override
    public void initData() {
        titleRect = new Rect();
        pagerRect = new Rect();
        nextRect = new Rect();
        aboveRect = new Rect();
        pagesRect = new Rect();
    }

    @Override
    public boolean canRefresh() {
        return super.canRefresh();
    }

    /**
     * Returns the focused slot's view, which is the pager or one of the two buttons.
     */
    @Override
    public View getCurrentView() {
        return views[focusIndex];
    }

    @Override
    public void bindData(Context context) {
    }

    @Override
    public void initChildViews() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child goes at the rectangle layoutChildren computed.
        super.onLayout(changed, l, t, r, b);
        layoutView(titleView, titleRect);
        layoutView(pager, pagerRect);
        layoutView(nextButton, nextRect);
        layoutView(aboveButton, aboveRect);
        layoutView(pagesText, pagesRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured exactly at the sizes from updateContent, and the layout always
        // reports the full screen size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactlyChild(titleView, titleWidth, titleHeight);
        measureExactlyChild(pager, pagerWidth, pagerHeight);
        measureExactlyChild(nextButton, itemWidth, itemHeight);
        measureExactlyChild(aboveButton, itemWidth, itemHeight);
        measureExactlyChild(pagesText, itemWidth, itemHeight);
        setMeasuredDimension(screenWidth, screenHeight);
    }

    /**
     * Selecting the layout restores selection to the focused slot only, and deselecting clears all
     * three slots. pagesText and titleView are not in views, so they are never touched here.
     */
    @Override
    public void setSelected(boolean select) {
        super.setSelected(select);
        if (select) {
            for (int i = 0; i < views.length; i++) {
                if (i == focusIndex) {
                    views[i].setSelected(true);
                } else {
                    views[i].setSelected(false);
                }
            }
        } else {
            for (int i = 0; i < views.length; i++) {
                views[i].setSelected(false);
            }
        }
    }
}
