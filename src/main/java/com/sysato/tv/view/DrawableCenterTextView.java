/*
 * Centers a TextView's text together with its compound drawables by setting equal padding on
 * opposite sides at every layout. Horizontal padding splits the width left over after the text,
 * the left and right drawables and their spacing. Vertical padding does the same with line height
 * times line count and the top and bottom drawables.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {
    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        Drawable topDrawable = drawables[1];
        Drawable rightDrawable = drawables[2];
        Drawable bottomDrawable = drawables[3];

        String text = getText().toString();
        TextPaint paint = getPaint();
        // Width measures the whole text as one line, while height uses the line height times the
        // line count.
        float textWidth = paint.measureText(text, 0, text.length());
        double textHeight = getLineHeight() * getLineCount();

        int idntWidth = 0;
        int paddingWidth = 0;
        if (leftDrawable != null) {
            int leftDrawableWidth = leftDrawable.getIntrinsicWidth();
            idntWidth += leftDrawableWidth;
            // Each side drawable adds 20 px plus the compound drawable padding.
            paddingWidth += (20 + (int)getCompoundDrawablePadding());
        }
        if (rightDrawable != null) {
            int rightDrawableWidth = rightDrawable.getIntrinsicWidth();
            idntWidth += rightDrawableWidth;
            paddingWidth += (20 + (int)getCompoundDrawablePadding());
        }

        float totalWidth = idntWidth + textWidth + paddingWidth;
        // Example: width 300, text 100, a 40 px left drawable and drawable padding 10 give 40 +
        // 100 + 30 = 170, so each side gets (300 - 170) / 2 = 65.
        int horizontalPadding = (int)(getWidth() - totalWidth) / 2;

        int idntHeight = 0;
        int paddingHeight = 0;
        if (topDrawable != null) {
            int topDrawableHeight = topDrawable.getIntrinsicHeight();
            idntHeight += topDrawableHeight;
            paddingHeight += (int)getCompoundDrawablePadding();
        }
        if (bottomDrawable != null) {
            int bottomDrawableHeight = bottomDrawable.getIntrinsicHeight();
            idntHeight += bottomDrawableHeight;
            paddingHeight += (int)getCompoundDrawablePadding();
        }

        float totalHeight = (float) (paddingHeight + (idntHeight + textHeight));
        int vertivalPadding = (int)(getHeight() - totalHeight) / 2;

        setPadding(horizontalPadding, vertivalPadding, horizontalPadding, vertivalPadding);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // A new text size changes the measured content, so layout is requested to recompute the
        // padding.
        requestLayout();
    }
}
