/*
 * Draws a fan-shaped gauge. A background bitmap is stretched over the whole view, an empty fan
 * bitmap sits in a thumb rect at the right edge (the left edge when reversed), and a full fan
 * bitmap is drawn over it for the fraction given to setValue. setValue turns the value into a
 * wedge path and a pair of bottom-cropped rects. onMeasure rescales the thumb and rebuilds both,
 * and setReverse mirrors the bitmaps and moves the rect. The bitmaps exist only between
 * onAttachedToWindow and onDetachedFromWindow, so drawing depends on the view being attached.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.sysato.tvboy.R;

public class PlayerFanView extends View {
    private Bitmap bgBitmap;
    private Bitmap emptyBitmap;
    private Bitmap fullBitmap;

    private Path fanPath;

    private Rect bgRect;
    private Rect fanRect;
    private Rect fullSrcRect;
    private Rect fullDestRect;

    /**
     * Fill fraction, kept in [0, 1] by setValue and reapplied whenever the geometry changes.
     */
    private float value;
    private boolean reversed;

    private int viewWidth;
    private int viewHeight;
    /**
     * The default size is used for any dimension that is not EXACTLY specified. The base sizes are
     * the thumb size at that default, and the thumb scales with the view by the same ratio.
     */
    private int defaultWidth;
    private int defaultHeight;
    private int baseWidth;
    private int baseHeight;

    private int thumbWidth;
    private int thumbHeight;

    /**
     * Radius of the wedge's arc, 1.1 times the thumb width.
     */
    private int arcOffset;

    public PlayerFanView(Context context) {
        this(context, null);
    }

    public PlayerFanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Truncated to whole pixels: at density 1 these are 187, 320, 86 and 185.
        defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 187.4f, dm);
        defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, dm);
        baseWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86.7f, dm);
        baseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185.7f, dm);

        viewWidth = defaultWidth;
        viewHeight = defaultHeight;
        thumbWidth = baseWidth;
        thumbHeight = baseHeight;
        arcOffset = (int) (thumbWidth * 1.1f);

        bgRect = new Rect(0, 0, viewWidth, viewHeight);
        // The thumb starts flush with the right edge and vertically centered.
        fanRect = new Rect(viewWidth - thumbWidth, (viewHeight - thumbHeight) / 2, viewWidth,
                (viewHeight + thumbHeight) / 2);
        fanPath = new Path();
        fullSrcRect = new Rect(0, 0, baseWidth, baseHeight);
        fullDestRect = new Rect(fanRect);

        reversed = false;

        // Builds the initial path for a full gauge, so a complete shape exists before any value is
        // set.
        setValue(1.0f);

        // Renders this view through a software layer on newer API levels. onDraw's path-clip
        // branch runs whenever the canvas it receives is not hardware accelerated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Mirrors left to right: the matrix maps x to -x and keeps y. Bitmap.createBitmap with that
     * matrix returns a bitmap of the same size holding the flipped pixels, with filtering on.
     */
    private static Bitmap flipBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();

        Matrix matrix = new Matrix();
        float[] x = new float[] {
                -1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f
        };
        matrix.setValues(x);

        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * Decodes the three bitmaps on each attach, flipped when reversed is already set, so a
     * setReverse made while detached takes effect here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (reversed) {
            bgBitmap = flipBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_bg));
            emptyBitmap = flipBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_empty));
            fullBitmap = flipBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_full));
        } else {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_bg);
            emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_empty);
            fullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_full);
        }
    }

    /**
     * Recycles and drops the bitmaps; onDraw must not run again until the next attach reloads
     * them.
     */
    @Override
    protected void onDetachedFromWindow() {
        bgBitmap.recycle();
        bgBitmap = null;

        emptyBitmap.recycle();
        emptyBitmap = null;

        fullBitmap.recycle();
        fullBitmap = null;

        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background stretches over the whole view; the empty fan fills the thumb rect.
        canvas.drawBitmap(bgBitmap, null, bgRect, null);
        canvas.drawBitmap(emptyBitmap, null, fanRect, null);

        // on a hardware canvas the filled part is cropped instead of clipped by the path
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated()) {
            canvas.drawBitmap(fullBitmap, fullSrcRect, fullDestRect, null);
        } else {
            canvas.clipPath(fanPath);
            canvas.drawBitmap(fullBitmap, null, fanRect, null);
        }
    }

    /**
     * Any mode other than EXACTLY falls back to the default size, ignoring an AT_MOST limit.
     * Geometry is recomputed only when the size actually changes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = defaultWidth;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = defaultHeight;
        }

        if (viewWidth != widthSize || viewHeight != heightSize) {
            viewWidth = widthSize;
            viewHeight = heightSize;

            // Scales the thumb with the view: at density 1, an exact 374×640 gives 374 * 86 / 187
            // = 172 by 640 * 185 / 320 = 370, and arcOffset = (int)(172 * 1.1) = 189.
            thumbWidth = viewWidth * baseWidth / defaultWidth;
            thumbHeight = viewHeight * baseHeight / defaultHeight;
            arcOffset = (int) (thumbWidth * 1.1f);

            bgRect.set(0, 0, widthSize, heightSize);

            if (reversed) {
                fanRect.set(0, (viewHeight - thumbHeight) / 2, thumbWidth, (viewHeight + thumbHeight) / 2);
            } else {
                fanRect.set(viewWidth - thumbWidth, (viewHeight - thumbHeight) / 2, viewWidth,
                        (viewHeight + thumbHeight) / 2);
            }

            // Rebuilds the path and crop rects for the new thumb at the current value.
            setValue(value);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Acts only on a change. A bitmap is reloaded only if it is currently loaded, which is the
     * case while attached: the old one is recycled and replaced by a fresh decode, mirrored when
     * reversed. The thumb then moves to the matching edge before the path is rebuilt.
     */
    public void setReverse(boolean reverse) {
        if (reversed != reverse) {
            reversed = reverse;

            if (reversed) {
                if (bgBitmap != null) {
                    bgBitmap.recycle();
                    bgBitmap = flipBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_bg));
                }
                if (emptyBitmap != null) {
                    emptyBitmap.recycle();
                    emptyBitmap = flipBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_empty));
                }
                if (fullBitmap != null) {
                    fullBitmap.recycle();
                    fullBitmap = flipBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_full));
                }

                fanRect.set(0, (viewHeight - thumbHeight) / 2, thumbWidth, (viewHeight + thumbHeight) / 2);
            } else {
                if (bgBitmap != null) {
                    bgBitmap.recycle();
                    bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_bg);
                }
                if (emptyBitmap != null) {
                    emptyBitmap.recycle();
                    emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_empty);
                }
                if (fullBitmap != null) {
                    fullBitmap.recycle();
                    fullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.player_fan_full);
                }

                fanRect.set(viewWidth - thumbWidth, (viewHeight - thumbHeight) / 2, viewWidth,
                        (viewHeight + thumbHeight) / 2);
            }

            setValue(value);
        }
    }

    public void setValue(float value) {
        // Out-of-range values are clamped, so 1.3 becomes 1 and -0.2 becomes 0.
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }

        this.value = value;

        fanPath.reset();

        // The reversed shape mirrors the normal one. The center is arcOffset in from the thumb's
        // right edge, the closing corner is at x 0, and the arc sweeps with a negative angle.
        if (reversed) {
            int top = (viewHeight - thumbHeight) / 2;

            float angle = (float) ((0.5 - value) * Math.PI);
            float x = (float) (thumbWidth - arcOffset + arcOffset * Math.cos(angle));
            float y = (float) (thumbHeight / 2 + arcOffset * Math.sin(angle));

            fanPath.moveTo(x, y + top);
            fanPath.lineTo(thumbWidth - arcOffset, thumbHeight / 2 + top);
            fanPath.lineTo(0, thumbHeight / 2 + arcOffset + top);
            fanPath.close();

            RectF rf = new RectF(thumbWidth - arcOffset * 2, thumbHeight / 2 - arcOffset + top, thumbWidth, top
                    + (thumbHeight / 2 + arcOffset));
            fanPath.addArc(rf, 90, -180f * value);
        } else {
            // Normal orientation: the arc's center is arcOffset in from the thumb's left edge, at
            // its vertical middle. The angle runs from π/2 at value 0, the circle's lowest point
            // in screen coordinates, to 3π/2 at value 1, its highest. The wedge goes from that arc
            // point to the center, then to the thumb's right edge at the circle's bottom, and
            // closes.
            int left = viewWidth - thumbWidth;
            int top = (viewHeight - thumbHeight) / 2;

            float angle = (float) ((value + 0.5) * Math.PI);
            float x = (float) (arcOffset + arcOffset * Math.cos(angle));
            float y = (float) (thumbHeight / 2 + arcOffset * Math.sin(angle));

            fanPath.moveTo(x + left, y + top);
            fanPath.lineTo(arcOffset + left, thumbHeight / 2 + top);
            fanPath.lineTo(thumbWidth + left, thumbHeight / 2 + arcOffset + top);
            fanPath.close();

            RectF rf = new RectF(left, thumbHeight / 2 - arcOffset + top, left + arcOffset * 2, top
                    + (thumbHeight / 2 + arcOffset));
            // Adds the circle's outline from 90°, its bottom, sweeping 180 * value degrees
            // clockwise on screen through the left side toward the top. At value 0.5 it stops at
            // the leftmost point.
            fanPath.addArc(rf, 90, 180f * value);
        }

        // Crop rects for the hardware branch keep the bottom value fraction. With baseHeight 185
        // and value 0.25, the source starts at (int)(185 * 0.75) = 138, and a 370-high thumb gives
        // a destination starting (int)(370 * 0.25) = 92 above fanRect.bottom.
        fullSrcRect.set(0, (int) (baseHeight * (1.0 - value)), baseWidth, baseHeight);
        fullDestRect.set(fanRect.left, fanRect.bottom - (int) (fanRect.height() * value), fanRect.right, fanRect.bottom);
        // Redraws with the new shape; setReverse and onMeasure reach this through setValue as
        // well.
        invalidate();
    }
}
