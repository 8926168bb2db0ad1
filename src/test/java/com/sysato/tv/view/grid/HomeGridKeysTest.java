package com.sysato.tv.view.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sysato.tv.activity.VideoDetailActivity;
import com.sysato.tv.dialog.LockDialog;
import com.sysato.tv.dialog.TipsDialog;
import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.view.LauncherTitlesView;
import com.sysato.tv.view.LauncherTopItem;
import com.sysato.tvboy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import testsupport.AppTestRunner;
import testsupport.HomeStart;

/**
 * The launcher's home grid as the app starts it: D-pad keys move across the tiles and up to the tab
 * strip and the top bar, OK on a tile opens its link, and a tile of a locked tab asks for the code first.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start; keeps the launcher's screen-size statics apart from other tests
@Config(qualifiers = HomeStart.TV)
public class HomeGridKeysTest {
    private Activity launcher;

    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    private void key(int code) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a user's pace: the tab strip animates
    }

    private View focus() {
        return HomeStart.focus(launcher.getWindow().getDecorView());
    }

    private HomePagerBaseResult.Data tile() {
        Object tag = focus().getTag();
        assertTrue(String.valueOf(focus()), tag instanceof HomePagerBaseResult.Data);
        return (HomePagerBaseResult.Data) tag;
    }

    @Test
    public void keysMoveAcrossTheTilesOkOpensOneAndALockedTabAsksForTheCode() throws Exception {
        launcher = HomeStart.launch();
        assertTrue(HomeStart.awaitFilled(launcher, 30000, Arrays.asList("The Jade Court", "Mountain Letters")));
        assertEquals("The Jade Court", tile().title);
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // the history tile beside it
        assertEquals(Collections.singletonList("Nothing watched yet"), HomeStart.shownTexts(focus()));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("The Quiet Year", tile().title);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        HomePagerBaseResult.Data harbour = tile();
        assertEquals("Harbour Lights", harbour.title);
        key(KeyEvent.KEYCODE_ENTER);
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(harbour.url, "kankantv://detail/" + detail.getIntExtra("video_id", -1));

        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_UP); // the tab strip, then the top bar's first item
        assertTrue(focus() instanceof LauncherTitlesView);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(focus() instanceof LauncherTopItem);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN); // back through the tab strip into the grid
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.launcher_viewpager);
        for (int i = 0; i < 40 && pager.getCurrentItem() % 6 != 3; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT); // right from the grid's edge turns to the next tab: on to "Cartoons", a locked one
        }
        HomeStart.awaitFilled(launcher, 10000, Collections.<String>emptyList());
        assertTrue(tile().locked);
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // screens the start opened by itself (the announcement popup)
        }
        key(KeyEvent.KEYCODE_ENTER);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        Dialog lock = ShadowDialog.getLatestDialog(); // the code, or without one the offer to set one up
        assertTrue(String.valueOf(lock), lock instanceof LockDialog || lock instanceof TipsDialog);
    }
}
