/*
 * Draws its drawable as a rounded-corner bitmap fitted inside the view with its aspect ratio kept.
 * onDraw turns any drawable into a bitmap and crops it to a centered square when the stored scale
 * type is CENTER_CROP. It then rounds the bitmap with makeRoundBitmap and draws it letterboxed,
 * and drawMode 1 adds a white outline. When there is no drawable, the standard ImageView drawing
 * runs instead.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
    private Paint paint;
    private int cornerRadius;
    private ScaleType scaleType;
    /**
     * A value of 0 draws the image only and 1 adds the border; any other value draws nothing.
     */
    public int drawMode;

    @Override
    public Drawable getBackground() {
        return super.getBackground();
    }

    public RoundCornerImageView(Context context, int radius) {
        this(context, null);
        // Set after the chained constructor, which would otherwise leave the default radius of 12.
        this.cornerRadius = radius;
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.cornerRadius = 12;
        this.drawMode = 0;
        // onDraw reads this field, not ImageView's current scale type, to decide on the square
        // crop.
        this.scaleType = ScaleType.FIT_CENTER;
        setScaleType(this.scaleType);
    }

    // Clips the bitmap to a rounded rectangle with the given corner radius.
    private Bitmap makeRoundBitmap(Bitmap source, int r) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF dst = new RectF(src);
        this.paint.setAntiAlias(true);
        // The output starts fully transparent, so corners outside the rounded rectangle stay clear
        // once SRC_IN keeps source pixels only where the mask was drawn.
        canvas.drawARGB(0, 0, 0, 0);
        this.paint.setColor(-12434878);
        source.getWidth();
        canvas.drawRoundRect(dst, (float) r, (float) r, this.paint);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, src, src, this.paint);
        return output;
    }

    private void drawBorder(RectF border, Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4.0f);
        mPaint.setAntiAlias(true);
        // The outline radius is fixed at 18 whatever cornerRadius is set to.
        canvas.drawRoundRect(border, 18.0f, 18.0f, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    bitmap = bitmapDrawable.getBitmap();
                } else {
                    bitmap = null;
                }
            } else if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // Drawables without an intrinsic size, such as plain colours, are rendered into a
                // 1x1 bitmap.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            if (!(drawable instanceof BitmapDrawable)) {
                Canvas bitmapCanvas = new Canvas(bitmap);
                // The drawable's bounds are swapped for the bitmap size while drawing and then
                // restored, so its own layout is unaffected.
                Rect oldBounds = drawable.copyBounds();
                drawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
                drawable.draw(bitmapCanvas);
                drawable.setBounds(oldBounds);
            }
            if (ScaleType.CENTER_CROP == this.scaleType) {
                if (bitmap.getWidth() < bitmap.getHeight()) {
                    // Crops the longer side around the middle. For example, a 300x500 bitmap
                    // yields the 300x300 square starting at y 100.
                    bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
                } else {
                    bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                }
            }
            bitmap = makeRoundBitmap(bitmap, this.cornerRadius);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            // Fit the rounded bitmap into the view, keeping its aspect ratio.
            if (bitmap.getWidth() * getHeight() > bitmap.getHeight() * getWidth()) {
                // Bitmaps wider than the view fill the width and are centered vertically, so
                // 400x200 into 300x300 gives height 150 at top 75; otherwise the height is filled
                // and the width centered.
                int dstHeight = (getWidth() * bitmap.getHeight()) / bitmap.getWidth();
                dst = new Rect(0, (getHeight() - dstHeight) / 2, getWidth(), ((getHeight() - dstHeight) / 2) + dstHeight);
            } else {
                int dstWidth = (getHeight() * bitmap.getWidth()) / bitmap.getHeight();
                dst = new Rect((getWidth() - dstWidth) / 2, 0, ((getWidth() - dstWidth) / 2) + dstWidth, getHeight());
            }
            RectF dstF = new RectF(dst);
            // Clears the SRC_IN transfer mode that makeRoundBitmap left on the shared paint;
            // without this it would also apply when drawing onto the view's canvas.
            this.paint.reset();
            switch (this.drawMode) {
                case 0:
                    canvas.drawBitmap(bitmap, src, dst, this.paint);
                    return;
                case 1:
                    canvas.drawBitmap(bitmap, src, dst, this.paint);
                    drawBorder(dstF, canvas);
                    return;
                default:
                    return;
            }
        }
        super.onDraw(canvas);
    }
}
