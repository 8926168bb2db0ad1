/*
 * Splits its given height between two stacked children: the title gets everything above the shadow
 * strip, and the strip gets shadowHeight at the bottom. onMeasure sizes both from the sizes of the
 * parent's specs, and onLayout places them by the title's measured height.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.tvboy.R;

/**
 * One row of the app manager's navigation column: a title filling the row above a shadow strip
 * of shadowHeight pixels along its bottom edge.
 */
public class AppItemView2 extends ViewGroup {
    public TextView titleView;
    private View shadowView;
    private int shadowHeight;

    public AppItemView2(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextColor(getResources().getColor(R.color.white));
        addView(titleView);
        shadowView = new View(context);
        shadowView.setBackgroundColor(getResources().getColor(R.color.half_black));
        addView(shadowView);
    }

    public void setShadowHeight(int shadowHeight) {
        this.shadowHeight = shadowHeight;
        // Asks for a new layout so the new split applies on the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Clamped at 0, so a shadow taller than the row takes the whole row. Height 80 with
        // shadowHeight 6 gives 74 and 6; with shadowHeight 100 it gives 0 and 80.
        int titleHeight = Math.max(0, height - shadowHeight);
        titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        shadowView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - titleHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int titleHeight = titleView.getMeasuredHeight();
        titleView.layout(0, 0, r - l, titleHeight);
        // The shadow runs from the title's bottom to the row's bottom.
        shadowView.layout(0, titleHeight, r - l, b - t);
    }
}
