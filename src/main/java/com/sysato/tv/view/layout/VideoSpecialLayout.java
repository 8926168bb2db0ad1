/*
 * Shows a special-topic screen with a full-size background image, a horizontal scrolling strip
 * along the bottom, and centred loading and error views that replace the strip. updateContent
 * measures the children and stores their sizes from the current width and height. layoutChildren
 * turns those sizes into four Rects through the layout helpers, and onLayout places each child at
 * its Rect. So initData, updateContent and layoutChildren must have run before onLayout. Left and
 * right keys go to the strip's container, up and down go to the inherited handling, and
 * showLoading, showError and showContent switch which state is visible.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.StateErrorView;
import com.sysato.tv.view.StateLoadingView;
import com.sysato.tvboy.R;

public class VideoSpecialLayout extends ResizableViewGroup {

    public ImageView bgImg;
    public HorizontalScrollView specialScroll;
    public DirectionLinearLayout specialContainer;

    public StateErrorView stateError;
    private StateLoadingView loadingView;

    private int bottomBarHeight;
    private int loadingWidth;
    private int loadingHeight;
    private int errorWidth;
    private int errorHeight;

    /**
     * Allocated in initData and rewritten on each layoutChildren pass; null before initData runs.
     */
    private Rect bgRect;
    private Rect scrollRect;
    private Rect loadingRect;
    private Rect errorRect;

    public VideoSpecialLayout(Context context) {
        this(context, null);
    }

    public VideoSpecialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_special_layout, this);
        bgImg = (ImageView) findViewById(R.id.bg_img);
        specialScroll = (HorizontalScrollView) findViewById(R.id.special_scroll);
        specialContainer = (DirectionLinearLayout) findViewById(R.id.special_container);
        specialContainer.setHorizontalScrollView(specialScroll);
        loadingView = (StateLoadingView) findViewById(R.id.special_state_loading);
        stateError = (StateErrorView) findViewById(R.id.special_state_error);
    }

    private void layoutBg() {
        bgRect.top = 0;
        // The background covers the whole layout.
        bgRect.bottom = height;
        bgRect.left = 0;
        bgRect.right = width;
    }

    private void layoutScroll() {
        // The strip sits on the bottom edge and is bottomBarHeight tall; at height 1080 it spans
        // 594 to 1080.
        scrollRect.bottom = height;
        scrollRect.top = scrollRect.bottom - bottomBarHeight;
        scrollRect.left = 0;
        scrollRect.right = width;
    }

    private void layoutLoading() {
        // Centred using the size measured in updateContent: at 1920×1080 a 200×100 loading view
        // would sit at left 860, top 490.
        loadingRect.top = (height - loadingHeight) / 2;
        loadingRect.bottom = loadingRect.top + loadingHeight;
        loadingRect.left = (width - loadingWidth) / 2;
        loadingRect.right = loadingRect.left + loadingWidth;
    }

    private void layoutError() {
        errorRect.top = (height - errorHeight) / 2;
        errorRect.bottom = errorRect.top + errorHeight;
        errorRect.left = (width - errorWidth) / 2;
        errorRect.right = errorRect.left + errorWidth;
    }

    private void setContentVisibility(int visibility) {
        // Only the strip changes here, and no method in this class hides bgImg.
        specialScroll.setVisibility(visibility);
    }

    @Override
    public View getCurrentView() {
        return super.getCurrentView();
    }

    @Override
    public boolean KeyTop() {
        return super.KeyTop();
    }

    @Override
    public boolean KeyBottom() {
        return super.KeyBottom();
    }

    @Override
    public boolean KeyRight() {
        // Whatever the container returns becomes this group's answer, so a false from it passes
        // the key on.
        return specialContainer.KeyRight();
    }

    @Override
    public boolean KeyLeft() {
        return specialContainer.KeyLeft();
    }

    @Override
    public boolean isFixedSize() {
        return true;
    }

    @Override
    public void updateContent() {
        // Sizes scale with this view's height against a 1080 reference, giving bottomBarHeight 486
        // and side padding 40 at height 1080.
        bottomBarHeight = height * 486 / 1080;
        int padding = height * 40 / 1080;
        specialContainer.setPadding(padding, 0, padding, 0);

        specialScroll.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottomBarHeight, MeasureSpec.EXACTLY));

        // Loading and error views are measured with AT_MOST specs, so they keep their natural size
        // up to the full view, and layoutLoading and layoutError then centre them.
        loadingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        loadingWidth = loadingView.getMeasuredWidth();
        loadingHeight = loadingView.getMeasuredHeight();

        stateError.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        errorWidth = stateError.getMeasuredWidth();
        errorHeight = stateError.getMeasuredHeight();
    }

    @Override
    public void initViews(Context context) {
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // The order of the helpers does not matter; each writes only its own Rect from width,
        // height and the stored sizes.
        layoutBg();
        layoutScroll();
        layoutLoading();
        layoutError();
    }

    @Override
    public void initData() {
        bgRect = new Rect();
        scrollRect = new Rect();
        loadingRect = new Rect();
        errorRect = new Rect();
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
        bgImg.layout(bgRect.left, bgRect.top, bgRect.right, bgRect.bottom);
        specialScroll.layout(scrollRect.left, scrollRect.top, scrollRect.right, scrollRect.bottom);
        loadingView.layout(loadingRect.left, loadingRect.top, loadingRect.right, loadingRect.bottom);
        stateError.layout(errorRect.left, errorRect.top, errorRect.right, errorRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The strip's height is bounded by the full height here, while its on-screen bounds come
        // from scrollRect in onLayout.
        specialScroll.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        loadingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        stateError.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        setMeasuredDimension(width, height);
    }

    public void showLoading(){
        // The background is tinted half_black for loading and error. showContent does not reset
        // the tint, so it stays after a load that went through either state.
        bgImg.setBackgroundColor(getResources().getColor(R.color.half_black));
        loadingView.setVisibility(VISIBLE);
        stateError.setVisibility(GONE);
        setContentVisibility(GONE);
    }

    public void showError() {
        bgImg.setBackgroundColor(getResources().getColor(R.color.half_black));
        loadingView.setVisibility(GONE);
        stateError.setVisibility(VISIBLE);
        setContentVisibility(GONE);
    }

    public void showContent(){
        // Hides both state views and shows the strip; the background tint is left as it was set.
        loadingView.setVisibility(GONE);
        stateError.setVisibility(GONE);
        setContentVisibility(VISIBLE);
    }

    public View getCurrentFocusView(){
        return specialContainer.getCurrentFocusView();
    }
}
