/*
 * Lays out a poster image with a caption overlaid at its bottom, sized from the inherited height.
 * computeSizes fixes a margin around the image, a 5:3 image area inside the background padding,
 * and the caption height. computeRects turns these into the rectangles that createRects allocates,
 * and onMeasure and onLayout apply them. The caption starts out invisible.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.BaseLayoutView;
import com.sysato.tvboy.R;

public class TopicItemView extends BaseLayoutView {
    private int margin, contentWidth, innerHeight, measuredWidth, titleWidth, titleHeight, padding;
    private Rect imageRect, titleRect;
    public ImageView image;
    public TextView title;

    public TopicItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.topic_item, this);
        image = (ImageView) findViewById(R.id.img);
        title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.INVISIBLE);
        Rect rect = new Rect();
        image.getBackground().getPadding(rect);
        // Only the left inset of the image background is read; it is used as the padding on all
        // four sides.
        padding = rect.left;
    }

    @Override
    public void computeSizes() {
        // Height 320 with padding 0 gives margin 10, innerHeight 300, contentWidth 500 and
        // measuredWidth 520.
        margin = height / 32;
        // height / 64 is divided before doubling, so height 320 gives 10 plus the text line
        // height, leaving room for one line of caption.
        titleHeight = height / 64 * 2 + title.getLineHeight();
        innerHeight = height - margin * 2;
        // The area inside the padding keeps a 5:3 width-to-height ratio, and the padding is added
        // back on both sides.
        contentWidth = (innerHeight - padding * 2) * 5 / 3 + padding * 2;
        measuredWidth = contentWidth + margin * 2;
        titleWidth = contentWidth - padding * 2;
    }

    @Override
    public void initViews(Context context) {
    }

    @Override
    public void computeRects(boolean changed, int left, int top, int right, int bottom) {
        imageRect.left = margin;
        imageRect.right = imageRect.left + contentWidth;
        imageRect.top = margin;
        imageRect.bottom = imageRect.top + innerHeight;
        titleRect.left = imageRect.left + padding;
        titleRect.right = titleRect.left + titleWidth;
        // The caption is anchored to the image's bottom edge minus padding and grows upward, so it
        // sits over the image rather than below it; with height 320 and padding 0 it ends at 310.
        titleRect.bottom = imageRect.bottom - padding;
        titleRect.top = titleRect.bottom - titleHeight;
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
