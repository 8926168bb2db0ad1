/*
 * A full-area overlay that centres a progress spinner and a message text side by side. show adds
 * it to a parent; dismiss removes it and always calls onDismiss. A Back key down dismisses and
 * then calls onCancel, so the listener gets onDismiss before onCancel. Key down and key up return
 * true for every key, so key presses are consumed while the window takes them.
 */
package com.sysato.tv;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class LoadingWindow extends ViewGroup implements
        android.view.KeyEvent.Callback {

    private ViewGroup parentGroup;

    private LoadingListener listener;
    private ProgressBar progressBar;
    private TextView infoText;

    private int width;
    private int height;

    public LoadingWindow(Context context, int messageId) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loading_window, this);
        progressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
        infoText = (TextView) this.findViewById(R.id.loading_info);
        // messageId is a string resource id.
        infoText.setText(messageId);
        setBackgroundResource(R.color.dialog_bg);
    }

    public void dismiss() {
        if (parentGroup != null) {
            parentGroup.removeView(this);
            parentGroup = null;
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void show(ViewGroup parent) {
        this.parentGroup = parent;
        if (parent != null) {
            parent.addView(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Unlike onKeyUp, this does not check that the window is shown, so a Back press after
        // dismissal still calls onDismiss and onCancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }

        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key up of the same Back press finds parentGroup already null, so dismiss is not
        // called again.
        if (keyCode == KeyEvent.KEYCODE_BACK && parentGroup != null) {
            dismiss();

        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The spinner and text are centred as one pair and each is centred vertically; e.g. width
        // 1000, spinner 60 and text 300 give a spinner at 320 and text from 380 to 680.
        int pbWidth = progressBar.getMeasuredWidth();
        int pbHeight = progressBar.getMeasuredHeight();
        int itWidth = infoText.getMeasuredWidth();
        int itHeight = infoText.getMeasuredHeight();

        int pbLeft = (width - pbWidth - itWidth) / 2;

        progressBar.layout(pbLeft, (height - pbHeight) / 2, pbLeft + pbWidth,
                (height + pbHeight) / 2);
        pbLeft += pbWidth;
        infoText.layout(pbLeft, (height - itHeight) / 2, pbLeft + itWidth,
                (height + itHeight) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Unspecified specs let both children take their natural size, which onLayout then
        // centres.
        int rwMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        progressBar.measure(rwMeasureSpec, rwMeasureSpec);
        infoText.measure(rwMeasureSpec, rwMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public interface LoadingListener {
        void onCancel();

        void onDismiss();
    }
}
