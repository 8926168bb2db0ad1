/*
 * A single Wi-Fi hotspot row: a ViewGroup holding a connected icon, SSID title, status text, lock
 * icon, signal-strength icon and a bottom divider. onMeasure derives every size as a fixed
 * fraction of the row's measured width and height, then computes each child rectangle once.
 * onLayout only copies those cached rectangles onto the children, so they hold nothing useful
 * until a measure pass with a changed size has run. bind and setUnSelected switch the row between
 * its selected look and its unselected look, while setConnecting, setDisconnect and clearStatus
 * change only the status text.
 */
package com.sysato.tv.wifi;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class WifiItemView extends ViewGroup {

    /**
     * Parallel to both icon arrays: index i here picks icon i there. For example, level 2 is at
     * index 1, which selects the "two" icon.
     */
    private static final int strengthLevels[] = {3, 2, 1, 0};
    private static final int unselectStrengthIcons[] = {
        R.drawable.unselect_strength_three,
        R.drawable.unselect_strength_two,
        R.drawable.unselect_strength_one,
        R.drawable.unselect_strength_none
    };

    private static final int selectStrengthIcons[] = {
        R.drawable.select_strength_three,
        R.drawable.select_strength_two,
        R.drawable.select_strength_one,
        R.drawable.select_strength_none
    };

    /**
     * Children are added in the constructor in this order, which is also their draw order.
     */
    private ImageView connectedIcon, signalIcon, lockIcon;
    private TextView titleText, statusText;
    private int viewWidth, viewHeight;

    /**
     * Pixel sizes and margins written only by onMeasure; they stay 0 until a measure pass sees a
     * new size.
     */
    private int connectedIconWidth, connectedIconHeight, titleWidth, titleHeight, 
                lockWidth, lockHeight, signalWidth, signalHeight, 
                statusWidth, statusHeight, dividerHeight, dividerMargin,
                iconMarginLeft, marginTop, titleMarginLeft, lockMarginLeft, 
                signalMarginLeft;

    /**
     * Child bounds in row coordinates, allocated once, mutated in place by the layout helpers and
     * read by onLayout.
     */
    private Rect connectedIconRect, titleRect, lockRect, signalRect, statusRect;

    /**
     * Read only when onMeasure recomputes, so it must be set before the first measure pass at the
     * final size.
     */
    private boolean offsetEnabled;
    private ImageView divider;
    private int selectedOffset;
    private Rect dividerRect;

    /**
     * width and height seed the cached size. onMeasure recomputes only when the measured size
     * differs from them. The list passes 0, 0, so any nonzero measure computes sizes and
     * rectangles.
     */
    public WifiItemView(Context context, int width, int height) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        connectedIcon = new ImageView(context);
        connectedIcon.setImageResource(R.drawable.wifi_connected);
        // Stays hidden until bind finds a matching connected SSID or showConnectedIcon is called.
        connectedIcon.setVisibility(View.GONE);
        addView(connectedIcon);

        titleText = new TextView(context);
        titleText.setTextColor(context.getResources().getColor(R.color.grid_item_select_color));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                context.getResources().getDimension(R.dimen.wifi_head_text_size));
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleText);

        lockIcon = new ImageView(context);
        lockIcon.setImageResource(R.drawable.lock_unselect);
        lockIcon.setVisibility(View.GONE);
        addView(lockIcon);

        signalIcon = new ImageView(context);
        signalIcon.setVisibility(View.GONE);
        addView(signalIcon);

        divider = new ImageView(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.wifi_hot_divider_color));
        divider.setVisibility(View.GONE);
        addView(divider);

        statusText = new TextView(context);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.wifi_connect_status_text_size));
        statusText.setSingleLine(true);
        statusText.setTextColor(getResources().getColor(R.color.wifi_item_select_color));
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        statusText.setGravity(Gravity.CENTER_VERTICAL);
        addView(statusText);

        // Empty until onMeasure fills them; onLayout before then places every child at 0,0,0,0.
        connectedIconRect = new Rect();
        titleRect = new Rect();
        lockRect = new Rect();
        signalRect = new Rect();
        dividerRect = new Rect();
        statusRect = new Rect();
    }

    /**
     * SSID.equals returns false for a null connectedSSID, so a null argument hides the icon.
     */
    private void updateConnectedIcon(ScanResult scanResult, String connectedSSID) {
        if (scanResult.SSID.equals(connectedSSID)) {
            connectedIcon.setVisibility(View.VISIBLE);
        } else {
            connectedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Starts exactly at the title's right edge with no gap, so titleRect must be computed first.
     * Like the title, it spans the full row height from the top.
     */
    private void layoutStatusRect() {
        statusRect.left = titleRect.right;
        statusRect.right = statusRect.left + statusWidth; 
        statusRect.top = 0;
        statusRect.bottom = statusRect.top + statusHeight;
    }

    /**
     * The selected offset shifts this icon right, and every rectangle to its right chains off it,
     * so the whole row shifts with it.
     */
    private void layoutConnectedIconRect() {
        if (offsetEnabled) {
            connectedIconRect.left = iconMarginLeft + selectedOffset; 
        } else {
            connectedIconRect.left = iconMarginLeft;
        }
        connectedIconRect.right = connectedIconRect.left + connectedIconWidth;
        connectedIconRect.top = marginTop;
        connectedIconRect.bottom = connectedIconRect.top + connectedIconHeight;
    }

    private void layoutTitleRect() {
        // The title sits a margin right of the connected icon even when that icon is GONE, because
        // the rectangle is fixed.
        titleRect.left = connectedIconRect.right + titleMarginLeft;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = 0;
        titleRect.bottom = titleRect.top + titleHeight;
    }

    /**
     * Placed after the lock icon; its box takes the connected icon's vertical bounds, not
     * signalHeight.
     */
    private void layoutSignalRect() {
        signalRect.left = lockRect.right + signalMarginLeft;
        signalRect.right = signalRect.left + signalWidth;
        signalRect.top = connectedIconRect.top;
        signalRect.bottom = connectedIconRect.bottom ;
    }

    /**
     * Placed after the status text. With viewHeight 72, the shared vertical bounds are top 24 and
     * bottom 24+21=45.
     */
    private void layoutLockRect() {
        lockRect.left = statusRect.right + lockMarginLeft;
        lockRect.right = lockRect.left + lockWidth;
        lockRect.top = connectedIconRect.top;
        lockRect.bottom = connectedIconRect.bottom;
    }

    /**
     * Spans the row width minus dividerMargin on each side and sits flush with the bottom edge.
     */
    private void layoutDividerRect() {
        dividerRect.left = dividerMargin;
        dividerRect.right = viewWidth - dividerMargin;
        dividerRect.bottom = viewHeight;
        dividerRect.top = dividerRect.bottom - dividerHeight;
    }

    public void showConnectedIcon() {
        connectedIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the selected look. A connecting match wins over a disconnect match; with neither,
     * the status is cleared. connectStatus must be a string resource id, because setConnecting
     * passes it to TextView.setText(int).
     */
    public void bind(ScanResult wifiScanResult, String connectedSSID, String connectingSSID, String disconnectSSID, int connectStatus) {
        updateConnectedIcon(wifiScanResult, connectedSSID);
        if (wifiScanResult.SSID.equals(connectingSSID)) {
            setConnecting(connectStatus);
        } else if(wifiScanResult.SSID.equals(disconnectSSID)){
            setDisconnect(R.string.wifi_disconnect_fail_text);
        } else {
            clearStatus();
        }
        setBackgroundResource(R.drawable.item_selected_bg);
        // Picks the "select" icon set; a level other than 3, 2, 1 or 0 leaves the previous image
        // in place.
        setSelectWifiStrength(wifiScanResult.level); 
        lockIcon.setImageResource(R.drawable.lock_select);
        titleText.setText(wifiScanResult.SSID);
        titleText.setTextColor(getResources().getColor(R.color.wifi_setting_key_broad_select_color));
    }

    public void setOffsetEnabled(boolean offsetEnabled) {
        this.offsetEnabled = offsetEnabled;
    }

    public void clearStatus() {
        statusText.setText("");
    }

    /**
     * INVISIBLE keeps the cached rectangles in effect. Clearing the title makes getSSID return an
     * empty string. The connected icon and status text are left as they are.
     */
    public void resetAccessories() {
        lockIcon.setVisibility(View.INVISIBLE);
        signalIcon.setVisibility(View.INVISIBLE);
        titleText.setText(null);
        divider.setVisibility(View.INVISIBLE); 
    }

    /**
     * Makes visible the lock, signal and divider, which the constructor leaves GONE.
     */
    public void showAccessories() {
        lockIcon.setVisibility(View.VISIBLE);
        signalIcon.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the displayed title, so SSID comparisons elsewhere match whatever setText last put
     * there.
     */
    public String getSSID() {
        return titleText.getText().toString();
    }

    /**
     * Ignores the arguments and places children from the rectangles cached by onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        connectedIcon.layout(connectedIconRect.left, connectedIconRect.top, connectedIconRect.right, connectedIconRect.bottom);
        titleText.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        lockIcon.layout(lockRect.left, lockRect.top, lockRect.right, lockRect.bottom);
        signalIcon.layout(signalRect.left, signalRect.top, signalRect.right, signalRect.bottom);
        divider.layout(dividerRect.left, dividerRect.top, dividerRect.right, dividerRect.bottom);
        statusText.layout(statusRect.left, statusRect.top, statusRect.right, statusRect.bottom);
    }

    /**
     * The spec size is used whatever its mode. All work is skipped when the size is unchanged, so
     * a change to offsetEnabled alone does not take effect.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if ((viewWidth != width) || (viewHeight != height)) {
            viewWidth = width;
            viewHeight = height;
            // Truncation shows here: for height 72, 72*0.30555555 gives 21.99…, so the icon is
            // 21x21 px.
            connectedIconHeight = (int)(viewHeight * 0.30555555f);
            connectedIconWidth = connectedIconHeight;
            connectedIcon.measure(MeasureSpec.makeMeasureSpec(connectedIconWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(connectedIconHeight, MeasureSpec.EXACTLY));

            // the offset (selected) item is laid out in a slightly narrower width
            float tempWidth = offsetEnabled ? viewWidth * 0.9699248f : viewWidth;

            // Example at width 600: with the offset, tempWidth is 581.95 and titleWidth is 270;
            // without it, titleWidth is 279.
            titleWidth = (int)(tempWidth * 0.4651163f);
            lockWidth = (int)(tempWidth * 0.037209302f);
            signalWidth = (int)(tempWidth * 0.035658915f);
            statusWidth = (int)(tempWidth * 0.24806201f);
            iconMarginLeft = (int)(tempWidth * 0.027906977f);
            titleMarginLeft = (int)(tempWidth * 0.040310077f);
            lockMarginLeft = (int)(tempWidth * 0.035658915f);
            selectedOffset = (int)(tempWidth * 0.015503876f);
            dividerMargin = (int)(tempWidth * 0.031007752f);

            // Title and status fill the whole row height; vertical centring comes from their
            // CENTER_VERTICAL gravity.
            titleHeight = viewHeight;
            titleText.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

            statusHeight = titleHeight;
            statusText.measure(MeasureSpec.makeMeasureSpec(statusWidth, MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(statusHeight, MeasureSpec.EXACTLY));

            // Lock and signal icons are square, using their width as their height.
            lockHeight = lockWidth;
            lockIcon.measure(MeasureSpec.makeMeasureSpec(lockWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lockHeight, MeasureSpec.EXACTLY));

            signalHeight = signalWidth;
            signalIcon.measure(MeasureSpec.makeMeasureSpec(signalWidth, MeasureSpec.EXACTLY) ,
                    MeasureSpec.makeMeasureSpec(signalHeight, MeasureSpec.EXACTLY));

            dividerHeight = (int)getResources().getDimension(R.dimen.wifi_list_divider_height);

            signalMarginLeft = lockMarginLeft;

            // For height 72 this gives 24 (24.99… truncated).
            marginTop = (int)(viewHeight * 0.3472222f);

            // Order matters because each helper reads rectangles set by earlier ones: connected
            // icon, title, status, lock, signal. The divider is independent.
            layoutConnectedIconRect();
            layoutTitleRect();
            layoutStatusRect();
            layoutLockRect();
            layoutSignalRect();
            layoutDividerRect();
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setConnecting(int connectStatus) {
        statusText.setText(connectStatus);
    }

    public void setContent(ScanResult wifiScanResult) {
        titleText.setText(wifiScanResult.SSID);
    }

    public void setDisconnect(int disconnectStatus) {
        statusText.setText(disconnectStatus);
    }

    /**
     * Linear search over strengthLevels. If there is no match, the signal icon keeps its previous
     * image.
     */
    public void setSelectWifiStrength(int strength) {
        int i = 0;
        int length = strengthLevels.length;
        while (i < length) {
            if (strengthLevels[i] == strength) {
                signalIcon.setImageResource(selectStrengthIcons[i]);
                break;
            }
            i += 1;
        }
    }

    /**
     * Same lookup as setSelectWifiStrength, but uses the unselected icon set.
     */
    public void setUnSelectWifiStrength(int strength) {
        int i = 0;
        int length = strengthLevels.length;
        while (i < length) {
            if (strengthLevels[i] == strength) {
                signalIcon.setImageResource(unselectStrengthIcons[i]);
                break;
            }
            i += 1;
        }
    }

    /**
     * Hides the connected icon and removes the background whatever the row's state was; the status
     * text is not touched.
     */
    public void setUnSelected(ScanResult wifiScanResult) {
        connectedIcon.setVisibility(View.GONE);
        setBackgroundResource(0);
        setUnSelectWifiStrength(wifiScanResult.level);
        lockIcon.setImageResource(R.drawable.lock_unselect);
        titleText.setText(wifiScanResult.SSID);
        titleText.setTextColor(getResources().getColor(R.color.wifi_item_unselect_color));
    }
}
