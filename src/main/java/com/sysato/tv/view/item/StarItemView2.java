/*
 * Lays out a square image with a text caption under it, sized entirely from the inherited height
 * with 419 as the reference height. computeSizes derives the image side, caption size and the
 * view's width. createRects must have allocated the two rectangles before computeRects fills them.
 * onMeasure and onLayout then apply those values, so sizes must be computed before measuring and
 * rectangles before laying out.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.BaseLayoutView;
import com.sysato.tvboy.R;

public class StarItemView2 extends BaseLayoutView {
    private int imageTop, imageSize, titleWidth, titleHeight, measuredWidth, padding;
    private Rect imageRect, titleRect;
    public ImageView image;
    public TextView title;

    public StarItemView2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.star_item, this);
        image = (ImageView) findViewById(R.id.img);
        title = (TextView) findViewById(R.id.title);
        Rect rect = new Rect();
        image.getBackground().getPadding(rect);
        // The image background's left inset serves as the padding on every side of the image and
        // as the caption's horizontal offset.
        padding = rect.left;
    }

    @Override
    public void computeSizes() {
        // At height 419 this gives an image side of 300, text size 48 and caption height 80. With
        // padding 10 the width is 320 and imageTop is (419 - 300 - 80 - 10) / 2 = 14, which
        // centres image plus caption vertically.
        imageSize = height * 300 / 419;
        float ts = height * 48f / 419;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
        titleWidth = imageSize;
        titleHeight = height * 80 / 419;
        measuredWidth = imageSize + padding * 2;
        imageTop = (height - imageSize - titleHeight - padding) / 2;
    }

    @Override
    public void initViews(Context context) {
    }

    @Override
    public void computeRects(boolean changed, int left, int top, int right, int bottom) {
        imageRect.left = 0;
        imageRect.right = imageRect.left + imageSize + padding * 2;
        imageRect.top = imageTop;
        imageRect.bottom = imageRect.top + imageSize + padding * 2;
        titleRect.left = imageRect.left + padding;
        titleRect.right = titleRect.left + titleWidth;
        // The caption starts one padding above the image's bottom edge, overlapping the lower
        // inset; with the numbers above it spans 324 to 404.
        titleRect.top = imageRect.bottom - padding;
        titleRect.bottom = titleRect.top + titleHeight;
    }

    @Override
    public void createRects() {
        imageRect = new Rect();
        titleRect = new Rect();
    }

    @Override
    public void initData(Context context) {
    }

    @Override
    public void initListeners() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        image.layout(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
        title.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        title.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, height);
    }
}
