/*
 * Draws one anti-aliased rounded rectangle in a chosen color; each setter redraws the view.
 */
package com.sysato.tv.tvsdk.truecolor.login2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A filled rounded rectangle drawn behind a panel.
 */
public class BackgroundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so nothing shows until setRect. setRect keeps the object it is given, so later
     * changes to it appear on the next draw.
     */
    private RectF rect = new RectF();
    private float radiusX;
    private float radiusY;

    public BackgroundView(Context context) {
        super(context);
    }

    public void setRect(RectF rect) {
        this.rect = rect;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setCornerRadius(float radiusX, float radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radii of 0 give square corners.
        canvas.drawRoundRect(rect, radiusX, radiusY, paint);
    }
}
