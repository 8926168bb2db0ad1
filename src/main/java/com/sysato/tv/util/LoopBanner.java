/*
 * Rotates through a list of image URLs in one full-size ImageView, moving on every INTERVAL_MS
 * through a main-thread Handler, and keeps a row of dot views in step with the shown index.
 * setImagesUrl resets everything: it cancels the pending step, builds one dot per URL, shows index
 * 0 and schedules the next Runnable. That Runnable reposts itself only while more than one URL is
 * held. The click listener reads the shared current field, and onDetachedFromWindow cancels the
 * loop.
 */
package com.sysato.tv.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of images one after another (a new one every few seconds), with a row of points
 * that marks the image shown. A click reports the index of the image shown.
 */
public class LoopBanner extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Gap between image changes, and also the delay before the first change after setImagesUrl.
     */
    private static final long INTERVAL_MS = 4000;

    private final ImageView imageView;
    private final LinearLayout points;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> urls = new ArrayList<String>();
    private int current;
    private OnItemClickListener listener;

    /**
     * Moves on with wraparound: with three URLs and current 2, (2 + 1) % 3 shows index 0. With one
     * URL or none it neither changes the image nor reposts, so the loop ends there.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                show((current + 1) % urls.size());
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public LoopBanner(Context context) {
        this(context, null);
    }

    public LoopBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        points = new LinearLayout(context);
        points.setVisibility(View.GONE);
        addView(points, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the empty list, where current still holds an index from an earlier list.
                if (listener != null && !urls.isEmpty()) {
                    listener.onItemClick(current);
                }
            }
        });
    }

    public void setPointsIsVisible(boolean visible) {
        points.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setImagesUrl(List<String> list) {
        // Cancels the pending step first, so repeated calls never leave two loops posting on the
        // handler.
        handler.removeCallbacks(next);
        urls.clear();
        urls.addAll(list);
        points.removeAllViews();
        // Each dot is 12 dp in pixels, truncated to an int. It gets half that size as its left and
        // right margins and the full size above and below.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < urls.size(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            points.addView(point, lp);
        }
        // An empty list removes the dots but leaves the last image on screen, and starts no loop.
        if (!urls.isEmpty()) {
            show(0);
            handler.postDelayed(next, INTERVAL_MS);
        }
    }

    /**
     * Records the index that the click listener and the next step read. It then loads that URL
     * with R.drawable.default_item_image passed to the loader. Finally it gives every dot a new
     * oval drawable, white for the shown index and grey for the rest.
     */
    private void show(int index) {
        current = index;
        ImageLoader.loadImage(urls.get(index), imageView, R.drawable.default_item_image);
        for (int i = 0; i < points.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.WHITE : Color.GRAY);
            points.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the handler keeps no pending step for a detached view. Within this
        // class, only another setImagesUrl starts it again.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
