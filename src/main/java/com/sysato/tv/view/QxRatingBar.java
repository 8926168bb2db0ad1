/*
 * Draws a row of star bitmaps that shows a rating as highlighted stars, including one fractional
 * star split between the highlight and default images. The two images come from style attributes
 * with built-in defaults and are decoded once in the constructor. onMeasure fits one star cell to
 * the given size and the image's aspect ratio. onDraw fills numStars cells from left to right,
 * using rating scaled against maxRating.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sysato.tv.AttrIds;
import com.sysato.tvboy.R;

public class QxRatingBar extends View {
    private Bitmap defaultBitmap;
    private Bitmap highlightBitmap;

    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Rect destRect = new Rect();
    private Rect srcRect = new Rect();

    private int defaultResId;
    private int highlightResId;

    private int starWidth;
    private int starHeight;
    private int viewHeight;

    private int maxRating = 5;
    private int numStars = 5;
    private float rating = 0.0f;

    public QxRatingBar(Context context) {
        this(context, null, 0);
    }

    public QxRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QxRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 selects the default star image and index 1 the highlighted one; each falls back
        // to a bundled drawable when the attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.Styleable.QxRatingBar, defStyle, 0);

        defaultResId = array.getResourceId(0, R.drawable.ic_rating_default);
        highlightResId = array.getResourceId(1, R.drawable.ic_rating_hl);

        array.recycle();

        defaultBitmap = BitmapFactory.decodeResource(getResources(), defaultResId);
        highlightBitmap = BitmapFactory.decodeResource(getResources(), highlightResId);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Nothing is drawn until a bitmap has been decoded and onMeasure has produced a positive
        // star size.
        if (defaultBitmap == null || starWidth <= 0 || starHeight <= 0) {
            super.onDraw(canvas);
            return;
        }

        // Number of stars to fill: with 5 stars, a rating of 7 out of a max of 10 gives 3.5.
        float star = numStars * rating / maxRating;

        destRect.set(0, (viewHeight - starHeight) / 2, starWidth, (viewHeight - starHeight) / 2 + starHeight);

        for (int i = 0; i < numStars; i++) {
            // For 3.5, stars 0 to 2 satisfy i < 2.5 and are fully highlighted, star 4 is above 3.5
            // and stays default, and star 3 takes the split branch with fraction 0.5. A whole
            // value such as 3.0 sends star 2 (fraction 1) and star 3 (fraction 0) through the
            // split branch too.
            if (i < star - 1) {
                canvas.drawBitmap(highlightBitmap, null, destRect, paint);
            } else if (i > star) {
                canvas.drawBitmap(defaultBitmap, null, destRect, paint);
            } else {
                // The split point is computed in both destination and source pixels so the two
                // halves line up with the image. The left part comes from highlightBitmap and the
                // rest from defaultBitmap, both cut at the same source column.
                int width = (int) (starWidth * (star - i));
                int bw = defaultBitmap.getWidth();
                int bh = defaultBitmap.getHeight();
                int partialSrcWidth = (int) (bw * (star - i));
                int left = destRect.left;

                destRect.right = left + width;
                srcRect.set(0, 0, partialSrcWidth, bh);
                canvas.drawBitmap(highlightBitmap, srcRect, destRect, paint);

                destRect.left = left + width;
                destRect.right = left + starWidth;
                srcRect.set(partialSrcWidth, 0, bw, bh);
                canvas.drawBitmap(defaultBitmap, srcRect, destRect, paint);

                // Restores the cell's left edge so the step below advances by a full cell, since
                // destRect.right is already left + starWidth.
                destRect.left = left;
            }

            destRect.left = destRect.right;
            destRect.right += starWidth;
        }
    }

    /**
     * Starts from one bitmap width per star, or an equal share of an exact width, and from the
     * bitmap height or an exact height. The side that is too long is then shrunk to keep the
     * bitmap's aspect ratio. Example: a 40×40 image with an exact width of 300 and a free height
     * gives 60×40, reduced to 40×40, so the view measures 200×40.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (defaultBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int bitmapWidth = defaultBitmap.getWidth();
        int bitmapHeight = defaultBitmap.getHeight();

        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            starWidth = widthSize / numStars;
        } else {
            starWidth = bitmapWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            starHeight = viewHeight;
        } else {
            starHeight = bitmapHeight;
        }

        if (starHeight * bitmapWidth > starWidth * bitmapHeight) {
            starHeight = starWidth * bitmapHeight / bitmapWidth;
        } else if (starHeight * bitmapWidth < starWidth * bitmapHeight) {
            starWidth = starHeight * bitmapWidth / bitmapHeight;
        }

        setMeasuredDimension(starWidth * numStars, starHeight);
    }

    /**
     * Neither setter requests layout or a redraw; the next measure or draw that reads the value
     * uses it. Negative values become 0.
     */
    public void setMax(int max) {
        maxRating = max >= 0 ? max : 0;
    }

    public void setNumStars(int numStars) {
        this.numStars = numStars >= 0 ? numStars : 0;
    }

    /**
     * Not clamped; triggers a redraw at once.
     */
    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }
}
