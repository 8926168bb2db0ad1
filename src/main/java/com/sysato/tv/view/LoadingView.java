/*
 * Shows a bitmap in a fixed 60 dp square and spins it 10 degrees every 30 ms while the view is
 * attached to a window. The runnable reposts itself on the main looper, and detaching the view
 * removes it.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sysato.tvboy.R;

public class LoadingView extends View {
  private Bitmap loadingBitmap;
  private int size;
  private Rect dstRect;
  private Paint paint;
  private int rotation;
  /**
   * Bound to the main looper, so the runnable runs on the UI thread, where invalidate may be
   * called.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private Runnable rotateRunnable =
      new Runnable() {
        @Override
        public void run() {
          rotation += 10;
          invalidate();

          // Removing before reposting keeps at most one copy pending.
          handler.removeCallbacks(this);
          handler.postDelayed(this, 30);
        }
      };

  public LoadingView(Context context) {
    this(context, null);
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
    paint = new Paint();
    paint.setAntiAlias(true);
    size =
        (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
    dstRect = new Rect(0, 0, size, size);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Clearing first stops a repeat attach from starting a second chain that would double the
    // speed.
    handler.removeCallbacks(rotateRunnable);
    handler.postDelayed(rotateRunnable, 30);
  }

  @Override
  protected void onDetachedFromWindow() {
    handler.removeCallbacks(rotateRunnable);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Pivots on the centre of the drawn square, so the bitmap turns in place.
    canvas.rotate(rotation, size / 2, size / 2);
    canvas.drawBitmap(loadingBitmap, null, dstRect, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Parent measure specs are ignored; the view is always the 60 dp square.
    setMeasuredDimension(size, size);
  }
}
