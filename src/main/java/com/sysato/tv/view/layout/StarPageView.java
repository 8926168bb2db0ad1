/*
 * Lays out a full-screen page with a LauncherTimer at the top right, a back button and title in
 * the top bar, a DirectionViewPager below them, and a left and a right arrow beside the pager.
 * computeSizes derives every size from computeFitSize, computeRects turns the sizes into
 * rectangles, and onMeasure and onLayout apply them. Every D-pad key and the current-view query
 * are passed to the pager.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.LauncherTimer;
import com.sysato.tv.view.BaseLayoutView;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;

public class StarPageView extends BaseLayoutView {

    public LauncherTimer timer;
    public ImageView backButton, leftArrow, rightArrow;
    public TextView titleText;
    public DirectionViewPager viewPager;

    private Rect timerRect, backRect, titleRect, pagerRect, leftArrowRect, rightArrowRect;
    private int topBarHeight, bottomMargin, leftPadding, arrowMargin;
    private int timerWidth, timerHeight, timerMargin, backButtonSize, titleHeight, titleWidth, titleGap, arrowWidth ,arrowHeight;
    private int pagerWidth, pagerHeight;
    public StarPageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.activity_star, this);
        timer = (LauncherTimer)findViewById(R.id.launcher_timer);
        backButton = (ImageView)findViewById(R.id.back_btn);
        titleText = (TextView)findViewById(R.id.title);
        viewPager = (DirectionViewPager)findViewById(R.id.view_pager);
        leftArrow = (ImageView)findViewById(R.id.left_arrow);
        rightArrow = (ImageView)findViewById(R.id.right_arrow);
        setBackgroundResource(R.drawable.main_bg);
    }

    @Override
    public void createRects() {
        timerRect = new Rect();
        backRect = new Rect();
        titleRect = new Rect();
        pagerRect = new Rect();
        leftArrowRect = new Rect();
        rightArrowRect = new Rect();
    }

    @Override
    public void initViews(Context ctx) {

    }

    @Override
    public void initData(Context ctx) {

    }

    @Override
    public void computeSizes() {
        // All sizes scale unitHeight on a 1080 basis: with unitHeight 720 the top bar is
        // 720*162/1080 = 108 px and the pager 720*838/1080 = 558 px.
        int unitHeight = computeFitSize(1920, 1080, width, height);

        topBarHeight = unitHeight * 162 / 1080;
        bottomMargin = unitHeight * 80 / 1080;
        leftPadding = unitHeight * 90 / 1080;

        // The timer is measured with no limits to find its natural size; onMeasure then fixes it
        // to exactly that size.
        timer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        timerWidth = timer.getMeasuredWidth();
        timerHeight = timer.getMeasuredHeight();
        timerMargin = paddingLarge;

        backButtonSize = unitHeight * 54 / 1080;

        titleHeight = unitHeight * 72 / 1080;
        titleWidth = unitHeight * 240 / 1080;
        titleGap = unitHeight * 20 / 1080;
        // Float division keeps the fraction of the text size, e.g. 700*48/1080 = 31.11 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitHeight * 48 / 1080.0f);

        pagerHeight = unitHeight * 838 / 1080;
        // The pager takes the full width, so pagerRect.left works out to 0.
        pagerWidth = width;
        viewPager.measure(MeasureSpec.makeMeasureSpec(pagerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));

        arrowMargin = unitHeight * 12 / 1080;
        arrowWidth = unitHeight * 39 / 1080;
        arrowHeight = unitHeight * 71 / 1080;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void computeRects(boolean changed, int left, int top, int right, int bottom) {
        // The timer sits at the top right, inset from the right edge by paddingLarge.
        timerRect.right = width - timerMargin;
        timerRect.left = timerRect.right - timerWidth;
        timerRect.top = 0;
        timerRect.bottom = timerRect.top + timerHeight;

        backRect.left = leftPadding;
        backRect.right = backRect.left + backButtonSize;
        // The back button's bottom is raised by half the height difference so its centre matches
        // the title's. At unit 1080 the title spans 90..162 and the button 99..153, both centred
        // at 126.
        backRect.bottom = topBarHeight - (titleHeight - backButtonSize) / 2;
        backRect.top = backRect.bottom - backButtonSize;

        titleRect.left = backRect.right + titleGap;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.bottom = topBarHeight;
        titleRect.top = titleRect.bottom - titleHeight;

        // The offset centres the pager between the top bar and the bottom margin. At unit 1080 and
        // height 1080 it is (1080-162-80-838)/2 = 0.
        int offset = (height - topBarHeight - bottomMargin - pagerHeight) / 2;
        pagerRect.left = (width - pagerWidth) / 2;
        pagerRect.right = pagerRect.left + pagerWidth;
        pagerRect.top = topBarHeight + offset;
        pagerRect.bottom = pagerRect.top + pagerHeight;

        leftArrowRect.left = arrowMargin;
        leftArrowRect.right = leftArrowRect.left + arrowWidth;
        // The arrows are centred vertically on the pager: at unit 1080 their top is 162 +
        // (838-71)/2 = 545.
        leftArrowRect.top = pagerRect.top + (pagerHeight - arrowHeight) / 2;
        leftArrowRect.bottom = leftArrowRect.top + arrowHeight;

        rightArrowRect.right = width - arrowMargin;
        rightArrowRect.left = rightArrowRect.right - arrowWidth;
        rightArrowRect.top = leftArrowRect.top;
        rightArrowRect.bottom = rightArrowRect.top + arrowHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        timer.layout(timerRect.left, timerRect.top, timerRect.right, timerRect.bottom);
        backButton.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        titleText.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        viewPager.layout(pagerRect.left, pagerRect.top, pagerRect.right, pagerRect.bottom);
        leftArrow.layout(leftArrowRect.left, leftArrowRect.top, leftArrowRect.right, leftArrowRect.bottom);
        rightArrow.layout(rightArrowRect.left, rightArrowRect.top, rightArrowRect.right, rightArrowRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        timer.measure(MeasureSpec.makeMeasureSpec(timerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(timerHeight, MeasureSpec.EXACTLY));
        titleText.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        viewPager.measure(MeasureSpec.makeMeasureSpec(pagerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    /**
     * Each key handler ignores the pager's result and always returns true.
     */
    @Override
    public boolean KeyBottom() {
        viewPager.KeyBottom();
        return true;
    }

    @Override
    public boolean KeyLeft() {
        viewPager.KeyLeft();
        return true;
    }

    @Override
    public boolean KeyRight() {
        viewPager.KeyRight();
        return true;
    }

    @Override
    public boolean KeyTop() {
        viewPager.KeyTop();
        return true;
    }

    @Override
    public View getCurrentView() {
        return viewPager.getCurrentView();
    }

}
