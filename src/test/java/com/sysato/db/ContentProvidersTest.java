/*
 * Checks the content providers that other apps reach through a ContentResolver, under Robolectric.
 * One test installs a fake package with a launcher activity, launches it twice through
 * PackageUtils.launchApp, and expects a single row for it in the recent-apps table. The other test
 * inserts an empty row into each shared table, finds it by its _id, deletes it, and checks that an
 * unknown path on the same authority is refused with IllegalArgumentException.
 */
package com.sysato.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.sysato.tv.util.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** The providers the manifest declares for other apps (the TV's video provider has its own test). */
@RunWith(AppTestRunner.class)
public class ContentProvidersTest {

    private static int count(ContentResolver resolver, Uri uri, String where, String... args) {
        // The cursor is closed as soon as it has been counted, so the repeated counts in the loop
        // below do not leave cursors open.
        try (Cursor c = resolver.query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void anAppOpenedOnTheTvIsListedOnceInTheRecentApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        // The package, its main activity and a MAIN/LAUNCHER filter are all registered, so the
        // package manager can resolve a launch for the package.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        Uri recent = Uri.parse("content://com.sysato.tv.recentuseappdataprovider/recent_use_app");
        ContentResolver resolver = app.getContentResolver();
        PackageUtils.launchApp(app, "com.example.game");
        // The second launch of the same package must not add a second row.
        PackageUtils.launchApp(app, "com.example.game");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(1, count(resolver, recent, "package_name=?", "com.example.game"));
    }

    @Test
    public void otherAppsKeepRowsInTheSharedTablesAndUnknownTablesAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] tables = {
                "content://com.sysato.tv.my_app_provider/my_app", "content://com.sysato.tv.my_app_provider/download",
                "content://com.sysato.tv.apkdataprovides/apk_download",
                "content://com.sysato.tv.songdataprovides/song_download", "content://com.sysato.tv.songdataprovides/local_musics",
                "content://com.sysato.tv.recentuseappdataprovider/recent_use_app",
                "content://com.sysato.db.child_history_dc/child_history",
                "content://com.sysato.db.tvdb.tv_favourite_dc/tv_favourite"};
        for (String table : tables) {
            Uri uri = Uri.parse(table);
            // An empty ContentValues is enough for every table here; the returned URI ends with
            // the new row's id, which parseId reads.
            Uri row = resolver.insert(uri, new ContentValues());
            String id = String.valueOf(ContentUris.parseId(row));
            // The table URI serves as the assertion message, so a failure names the table.
            assertEquals(table, 1, count(resolver, uri, "_id=?", id));
            assertEquals(table, 1, resolver.delete(uri, "_id=?", new String[] {id}));
            assertEquals(table, 0, count(resolver, uri, "_id=?", id));
            // Only the path differs from a valid URI, so the request reaches the same provider,
            // which has to reject the table.
            Uri unknown = Uri.parse("content://" + uri.getAuthority() + "/unknown");
            assertThrows(table, IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        }
    }
}
