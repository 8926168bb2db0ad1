package com.sysato.tv.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ResizableViewGroup under the rect-based lifecycle: the constructor calls initViews, createRects,
 * initData and initListeners in that order; computeSizes runs from onMeasure and computeRects from
 * onLayout, under the same rules as updateContent and layoutChildren.
 */
public abstract class BaseLayoutView extends ResizableViewGroup {

    public BaseLayoutView(Context context) {
        this(context, null);
    }

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //计算各子View的尺寸
    public abstract void computeSizes();

    //计算各子View的位置
    public abstract void computeRects(boolean changed, int left, int top, int right, int bottom);

    //创建定位用的Rect
    public abstract void createRects();

    public abstract void initData(Context context);

    public abstract void initListeners();

    @Override
    public void initChildViews() {
        createRects();
    }

    @Override
    public void initData() {
        initData(context);
        initListeners();
    }

    @Override
    public void bindData(Context context) {
    }

    @Override
    public void updateContent() {
        computeSizes();
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        computeRects(changed, l, t, r, b);
    }
}
