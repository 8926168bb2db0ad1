/*
 * Shows a progress indicator with an info text directly below it, the pair centered as one block
 * in the space the parent offers. The constructor inflates both children into this group.
 * onMeasure measures them against the parent's specs and takes the full offered size, and onLayout
 * stacks them from their measured sizes.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class StateLoadingView extends ViewGroup {
    public ProgressBar progressBar;

    public TextView infoText;

    public StateLoadingView(Context context) {
        this(context, null);
    }

    public StateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context)
            .inflate(R.layout.state_loading_view, this);

        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        infoText = (TextView) findViewById(R.id.loading_info);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int progressMeasuredWidth = progressBar.getMeasuredWidth();
        int progressMeasuredHeight = progressBar.getMeasuredHeight();

        int infoTextMeasuredWidth = infoText.getMeasuredWidth();
        int infoTextMeasuredHeight = infoText.getMeasuredHeight();

        // The combined height is centered: with height 1080, progress 100 and text 40, the
        // indicator starts at (1080 - 100 - 40) / 2 = 470 and the text at 570.
        int progressTop = (height - progressMeasuredHeight - infoTextMeasuredHeight) / 2;
        int progressLeft = (width - progressMeasuredWidth) / 2;

        progressBar.layout(progressLeft, progressTop,
                progressLeft + progressMeasuredWidth, progressTop + progressMeasuredHeight);

        // Each child is centered horizontally on its own width, so the two need not share a left
        // edge.
        int infoTextLeft = (width - infoTextMeasuredWidth) / 2;
        int infoTextTop = progressTop + progressMeasuredHeight;

        infoText.layout(infoTextLeft, infoTextTop,
                infoTextLeft + infoTextMeasuredWidth, infoTextTop + infoTextMeasuredHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        progressBar.measure(widthMeasureSpec, heightMeasureSpec);
        infoText.measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
