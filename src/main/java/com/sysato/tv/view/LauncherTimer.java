/*
 * Displays a status strip with a network signal icon, the current time and a date that can be made
 * visible. The constructor inflates the layout and finds the three children. updateContent
 * measures them and sums the total size, and layoutChildren fills the rectangles that onMeasure
 * and onLayout apply. While the view is attached, one receiver refreshes the time, the date and
 * the network state, and another tracks the Wi-Fi signal strength. Icon changes are posted as
 * Runnables, which choose between LAN images and Wi-Fi levels using the shared isLan flag.
 */
package com.sysato.tv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.util.DeviceInfo;
import com.sysato.tv.util.TimeFormatter;
import com.sysato.tvboy.R;
import com.bravovio.util.LocalStore;

public class LauncherTimer extends ResizableViewGroup{
    public TextView timeView;
    public TextView dateView;
    public ImageView signalView;
    private Rect signalRect;
    private Rect timeRect;
    private int padding;
    private int signalHeight;
    private int signalWidth;
    private int timeHeight;
    private int timeWidth;
    private int dateWidth;
    private int dateHeight;
    private int totalHeight;
    private int totalWidth;
    private Rect dateRect;
    /**
     * Indexed by Wi-Fi level 0 to 4, which matches the five levels requested from
     * calculateSignalLevel.
     */
    private static final int[] wifiLevelIcons = new int[]{
            R.drawable.wifi_level_0,
            R.drawable.wifi_level_1,
            R.drawable.wifi_level_2,
            R.drawable.wifi_level_3,
            R.drawable.wifi_level_4
    };
    /**
     * Set by setNet from the stored network type. While it is true, Wi-Fi signal updates are
     * ignored and a disconnect shows the LAN failure icon.
     */
    private boolean isLan;
    /**
     * Obtained by wifiRefreshTask or wifiInitTask and null until one of them runs, which is why
     * the receiver and the fallback task check it.
     */
    private WifiManager wifiManager;

    public LauncherTimer(Context context) {
        // Delegates so that both constructors inflate the layout and look up the children.
        this(context, null);
    }

    public LauncherTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, so the children are already attached and initChildViews
        // has nothing to add.
        LayoutInflater.from(context).inflate(R.layout.launcher_timer, this);
        signalView = (ImageView) findViewById(R.id.rssi_level);
        timeView = (TextView) findViewById(R.id.timer);
        dateView = (TextView) findViewById(R.id.date);
    }

    private void setSignalLevel(int level) {
        // level must be 0..4; values from calculateSignalLevel with five levels always fit.
        signalView.setImageResource(wifiLevelIcons[level]);
    }

    private void updateTime() {
        timeView.setText(TimeFormatter.getCurrentTime(context));
    }

    public void setmDateState(boolean showDate) {
        // Only ever makes the date visible, and passing false changes nothing. Once visible,
        // updateContent and layoutChildren take their three-item branch.
        if (showDate == true) {
            dateView.setVisibility(View.VISIBLE);
        }
        refreshLayout();
    }

    private void updateDate() {

        dateView.setText(TimeFormatter.getCurrentDate(context));
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // TIME_TICK arrives once a minute, so the time text changes at most once a minute.
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                updateTime();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // On a connectivity change, setNet picks the icon from the connection state and
                // the stored network type.
                boolean connect = DeviceInfo.isNetworkConnected(context);
                setNet(connect);
            } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                updateDate();
            }

        }
    };
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                // A signal change only updates the icon in Wi-Fi mode and after wifiManager has
                // been obtained.
                if (isLan == false && wifiManager != null
                        && wifiManager.getConnectionInfo() != null) {
                    // calculateSignalLevel with 5 levels maps the RSSI to 0..4, a valid index into
                    // wifiLevelIcons.
                    int level = WifiManager.calculateSignalLevel(wifiManager
                            .getConnectionInfo().getRssi(), 5);
                    setSignalLevel(level);
                }
            }

        }
    };

    private void showLanOk() {
        signalView.setImageResource(R.drawable.lan_ok);
    }

    private void showLanFailed() {
        signalView.setImageResource(R.drawable.lan_fail);
    }
    private Runnable lanOkTask = new Runnable() {

        @Override
        public void run() {
            showLanOk();

        }
    };
    private Runnable lanFailTask = new Runnable() {

        @Override
        public void run() {
            showLanFailed();

        }
    };

    private Runnable wifiFallbackTask = new Runnable() {

        @Override
        public void run() {
            // Disconnected in Wi-Fi mode: shows the lowest level and starts a scan only if a
            // manager exists.
            setSignalLevel(0);
            if (wifiManager != null) {
                wifiManager.startScan();
            }

        }
    };

    private Runnable wifiRefreshTask = new Runnable() {

        @Override
        public void run() {
            // Fetches the manager from the application context and updates the level only outside
            // LAN mode, but starts a scan in either mode.
            wifiManager = (WifiManager) getContext()
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && isLan == false) {
                int level = WifiManager
                        .calculateSignalLevel(
                                info.getRssi(),
                                5);
                setSignalLevel(level);

            }
            wifiManager.startScan();

        }
    };

    private Runnable wifiInitTask = new Runnable() {

        @Override
        public void run() {
            wifiManager = (WifiManager) getContext()
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Runs once, 8 seconds after attach. In LAN mode it does nothing; otherwise it shows
            // the current level, or level 0 without connection info, and starts a scan.
            if (isLan == false) {
                if (wifiInfo != null) {
                    int level = WifiManager
                            .calculateSignalLevel(
                                    wifiInfo.getRssi(),
                                    5);
                    setSignalLevel(level);
                } else {
                    setSignalLevel(0);
                }

                wifiManager.startScan();
            }

        }
    };

    private void setNet(boolean isOk) {
        // When connected, the stored net_type chooses the mode: the LAN value sets isLan and shows
        // the LAN icon, the Wi-Fi value clears it and refreshes the level, and any other value
        // changes nothing. When disconnected, the last mode picks either the LAN failure icon or
        // the lowest Wi-Fi level.
        if (isOk) {
            String nettype = LocalStore.getString("net_type", "");
            switch (nettype) {
                case "net_type_lan0":
                    isLan = true;
                    post(lanOkTask);
                    break;
                case "net_type_wifi":
                    isLan = false;
                    post(wifiRefreshTask);
                    break;
                default:
                    break;
            }
        } else {
            if (isLan == true) {
                post(lanFailTask);
            } else {
                post(wifiFallbackTask);
            }
        }
    }

    @Override
    public void updateContent() {
        // paddingLittle comes from the superclass and separates every pair of items.
        padding = paddingLittle;
        // Each child is measured without constraints to get its natural size.
        signalView.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        signalWidth = signalView.getMeasuredWidth();
        signalHeight = signalView.getMeasuredHeight();
        timeView.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        timeWidth = timeView.getMeasuredWidth();
        timeHeight = timeView.getMeasuredHeight();

        dateView.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        dateWidth = dateView.getMeasuredWidth();
        dateHeight = dateView.getMeasuredHeight();

        if (dateView.getVisibility() == View.VISIBLE) {
            // With the date visible, the width is the three item widths plus three paddings:
            // signal 30, time 80, date 120 and padding 10 give 260. Without the date, it is signal
            // plus time plus one padding.
            totalWidth = signalWidth + timeWidth + padding + dateWidth + padding + padding;
        } else {
            totalWidth = signalWidth + timeWidth + padding;
        }
        // Height is the taller of signal and time; the date height is not included.
        totalHeight = Math.max(signalHeight, timeHeight);
    }

    @Override
    public void initViews(Context context) {

    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        if (dateView.getVisibility() == View.VISIBLE) {
            // With the date visible, items are placed right to left from totalWidth minus one
            // padding, each vertically centred. With the numbers above, time spans 170..250, date
            // 40..160 and signal 0..30.
            timeRect.right = totalWidth - padding;
            timeRect.left = timeRect.right - timeWidth;
            timeRect.top = (totalHeight - timeHeight) / 2;
            timeRect.bottom = timeRect.top + timeHeight;

            dateRect.right = timeRect.left - padding;
            dateRect.left = dateRect.right - dateWidth;
            dateRect.top = (totalHeight - dateHeight) / 2;
            dateRect.bottom = dateRect.top + dateHeight;

            signalRect.right = dateRect.left - padding;
            signalRect.left = signalRect.right - signalWidth;
            signalRect.top = (totalHeight - signalHeight) / 2;
            signalRect.bottom = signalRect.top + signalHeight;
        } else {
            // With the date hidden, the signal starts at the left edge and the time follows after
            // one padding; with the same numbers, signal spans 0..30 and time 40..120.
            signalRect.left = 0;
            signalRect.right = signalRect.left + signalWidth;
            signalRect.top = (totalHeight - signalHeight) / 2;
            signalRect.bottom = signalRect.top + signalHeight;


            timeRect.left = signalRect.right + padding;
            timeRect.right = timeRect.left + timeWidth;
            timeRect.top = (totalHeight - timeHeight) / 2;
            timeRect.bottom = timeRect.top + timeHeight;
        }
    }


    @Override
    public void initData() {
        // The rectangles must exist before layoutChildren runs.
        signalRect = new Rect();
        timeRect = new Rect();
        dateRect = new Rect();
    }

    @Override
    public void bindData(Context contxt) {

    }

    @Override
    public void initChildViews() {


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // Receivers are registered on attach and unregistered on detach, so updates only arrive
        // while the view is in a window.
        getContext().registerReceiver(timeReceiver, filter);

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        getContext().registerReceiver(wifiReceiver, wifiFilter);
        // Fills in the time and date right away instead of waiting for the first tick or date
        // change.
        updateTime();
        updateDate();

        if (isLan == false) {
            // The Wi-Fi level is first read 8 seconds after attaching, and only if not already in
            // LAN mode.
            postDelayed(wifiInitTask, 8000L);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters both receivers registered in onAttachedToWindow, which keeps registration
        // paired with attachment.
        getContext().unregisterReceiver(timeReceiver);
        getContext().unregisterReceiver(wifiReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applies the rectangles filled by layoutChildren to the three children.
        signalView.layout(signalRect.left, signalRect.top, signalRect.right, signalRect.bottom);
        timeView.layout(timeRect.left, timeRect.top, timeRect.right,
                timeRect.bottom);

        dateView.layout(dateRect.left, dateRect.top, dateRect.right, dateRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the exact sizes from updateContent, and the view reports totalWidth by
        // totalHeight whatever specs it is given.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        signalView.measure(MeasureSpec
                        .makeMeasureSpec(
                                signalWidth,
                                MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(
                                signalHeight,
                                MeasureSpec.EXACTLY)
        );
        timeView.measure(
                MeasureSpec.makeMeasureSpec(timeWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(timeHeight,
                        MeasureSpec.EXACTLY));
        dateView.measure(
                MeasureSpec.makeMeasureSpec(dateWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dateHeight,
                        MeasureSpec.EXACTLY));

        setMeasuredDimension(totalWidth, totalHeight);
    }
}
