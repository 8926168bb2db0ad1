package com.sysato.tv.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.tv.activity.AdLoopActivity;
import com.sysato.tv.activity.ScreenProtectionActivity;
import com.sysato.tv.activity.Screens;
import com.sysato.tvboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import testsupport.AppTestRunner;
import testsupport.HomeStart;

/**
 * The screensaver: five idle minutes on the launcher open it, a key press starts the count again; it loops the
 * backend's loop ads, each for its duration, a click opens the shown ad's link, a key closes it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start; keeps the launcher's screen-size statics apart from other tests
@Config(qualifiers = HomeStart.TV)
public class ServiceBoundActivityTest {
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The solid colour of the picture the screensaver shows, waiting (15 s at most) until it is none of these. */
    private static int shownColour(Activity saver, Integer... not) throws InterruptedException {
        ImageView image = (ImageView) ((ViewGroup) banner(saver)).getChildAt(0);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // the picture arrives from another thread; the clock stays
            if (image.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                int colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                if (!Arrays.asList(not).contains(colour)) {
                    return colour;
                }
            }
        }
        throw new AssertionError("the screensaver shows no new picture");
    }

    private static View banner(Activity saver) {
        return ((ViewGroup) saver.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void idleLauncherLoopsTheBackendsAdsAndTheirLinksOpen() throws Exception {
        Activity launcher = HomeStart.launch();
        assertTrue(HomeStart.awaitFilled(launcher, 30000, Arrays.asList("The Jade Court")));
        idle(Duration.ofMinutes(4));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(Duration.ofMinutes(4));
        assertNull(Screens.started(launcher, ScreenProtectionActivity.class));

        idle(Duration.ofMinutes(1));
        Intent saver = Screens.started(launcher, ScreenProtectionActivity.class);
        assertNotNull(saver);
        Activity protection = Robolectric.buildActivity(ScreenProtectionActivity.class, saver).setup().get();
        Bitmap none = BitmapFactory.decodeResource(protection.getResources(), R.drawable.default_item_image);
        int placeholder = none.getPixel(none.getWidth() / 2, none.getHeight() / 2);
        int first = shownColour(protection, placeholder);
        idle(Duration.ofSeconds(9)); // the data file's first ad stays 10 s
        assertEquals(first, shownColour(protection, placeholder));
        idle(Duration.ofSeconds(1));
        shownColour(protection, placeholder, first);

        banner(protection).performClick();
        Intent ad = shadowOf(protection).getNextStartedActivity(); // the second ad's link: kankantv://ad_live/2
        assertEquals(AdLoopActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(2, ad.getIntExtra("ad_live_link", -1));
        assertFalse(Robolectric.buildActivity(AdLoopActivity.class, ad).setup().get().isFinishing());

        protection = Robolectric.buildActivity(ScreenProtectionActivity.class, saver).setup().get();
        protection.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(protection.isFinishing());
    }
}
