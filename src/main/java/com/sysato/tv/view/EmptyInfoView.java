/*
 * Inflates a layout into itself and keeps its one text child centered within whatever size the
 * parent offers; the two setters change that text.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class EmptyInfoView extends ViewGroup {
    public TextView infoText;

    public EmptyInfoView(Context context) {
        this(context, null);
    }

    public EmptyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.state_empty_view, this);
        this.infoText = (TextView) findViewById(R.id.info_text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centers the text using measured sizes. For example, a 1000x600 view with 200x50 text
        // lays it out at (400,275)-(600,325).
        int pw = getMeasuredWidth();
        int ph = getMeasuredHeight();
        int textwidth = this.infoText.getMeasuredWidth();
        int textheight = this.infoText.getMeasuredHeight();
        this.infoText.layout((pw - textwidth) / 2, (ph - textheight) / 2, (pw + textwidth) / 2, (ph + textheight) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the view fills the space it is offered; the
        // text is measured with the same specs.
        int ow = View.MeasureSpec.getSize(widthMeasureSpec);
        int oh = View.MeasureSpec.getSize(heightMeasureSpec);
        this.infoText.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(ow, oh);
    }

    public void setEmptyInfo(String info) {
        // Null or empty strings leave the current text unchanged.
        if (!TextUtils.isEmpty(info)) {
            this.infoText.setText(info);
        }
    }

    public void setEmptyInfo(int resource) {
        this.infoText.setText(resource);
    }
}
