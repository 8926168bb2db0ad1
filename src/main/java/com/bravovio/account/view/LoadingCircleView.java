/*
 * An ImageView that spins itself while attached to a window, adding 10 degrees to its rotation
 * every 30 ms, about 333 degrees per second.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *
 * 旋转加载环形
 */
public class LoadingCircleView extends ImageView {
    private int angle = 0;
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            angle += 10;
            setRotation(angle);
            // Removing before posting keeps at most one pending tick, so the spin never speeds up.
            removeCallbacks(rotateTask);
            postDelayed(rotateTask, 30);
        }
    };

    public LoadingCircleView(Context context) {
        this(context, null);
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach starts the loop and detach removes the pending tick; the angle carries over
        // between attachments.
        removeCallbacks(rotateTask);
        postDelayed(rotateTask, 30);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(rotateTask);
    }
}
