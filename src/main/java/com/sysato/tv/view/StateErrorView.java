/*
 * Shows an error message above a row made of a hint, an action image and a retry label, with a
 * highlight image behind the content that shows only while the view is selected. The constructor
 * inflates the children into this group and keeps references to them. onMeasure sizes the children
 * and records the row width, and onLayout, which the framework runs after measuring, centers
 * everything from those sizes. The group always takes the full size its parent offers.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class StateErrorView extends ViewGroup {
    public ImageView backgroundView;

    public TextView errorText;

    public TextView clickHint;

    public TextView retryText;

    public ImageView actionButton;

    /**
     * Sum of the three row children's measured widths, set in onMeasure and read in onLayout to
     * size and center the highlight image.
     */
    private int contentWidth;

    private int contentHeight;

    public StateErrorView(Context context) {
        this(context, null);
    }

    public StateErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context)
            .inflate(R.layout.state_error_view, this);

        this.backgroundView = (ImageView) findViewById(R.id.error_view_bg);
        this.errorText = (TextView) findViewById(R.id.error_text);
        this.clickHint = (TextView) findViewById(R.id.error_click);
        this.retryText = (TextView) findViewById(R.id.error_retry);
        this.actionButton = (ImageView) findViewById(R.id.error_btn);

        this.backgroundView.setBackgroundResource(R.drawable.launcher_top_item_selected);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int errorTextMeasuredWidth = errorText.getMeasuredWidth();
        int errorTextMeasuredHeight = errorText.getMeasuredHeight();

        int actionButtonMeasuredWidth = actionButton.getMeasuredWidth();
        int actionButtonMeasuredHeight = actionButton.getMeasuredHeight();

        // The error text and the action row are centered together as one block: with height 1080,
        // text 60 and image 80, the text starts at (1080 - 60 - 80) / 2 = 470 and the row at 530.
        int errorTextFirstLeft = (width - errorTextMeasuredWidth) / 2;
        int errorTextFirstTop = (height - errorTextMeasuredHeight - actionButtonMeasuredHeight) / 2;
        errorText.layout(errorTextFirstLeft, errorTextFirstTop,
                errorTextFirstLeft + errorTextMeasuredWidth, errorTextFirstTop + errorTextMeasuredHeight);

        int clickTextMeasureWidth = clickHint.getMeasuredWidth();
        int clickTextMeasureHeight = clickHint.getMeasuredHeight();

        int retryTextMeasureWidth = retryText.getMeasuredWidth();
        int retryTextMeasureHeight = retryText.getMeasuredHeight();

        // The row's left edge centers the combined width of hint, image and retry label: with
        // width 1920 and widths 200, 100 and 200, the row starts at 710, the image at 910 and the
        // retry label at 1010.
        int clickTextLeft = (width - clickTextMeasureWidth - actionButtonMeasuredWidth - retryTextMeasureWidth) / 2;
        int clickTextTop = errorTextFirstTop + errorTextMeasuredHeight;
        // The hint and the retry label are vertically centered on the action image, so a 40-pixel
        // label next to an 80-pixel image is shifted down by 20.
        int clickTextOffset = (actionButtonMeasuredHeight - clickTextMeasureHeight) / 2;

        clickHint.layout(clickTextLeft, clickTextTop + clickTextOffset,
                clickTextLeft + clickTextMeasureWidth, clickTextTop + clickTextOffset + clickTextMeasureHeight);

        int actionButtonLeft = clickTextLeft + clickTextMeasureWidth;
        actionButton.layout(actionButtonLeft,
                clickTextTop,
                actionButtonLeft + actionButtonMeasuredWidth,
                clickTextTop + actionButtonMeasuredHeight);

        int retryTextLeft = actionButtonLeft + actionButtonMeasuredWidth;
        int retryTextOffset = (actionButtonMeasuredHeight - retryTextMeasureHeight) / 2;

        retryText.layout(retryTextLeft, clickTextTop + retryTextOffset,
                retryTextLeft + retryTextMeasureWidth, clickTextTop + retryTextOffset + retryTextMeasureHeight);

        // This is the same left edge as the row, since both center contentWidth. The highlight
        // spans from the error text's top to the image's bottom, so it matches the row width
        // rather than the error text's width.
        int x = (width - contentWidth) / 2;
        backgroundView.layout(x, errorText.getTop(), x + contentWidth, actionButton.getBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Each child is measured with the parent's own specs, so any child may take up to the
        // whole offered size.
        errorText.measure(widthMeasureSpec, heightMeasureSpec);
        clickHint.measure(widthMeasureSpec, heightMeasureSpec);
        retryText.measure(widthMeasureSpec, heightMeasureSpec);
        actionButton.measure(widthMeasureSpec, heightMeasureSpec);

        contentWidth = clickHint.getMeasuredWidth() + retryText.getMeasuredWidth() + actionButton.getMeasuredWidth();
        contentHeight = errorText.getMeasuredHeight() + actionButton.getMeasuredHeight();
        backgroundView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the highlight's visibility changes, and its bounds stay those set in onLayout.
        if (selected) {
            backgroundView.setVisibility(VISIBLE);
        } else {
            backgroundView.setVisibility(INVISIBLE);
        }

        super.setSelected(selected);
    }
}
