package com.sysato.tv.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.AppEnvironment;
import com.bravovio.util.DeviceUtils;
import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.activity.HomeActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.ApkUpdater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import testsupport.AppTestRunner;

/**
 * The cloud favourites of a signed-in user: the records page merges the device's favourites with the
 * cloud's when it comes back, so favourites cleared on the device come back from the cloud; a phone's
 * connection pulls them too.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class FavouritesSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final boolean tablet = AppEnvironment.isTablet;

    @After
    public void tearDown() {
        AppPrefs.clearUserInfo(app);
        VideoDao.deleteFavoriteById(1004);
        AppEnvironment.isTablet = tablet;
    }

    private int favouriteUpdates() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += "com.sysato.tv.intent.action.update_favorite".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The records page goes to the background and comes back, which merges with the cloud. */
    private void comeBack(ActivityController<HomeActivity> page) throws Exception {
        final int before = favouriteUpdates();
        page.pause().resume();
        await("merge with the cloud", () -> favouriteUpdates() > before);
    }

    private static boolean shows(View view, int videoId) {
        if (view.getTag() instanceof FavoriteVideo && ((FavoriteVideo) view.getTag()).videoId == videoId) {
            return view.getVisibility() == View.VISIBLE;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), videoId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void favouritesClearedOnTheDeviceComeBackFromTheCloud() throws Exception {
        AppEnvironment.isTablet = DeviceUtils.isTablet(app); // a TV; read once per process
        // signed in, as the login stores it (the sign-in stand-in takes any account)
        ApiUserProfile.UserInfo user = new ApiUserProfile.UserInfo();
        user.userId = "7";
        AppPrefs.saveUserInfo(app, user);
        AppPrefs.setUserToken(app, "favourites-sync-test");
        VideoDao.saveFavorite(1004, "http://img.media-hub.example/poster/1004.png", "Steel River", 1, false);
        final ActivityController<HomeActivity> page = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        comeBack(page); // the cloud learns of the favourite

        ActionRouter.route(page.get(), "kankantv://remoter/clear_favorite", null); // the phone remote clears them here
        assertFalse(VideoDao.isFavorite(1004));
        comeBack(page);
        assertTrue(VideoDao.isFavorite(1004));
        await("the favourite on the page", () -> shows(page.get().getWindow().getDecorView(), 1004));
        assertEquals("Steel River", VideoDao.getFavoriteVideos(false, -1).get(0).showTitle);

        // a phone that connects pulls the cloud's favourites as well (TVPlayerService on a new phone)
        VideoDao.deleteAllFavorites();
        final int before = favouriteUpdates();
        ApkUpdater.createFavoriteSyncTask(app);
        await("the phone's pull", () -> favouriteUpdates() > before);
        assertTrue(VideoDao.isFavorite(1004));
    }
}
