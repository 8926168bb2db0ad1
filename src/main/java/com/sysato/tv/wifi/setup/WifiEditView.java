/*
 * Shows the password entry panel: a title with the network name, a thin separator line, a text
 * line, and a short bar image under that text. The text line shows a grey hint or the typed
 * password, and the bar's background shows whether anything has been typed. onMeasure derives
 * every child size from the given size, then fills four Rects in a fixed order because each starts
 * where the one before it ends. onLayout only copies those Rects, so it depends on a prior
 * measure. Typed text builds up in passwordBuffer through setPasswordToEditText and
 * deleteLastChar.
 */
package com.sysato.tv.wifi.setup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class WifiEditView extends ViewGroup {

    // The width of this view;
    private int width;
    // The height of TitleView;
    private int titleHeight;
    private TextView titleView;
    private Rect titleRect;

    // The width of LineView
    private int lineWidth;
    // The height of LineView
    private int lineHeight;
    private ImageView lineView;
    private Rect lineRect;

    // The width and height of HintView, the width is always equal to the
    // width of this view.
    private int hintWidth;
    /**
     * hintHeight is the height left after the title, the line and a bottom margin; see onMeasure.
     */
    private int hintHeight;
    private TextView hintView;
    private Rect hintRect;

    // The width of EditView;
    private int editWidth;
    // The height of EditView;
    private int editHeight;
    private ImageView editView;
    private Rect editRect;
    /**
     * Left and right inset of the bar; the bar is centred because its width subtracts this inset
     * twice.
     */
    private int editLeft;

    /**
     * Null until setWifiName is called.
     */
    private String wifiName;
    /**
     * Holds the password as plain text, and the hint view displays this same text unmasked.
     */
    private StringBuffer passwordBuffer = new StringBuffer();

    private int lastWidth;
    private int lastHeight;

    public WifiEditView(Context context) {
        super(context);

        titleView = new TextView(context);

        /** Settings titleView **/
        titleView
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
                        R.dimen.wifi_edit_head_text_size));
        titleView.setTextColor(context.getResources().getColor(
                R.color.wifi_edit_head_text_color));
        titleView.setGravity(Gravity.CENTER);
        // Long network names are cut with an ellipsis at the end instead of wrapping.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Add to parent view.
        addView(titleView);

        lineView = new ImageView(context);
        /** Settings LineView **/
        lineView.setBackgroundColor(context.getResources().getColor(
                R.color.wifi_head_line_color));
        // Add to parent view.
        addView(lineView);

        hintView = new TextView(context);

        /** Settings hintView **/
        hintView.setSingleLine();
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimension(R.dimen.wifi_head_text_size));
        // This hint is shown until the first character is typed and again whenever the buffer
        // becomes empty.
        hintView.setText(context.getResources().getString(R.string.wifi_setting_edit_hint_text));
        hintView.setTextColor(Color.GRAY);
        // The text sits at the bottom of its area; the bottom padding set in onMeasure lifts it
        // above the bar, which shares that bottom edge.
        hintView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Background
        hintView.setBackgroundResource(0);
        addView(hintView);

        editView = new ImageView(context);
        /** Settings editView **/
        editView.setBackgroundResource(R.drawable.edit_unselect_bg);
        addView(editView);

        setBackgroundColor(Color.WHITE);

        titleRect = new Rect();
        lineRect = new Rect();
        hintRect = new Rect();
        editRect = new Rect();
    }

    /**
     * Compute the title area
     */
    private void computeTitleRect() {
        titleRect.left = 0;
        titleRect.right = width;
        titleRect.top = 0;
        titleRect.bottom = titleHeight;
    }

    /**
     * Compute the separator line
     */
    private void computeLineRect() {
        // Depends on titleRect, so computeTitleRect must run first.
        lineRect.left = titleRect.left;
        lineRect.right = titleRect.right;
        lineRect.top = titleRect.bottom;
        lineRect.bottom = lineRect.top + lineHeight;
    }

    /**
     * Compute the hintView area
     */
    private void computeHintRect() {
        // Sits directly under the separator and spans the full width.
        hintRect.left = titleRect.left;
        hintRect.right = titleRect.right;
        hintRect.top = lineRect.bottom;
        hintRect.bottom = hintRect.top + hintHeight;
    }

    /**
     * Compute the editView area
     */
    private void computeEditRect() {
        editRect.left = editLeft;
        editRect.right = editRect.left + editWidth;
        // The bar is bottom-aligned with the hint area, so it overlaps the hint's lower edge
        // instead of taking its own space.
        editRect.bottom = hintRect.bottom;
        editRect.top = editRect.bottom - editHeight;
    }

    /**
     * Delete the last char in the {@link #passwordBuffer}. At the same time
     * judge whether the {@link #passwordBuffer} is empty to modify the
     * background of {@link #editView}
     */
    public void deleteLastChar() {
        // On an empty buffer nothing happens, so extra deletes have no effect.
        final int index = passwordBuffer.length();
        if (index > 0) {
            passwordBuffer.deleteCharAt(index - 1);
            // Emptying the buffer restores the grey hint text and the unselected bar, the same
            // state as after construction.
            if (passwordBuffer.length() == 0) {
                hintView.setTextColor(Color.GRAY);
                hintView.setText(getResources().getString(R.string.wifi_setting_edit_hint_text));
                editView.setBackgroundResource(R.drawable.edit_unselect_bg);
            } else {
                hintView.setText(passwordBuffer.toString());
            }
        }
    }

    public String getPassword() {
        return passwordBuffer.toString();
    }

    public String getWifiName() {
        return wifiName;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        titleView.layout(titleRect.left, titleRect.top, titleRect.right,
                titleRect.bottom);
        lineView.layout(lineRect.left, lineRect.top, lineRect.right,
                lineRect.bottom);
        hintView.layout(hintRect.left, hintRect.top, hintRect.right,
                hintRect.bottom);
        editView.layout(editRect.left, editRect.top, editRect.right,
                editRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get measure width and height
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Sizes and Rects are recomputed only when the measured size changes; otherwise the cached
        // values are reused.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;
            
            // TitleView
            this.width = width;
            this.titleHeight = (int) (height * 0.33660132f);
            titleView.measure(
                    MeasureSpec.makeMeasureSpec(this.width,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(titleHeight,
                            MeasureSpec.EXACTLY));

            // LineView
            lineWidth = width;
            lineHeight = (int)getResources().getDimension(R.dimen.wifi_edit_line_height);
            lineView.measure(
                    MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));

            // HintView
            hintWidth = width;
            // Example: height 1000, width 500 and a 2-pixel line give a title of 336 and a hint of
            // 1000 - 336 - 2 - 205 = 457, so the hint spans 338 to 795 and the bottom 205 stay
            // empty.
            hintHeight = height - titleHeight - lineHeight
                    - (int) (height * 0.20588236f);
            hintView.measure(MeasureSpec.makeMeasureSpec(hintWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(hintHeight, MeasureSpec.EXACTLY));

            // EditView
            editLeft = (int) (this.width * 0.07453416f);
            // With width 500, editLeft is 37 and editWidth 426; at height 1000 editHeight is 26,
            // which puts the bar from 769 to 795.
            editWidth = this.width - editLeft * 2;
            editHeight = (int) (lastHeight * 0.026143791f);
            editView.measure(
                    MeasureSpec.makeMeasureSpec(editWidth,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(editHeight,
                            MeasureSpec.EXACTLY));

            // The order matters, because each Rect is derived from the one computed before it.
            computeTitleRect();
            computeLineRect();
            computeHintRect();
            computeEditRect();
            
            // A bottom padding of twice the bar height keeps the hint text clear of the bar drawn
            // over the hint's bottom edge.
            hintView.setPadding(0, 0, 0, editHeight * 2);
        }

        // Set measured width and height
        setMeasuredDimension(this.lastWidth, this.lastHeight);
    }

    public void setPasswordToEditText(String str) {

        // Each call appends and switches to the typed look, even for an empty string.
        passwordBuffer.append(str);
        hintView.setText(passwordBuffer.toString());
        hintView.setTextColor(Color.BLACK);
        editView.setBackgroundResource(R.drawable.edit_select_bg);

    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;

        // The title is a formatted string resource that takes the network name as its argument.
        titleView.setText(getResources().getString(R.string.wifi_setting_title_text, wifiName));
    }

}
