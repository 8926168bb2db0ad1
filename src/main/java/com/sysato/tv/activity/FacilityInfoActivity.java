/*
 * Shows a device information screen with the IP address, app version and MAC address. onCreate
 * inflates the layout, binds four text views and calls adjustTextSizes, which scales each font to
 * the screen height and then calls showDeviceInfo. So the text is filled in only after sizing.
 * showDeviceInfo reads the MAC from OsApplication and inserts colons if it has none before writing
 * all three values through string resource formats.
 */
package com.sysato.tv.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.sysato.tv.OsApplication;
import com.sysato.tv.util.DeviceInfo;
import com.sysato.tvboy.R;

/**
 * Facility Info Page
 */
public class FacilityInfoActivity extends AppCompatActivity {

    /**
     * Only sized here; showDeviceInfo never sets its text.
     */
    private TextView facilityInfoView;
    private TextView ipAddressView;
    private TextView appVersionView;
    private TextView macAddressView;

    /**
     * 配置页面元素大小
     */
    private void adjustTextSizes() {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        facilityInfoView.setIncludeFontPadding(false);
        // Sizes are authored for a 1080-pixel-high screen and scaled linearly, multiplying before
        // dividing so integer division loses less; a 720-pixel screen gives 36*720/1080 = 24 px.
        int textSize = 36 * screenHeight / 1080;
        facilityInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ipAddressView.setIncludeFontPadding(false);
        // The IP line is one step smaller than the others, 34 px at 1080.
        textSize = 34 * screenHeight / 1080;
        ipAddressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        appVersionView.setIncludeFontPadding(false);
        textSize = 36 * screenHeight / 1080;
        appVersionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        macAddressView.setIncludeFontPadding(false);
        textSize = 36 * screenHeight / 1080;
        macAddressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Device info is loaded from here rather than from onCreate, so any caller of
        // adjustTextSizes also refreshes the text.
        showDeviceInfo();
    }

    /**
     * 显示设备信息
     */
    private void showDeviceInfo() {
        String ipString = DeviceInfo.getIpAddress(this);
        String appVersion = DeviceInfo.getAppVersion(this);
        String mac = OsApplication.macAddress;

        // Only a non-empty MAC without colons is reformatted; a MAC that already has colons is
        // shown unchanged.
        if (!TextUtils.isEmpty(mac) && !mac.contains(":")) {
            // mac格式化
            StringBuilder sb = new StringBuilder();
            char[] macArray = mac.toCharArray();
            for (int i = 0; i < macArray.length; i++) {
                sb.append(macArray[i]);
                // Adds a colon after every odd index except the last character, so "AABBCCDDEEFF"
                // becomes "AA:BB:CC:DD:EE:FF" and an odd-length "ABC" becomes "AB:C".
                if (i % 2 == 1 && i != 0 && i != macArray.length - 1) {
                    sb.append(":");
                }
            }
            mac = sb.toString();
        }

        // Each resource string is used as a format pattern that receives one value.
        ipAddressView.setText(String.format(getString(R.string.facility_ip_address), ipString));
        appVersionView.setText(String.format(getString(R.string.facility_app_version), appVersion));
        macAddressView.setText(String.format(getString(R.string.facility_mac_address), mac));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_info_layout);
        facilityInfoView = (TextView) findViewById(R.id.facility_info);
        ipAddressView = (TextView) findViewById(R.id.ip_address);
        appVersionView = (TextView) findViewById(R.id.app_version);
        macAddressView = (TextView) findViewById(R.id.mac_address);
        adjustTextSizes();
    }
}
