/*
 * Opens the app manager from the intent the router starts for the download_game link and finds its
 * pages among the fragment manager's fragments, by type and isVisible. The first test checks the
 * bottom row's texts, sets a MAC address, clicks the version item and builds the info screen from
 * the intent that click started. The second test moves to the installed apps page, waits for its
 * loading dialog to close, then sends an ACTION_PACKAGE_ADDED broadcast for a package with nothing
 * to launch and checks that the item count stays the same.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.sysato.tv.OsApplication;
import com.sysato.tv.apps.AppListFragment;
import com.sysato.tv.apps.RecentAppsFragment;
import com.sysato.tvboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testsupport.AppTestRunner;
import testsupport.HomeStart;

/** The app manager of the download_game link, and the device info page its version item opens. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class SettingAndDownloadActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @Test
    public void appManagerOpensOnRecentAppsAndShowsDeviceInfo() throws Exception {
        SettingAndDownloadActivity manager = Robolectric.buildActivity(SettingAndDownloadActivity.class,
                Screens.route("truecolor-kankan://download_game")).setup().get();
        // Polls, because the page becomes visible only once the main looper has run; the |= keeps
        // true once any attached fragment has matched.
        Screens.waitUntil("the recent apps page", () -> {
            boolean recentShown = false;
            for (Fragment page : manager.getFragmentManager().getFragments()) {
                recentShown |= page instanceof RecentAppsFragment && page.isVisible();
            }
            return recentShown;
        });
        // the bottom row shows all three items, and the update button its text
        assertTrue(HomeStart.shownTexts(Screens.content(manager)).containsAll(
                Arrays.asList("Check for updates", "Settings", "Assistant", "Version")));

        // Set before the click, because the info screen reads it while it is built; the expected
        // text puts a colon after every two of the twelve hex digits, so 001A2B3C4D5E becomes
        // 00:1A:2B:3C:4D:5E.
        OsApplication.macAddress = "001A2B3C4D5E";
        Screens.withText(Screens.content(manager), manager.getString(R.string.version_show)).performClick();
        // The info screen is built from the click's intent, read as the manager's next recorded
        // start.
        FacilityInfoActivity info = Robolectric.buildActivity(FacilityInfoActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        assertEquals(info.getString(R.string.facility_mac_address, "00:1A:2B:3C:4D:5E"),
                ((android.widget.TextView) info.findViewById(R.id.mac_address)).getText().toString());
        assertNotNull(Screens.withText(Screens.content(info),
                info.getString(R.string.facility_app_version, "1.0")));
    }

    @Test
    public void clickingAnotherRowsTitleShowsItsPage() throws Exception {
        SettingAndDownloadActivity manager = Robolectric.buildActivity(SettingAndDownloadActivity.class,
                Screens.route("truecolor-kankan://download_game")).setup().get();
        Screens.waitUntil("the recent apps page", () -> shown(manager, RecentAppsFragment.class));
        // The row title is found by the string resource's text, so a changed translation changes
        // what is clicked.
        Screens.withText(Screens.content(manager), manager.getString(R.string.app_manager_already_install)).performClick();
        Screens.waitUntil("the installed apps page", () -> shown(manager, AppListFragment.class));

        // a package with nothing to launch comes in: the installed apps stay as they are
        AppListFragment apps = null;
        for (Fragment page : manager.getFragmentManager().getFragments()) {
            // Keeps the last AppListFragment in the list; if none is attached, apps stays null and
            // getItemCount below throws.
            apps = page instanceof AppListFragment ? (AppListFragment) page : apps;
        }
        final AppListFragment installed = apps;
        // The count is read only after the loading dialog has closed, so it holds the fully loaded
        // list and not a partial one.
        Screens.waitUntil("the installed apps", () -> !ShadowDialog.getLatestDialog().isShowing()); // their loading dialog
        int count = installed.getItemCount();
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        // The shadow package manager learns about the package before the broadcast, so a receiver
        // that looks it up finds it.
        shadowOf(manager.getPackageManager()).installPackage(service);
        manager.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.service")));
        // Runs the receivers the broadcast queued on the main looper before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, installed.getItemCount());
    }

    /**
     * True as soon as an attached fragment of the type is visible; false when there is none or all
     * are hidden.
     */
    private static boolean shown(SettingAndDownloadActivity manager, Class<?> type) {
        for (Fragment page : manager.getFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
