/*
 * Starts AdTransitionActivity with the id of a listener registered through AdStats, so the
 * screen's shown and closed callbacks reach the test's event list. The test waits in real time for
 * the first event. It then advances the main looper's clock to check that the screen is still open
 * after 1.5 seconds and is finishing after a further 5 seconds, with "closed" as the last event.
 */
package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTestRunner;

/** The between-screens ad: it stays while the served transition ad shows, and closes when it ends. */
@RunWith(AppTestRunner.class)
@Config(shadows = SplashAdViewTest.ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public class AdTransitionActivityTest {

    @Test
    public void transitionScreenShowsTheAdUntilItEnds() throws Exception {
        AdManagerTest.servedConfig();
        final List<String> events = new ArrayList<>();
        // AdStats returns an id for the listener, and the activity is given only this id, through
        // the extra_listener_id extra.
        int id = AdStats.addListener(new AdListener2() {
            @Override
            public void onAdShown(int vendor) {
                events.add("shown " + AdManager.vendorName(vendor));
            }

            @Override
            public void onAdClosed(int vendor) {
                events.add("closed");
            }
        });
        AdTransitionActivity screen = Robolectric.buildActivity(AdTransitionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdTransitionActivity.class)
                        .putExtra("extra_listener_id", id)).setup().get();
        AdManagerTest.waitFor("the ad", () -> !events.isEmpty());
        assertEquals("shown 1kxun", events.get(0));
        // past the one second a screen without an ad would stay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(screen.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
        assertEquals("closed", events.get(events.size() - 1));
    }
}
