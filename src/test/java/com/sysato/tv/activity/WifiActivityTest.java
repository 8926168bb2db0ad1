/*
 * Robolectric checks of the Wi-Fi screens. setUp gives the shadow WifiManager three WPA2 scan
 * results of different strength. It then points the app's static WifiHelper at that manager and
 * only after that builds WifiActivity, so the list reads these results. A test clicks a row, which
 * records a start-for-result, and replays that intent into WifiSettingActivity, whose keys are
 * clicked by view id to type a password. Outcomes are read from the finishing state, the result
 * intent, the latest toast and the networks the manager has saved.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.tv.OsApplication;
import com.sysato.tv.util.WifiHelper;
import com.sysato.tv.wifi.WifiItemView;
import com.sysato.tv.wifi.WifiListView;
import com.sysato.tvboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.Collections;

import testsupport.AppTestRunner;

/** The Wi-Fi list and the on-screen keyboard that connects to a network. */
@RunWith(AppTestRunner.class)
@Config(shadows = WifiActivityTest.SignalLevels.class)
public class WifiActivityTest {

    /** Robolectric gives every signal one level; a device buckets -100..-55 dBm evenly. */
    @Implements(WifiManager.class)
    public static class SignalLevels extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            // Maps -100..-55 dBm linearly onto 0..numLevels-1 with truncating division and clamps
            // both ends. With 5 levels, -95 gives 5*4/45 = 0, -75 gives 25*4/45 = 2 and -45 gives
            // 55*4/45 = 4, so the three scan results land on three distinct levels that can be
            // ordered.
            return Math.max(0, Math.min(numLevels - 1, (rssi + 100) * (numLevels - 1) / 45));
        }
    }

    private WifiManager wifiManager;
    private WifiActivity list;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Weak", "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -95, 2412),
                ShadowScanResult.newInstance("Strong", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -45, 2437),
                ShadowScanResult.newInstance("Middle", "00:00:00:00:00:03", "[WPA2-PSK-CCMP]", -75, 2462)));
        // the app's helper is static: a new one here reads this test's WifiManager
        OsApplication.appConfig = new WifiHelper(app);
        // Must come after the helper is replaced, because building runs onCreate, which lists the
        // networks.
        list = Robolectric.buildActivity(WifiActivity.class).setup().get();
    }

    private static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The row's click starts the settings screen for a result; the intent is taken from the list's
     * shadow and used to build the keyboard activity as Android would.
     */
    private Activity openKeyboardFor(WifiItemView row) {
        row.performClick();
        return Robolectric.buildActivity(WifiSettingActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Each argument is a view id on the keyboard screen, clicked in the order given, so the
     * sequence spells the typed text key by key.
     */
    private static void type(Activity keyboard, int... keys) {
        for (int key : keys) {
            keyboard.findViewById(key).performClick();
        }
    }

    @Test
    public void listsNetworksStrongestFirstAndTheTypedPasswordReachesWifi() {
        // The rows come in strength order, not scan order, since the scan put Weak first.
        WifiItemView[] rows = ((WifiListView) content(list)).getWifiListItemViews();
        assertEquals("Strong", ((ScanResult) rows[0].getTag()).SSID);
        assertEquals("Middle", ((ScanResult) rows[1].getTag()).SSID);
        assertEquals("Weak", ((ScanResult) rows[2].getTag()).SSID);
        // the title and the keyboard's header are dark on their white panels
        assertTrue(Color.luminance(((TextView) Screens.withText(content(list), "Wi-Fi networks")).getCurrentTextColor()) < 0.5f);

        Activity keyboard = openKeyboardFor(rows[0]);
        assertTrue(Color.luminance(((TextView) Screens.withText(content(keyboard), "Connect to Strong")).getCurrentTextColor()) < 0.5f);
        type(keyboard, 21, 22, 23, 23, 13, 20, 15, 24, 1, 40); // p a s s w o r d 1, connect

        assertTrue(keyboard.isFinishing());
        assertEquals("Strong", shadowOf(keyboard).getResultIntent().getStringExtra("extra_call_back"));
        // The saved SSID and key are wrapped in double quotes, the WifiConfiguration form for a
        // text name and passphrase.
        WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Strong\"", saved.SSID);
        assertEquals("\"password1\"", saved.preSharedKey);
    }

    @Test
    public void shortWpaPasswordIsRefused() {
        Activity keyboard = openKeyboardFor(((WifiListView) content(list)).getWifiListItemViews()[0]);
        // Four characters is under the eight-character minimum of a WPA passphrase, so the
        // keyboard stays open and nothing is saved.
        type(keyboard, 21, 22, 23, 23, 40); // p a s s, connect

        assertFalse(keyboard.isFinishing());
        assertEquals(keyboard.getString(R.string.wifi_password_length_error), ShadowToast.getTextOfLatestToast());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void noNetworkInRangeStillShowsTheList() {
        // Replaces setUp's results before a second activity is built; the activity built in setUp
        // is left as it was.
        shadowOf(wifiManager).setScanResults(Collections.<ScanResult>emptyList());
        WifiActivity empty = Robolectric.buildActivity(WifiActivity.class).setup().get();

        assertTrue(content(empty) instanceof WifiListView);
        assertFalse(empty.isFinishing());
    }
}
