package com.sysato.tv.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravovio.ad.AdManager;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.ad.qxun.AdQxunVideoAd;
import com.bravovio.util.LocalStore;
import com.sysato.tv.activity.Screens;
import com.sysato.tv.activity.VideoDetailActivity;
import com.sysato.tv.view.item.AdItemView;
import com.sysato.tv.view.item.LauncherItemView;
import com.sysato.tvboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.AppTestRunner;
import testsupport.HomeStart;

/** The start: the manifest's launcher activity, under OsApplication, filled from the backend stand-in. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start; also keeps it apart from the other tests' sandbox
@Config(qualifiers = HomeStart.TV)
public class LauncherActivityTest {

    @Test
    public void startShowsTheTopBarTheMenuTabsAndTheFirstTabsTiles() throws Exception {
        LocalStore.putInt("most_new_msg_id", 3); // a notice an earlier announcement sync found unread
        Activity launcher = HomeStart.launch();
        assertTrue(launcher instanceof LauncherActivity);
        List<String> tabs = Arrays.asList("Recommended", "Movies", "TV series", "Cartoons", "Variety", "Apps"); // the data file's menu
        List<String> tiles = Arrays.asList("The Jade Court", "The Quiet Year", "Spring in Seoul", "Harbour Lights",
                "Panda Bakery", "Stage Rookies", "River Dynasty", "Mountain Letters"); // and its first tab's tiles
        View root = launcher.getWindow().getDecorView();
        List<String> wanted = new ArrayList<String>(tabs);
        wanted.addAll(tiles);
        assertTrue("launcher shows " + HomeStart.shownTexts(root), HomeStart.awaitFilled(launcher, 30000, wanted));

        List<String> top = HomeStart.shownTexts(root.findViewById(R.id.launcher_top)); // beside them an ad or the assistant
        assertTrue(top.toString(), Collections.indexOfSubList(top, Arrays.asList("Sign in", "Apps", "My history", "Search")) >= 0);
        assertEquals(tabs, HomeStart.shownTexts(root.findViewById(R.id.launcher_viewpager_title)));
        View focus = HomeStart.focus(root);
        assertTrue(String.valueOf(focus), focus instanceof LauncherItemView);
        assertEquals("The Jade Court", HomeStart.shownTexts(focus).get(0));
        ViewGroup page = (ViewGroup) focus.getParent();
        assertTrue(HomeStart.shownTexts(page).containsAll(tiles));
        int posters = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof LauncherItemView) {
                ImageView poster = (ImageView) ((ViewGroup) page.getChildAt(i)).getChildAt(0);
                assertNotNull("no image on " + HomeStart.shownTexts(page.getChildAt(i)), poster.getDrawable());
                posters++;
            }
        }
        assertEquals(tiles.size(), posters);

        // the unread notice shows the message dot on the sign-in item, sized from its image
        View dot = Screens.find(root.findViewById(R.id.launcher_top), v -> v.getId() == R.id.top_red_dot);
        assertTrue(dot != null && dot.getWidth() > 0 && dot.getHeight() > 0);
    }

    @Test
    public void okOnTheTopBarAdGivesItTheFocusAndTheNextOkOpensItsLink() throws Exception {
        // An earlier test's config stays in AdManager; the start's own fetch lands in the main looper, not yet run
        AdManager.putSitesResult(null, null);
        for (int i = 0; i < 500 && AdManager.getSitesResult(null) == null; i++) { // the start's ad config fetch
            idle(20);
        }
        // The banner's vendor is a weighted draw (AdMob 1 : house 3), and LauncherTop gives the slot to the
        // assistant at AdMob's no-fill: the served banner list keeps the house vendor alone, so no draw decides.
        ApiSitesResult.TCApiSitesResultVendors vendors = AdManager.getSitesResult(null).b;
        List<ApiSitesResult.TCApiSitesResultVendorConfigItem> house = new ArrayList<>();
        for (ApiSitesResult.TCApiSitesResultVendorConfigItem item : vendors.a) {
            if ("1kxun".equals(item.b)) {
                house.add(item);
            }
        }
        vendors.a = house.toArray(new ApiSitesResult.TCApiSitesResultVendorConfigItem[0]);
        Activity launcher = HomeStart.launch();
        View root = launcher.getWindow().getDecorView();
        assertTrue(HomeStart.awaitFilled(launcher, 30000, Collections.singletonList("The Jade Court")));
        View top = root.findViewById(R.id.launcher_top);
        for (int i = 0; i < 500 && !shown(top, AdQxunVideoAd.class); i++) { // the house banner's load
            idle(20);
        }
        assertTrue("no ad in the top bar", shown(top, AdQxunVideoAd.class));

        press(launcher, KeyEvent.KEYCODE_DPAD_UP); // to the menu's tabs
        press(launcher, KeyEvent.KEYCODE_DPAD_UP); // to the top bar
        for (int i = 0; i < 4; i++) {
            press(launcher, KeyEvent.KEYCODE_DPAD_RIGHT); // over its four items (one move per 200 ms) to the ad
        }
        assertTrue(String.valueOf(HomeStart.focus(root)), HomeStart.focus(root) instanceof AdItemView);
        press(launcher, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(String.valueOf(root.findFocus()), root.findFocus() instanceof AdQxunVideoAd);
        while (shadowOf(launcher).getNextStartedActivity() != null) { // what the start opened
        }
        press(launcher, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1003, opened.getIntExtra("video_id", -1)); // the data file's banner links to detail/1003
    }

    private static boolean shown(View view, Class<?> type) {
        return Screens.find(view, v -> type.isInstance(v) && v.getWidth() > 0) != null;
    }

    private static void press(Activity activity, int keyCode) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(250);
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
