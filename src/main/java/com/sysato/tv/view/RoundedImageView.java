/*
 * Draws the image drawable with rounded corners. onDraw turns the current drawable into a bitmap,
 * and roundBitmap masks a same-size copy to a rounded rectangle. The result is then stretched over
 * the whole view, and mode 1 adds a stroked border on top. With no drawable set, normal ImageView
 * drawing is used.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sysato.tvboy.R;

public class RoundedImageView extends ImageView {
    
    //圆角的半径（像素）
    private int cornerRadius = 12;
    /**
     * 0 draws the rounded image and 1 adds the border; any other value draws nothing while a
     * drawable is set.
     */
    public int mode = 0;
    private Paint paint = new Paint();

    /**
     * Chains to the attribute constructor first, so the given radius replaces the default of 12; a
     * negative radius makes roundBitmap draw an ellipse.
     */
    public RoundedImageView(Context context, int mCornerRadius)
    {
        this(context, null);
        cornerRadius = mCornerRadius;
    }
    
    public RoundedImageView(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  

    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * 把Bitmap转换成圆角矩形
     *
     * @param bitmap
     * @param pixels
     * @return
     */
    private Bitmap roundBitmap(Bitmap bitmap, int pixels) {
        //创建一个与原位图相同大小的位图，用于保存经过处理的图片
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(roundBitmap);

        //保存原图的矩形
        Rect src= new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        //要显示图片的矩形
        RectF dst = new RectF(src);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        //圆矩形:要显示的矩形和圆角矩形的大小一样
        int d=bitmap.getWidth();
        // A negative radius uses half the width and half the height as radii, so a 200x100 bitmap
        // becomes a full ellipse with radii 100 and 50.
        if(pixels<0){
            canvas.drawRoundRect(dst, d/2, bitmap.getHeight()/2, paint);
        }else{
            canvas.drawRoundRect(dst, pixels, pixels, paint);
        }

        // SRC_IN keeps the bitmap's pixels only where the opaque shape was drawn, so the grey
        // colour itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, src, src, paint);


        return roundBitmap;
    }
    /**
     * in case we need a border, we can use this method
     * @param dst
     * @param canvas
     */
    private void drawStrokeBorder(RectF dst, Canvas canvas)
    {
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.launcher_top_item_stroke_color));
        // The 5-pixel stroke is centred on the edge of dst, so about 2.5 pixels of it lie outside
        // the view bounds.
        mPaint.setStrokeWidth(5f);
        mPaint.setAntiAlias(true);
        canvas.drawRoundRect(dst, cornerRadius, cornerRadius, mPaint);
    }

    @Override
    public Drawable getBackground() {
        return super.getBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	Drawable drawable = this.getDrawable();
    	if(drawable != null){
            Bitmap img = null;
            if(drawable instanceof BitmapDrawable) {
                BitmapDrawable bdrawable = (BitmapDrawable)drawable;
                if (bdrawable.getBitmap() != null) {
                    img = bdrawable.getBitmap();
                }
            } else {
                // Drawables without a positive intrinsic size, such as a ColorDrawable, are drawn
                // into a 1x1 bitmap that the stretch below spreads over the whole view.
                if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                    img = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    img = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                Canvas drawableCanvas = new Canvas(img);
                // The drawable's bounds are saved and restored so that drawing it here does not
                // move it anywhere else.
                Rect oldBounds = drawable.copyBounds();
                drawable.setBounds(0, 0, img.getWidth(), img.getHeight());
                drawable.draw(drawableCanvas);
                drawable.setBounds(oldBounds);
            }
            Bitmap bitmap = roundBitmap(img, cornerRadius);
            Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
            // The bitmap is stretched to the full view size, and the radius scales with it: a
            // 100-pixel-wide bitmap with radius 12, drawn 200 pixels wide, shows 24-pixel corners
            // across.
            Rect dst = new Rect(0,0,this.getWidth(), this.getHeight());
            RectF dstf = new RectF(dst);

            // Clears the SRC_IN mode left by roundBitmap; otherwise the bitmap would only appear
            // where the view canvas already has opaque pixels.
            paint.reset();
            switch(mode){
                case 0:
                    canvas.drawBitmap(bitmap, src, dst, paint);
                    break;
                case 1:
                    canvas.drawBitmap(bitmap, src, dst, paint);
                    drawStrokeBorder(dstf, canvas);
                    break;
            }
        }else
            super.onDraw(canvas);
    }
}
