/*
 * Hosts a single inflated list that takes a fixed share of the offered width and all of the
 * offered height, pinned to this group's top-left corner. onMeasure computes the list size and
 * reports it as the group's own size, and onLayout places the list using those stored values.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sysato.tvboy.R;

public class VideoInfoListView extends ViewGroup {
    private RecyclerView dataInfoList;

    private int listWidth, listHeight;

    private int viewWidth, viewHeight;

    private Context context;

    /**
     * Reused on every layout pass instead of allocating a new rectangle.
     */
    private Rect bounds;

    public VideoInfoListView(Context context) {
        this(context, null);
    }

    public VideoInfoListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoInfoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        LayoutInflater.from(this.context)
                .inflate(R.layout.player_data_info_list, this);

        this.dataInfoList = (RecyclerView) findViewById(R.id.data_info_list);
        this.bounds = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = bounds.left + listWidth;
        bounds.bottom = bounds.top + listHeight;

        dataInfoList.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The list width is 524/1920 of the offered width, multiplied first to keep precision: an
        // offered 1280 gives 1280 * 524 / 1920 = 349.
        listWidth = viewWidth * 524/1920;
        listHeight = viewHeight;

        dataInfoList.measure(MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY));

        // The group reports the list's size, not the offered width.
        setMeasuredDimension(listWidth, listHeight);
    }
}
