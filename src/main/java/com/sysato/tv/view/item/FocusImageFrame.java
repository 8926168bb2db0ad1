/*
 * Holds one rounded image that fills the whole size the parent gives, and switches the image's
 * drawing mode to show selection.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.tv.view.RoundedImageView;

public class FocusImageFrame extends ViewGroup {

    public RoundedImageView imageView;


    public FocusImageFrame(Context context) {
        this(context, null);
    }

    public FocusImageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImage(context);
    }

    private void initImage(Context context) {
        imageView = new RoundedImageView(context, 8);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the image at the top-left corner at the size it was measured to, which is the
        // full size of this frame.
        imageView.layout(0,0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The image is forced to exactly the offered width and height; with FIT_XY it stretches to
        // fill them.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int imageViewWidthMS = MeasureSpec.makeMeasureSpec(width , MeasureSpec.EXACTLY);
        int imageViewHeightMS = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        imageView.measure(imageViewWidthMS, imageViewHeightMS);
        setMeasuredDimension(width, height);
    }

    /**
     * Sets the image's mode to 1 when selected and 0 otherwise, and invalidates it so the change
     * is drawn.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imageView.mode = selected ? 1 : 0;
        imageView.invalidate();
    }
}
