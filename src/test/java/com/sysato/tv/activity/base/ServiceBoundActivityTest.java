package com.sysato.tv.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.sysato.tv.activity.ScreenProtectionActivity;
import com.sysato.tv.activity.TopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import testsupport.AppTestRunner;

/** The screensaver: five idle minutes on a screen open it, a key press starts the count again, a key closes it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class ServiceBoundActivityTest {
    @Test
    public void screensaverOpensAfterFiveIdleMinutes() {
        TopicActivity screen = Robolectric.buildActivity(TopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent saver = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScreenProtectionActivity.class.getName(), saver.getComponent().getClassName());
        ScreenProtectionActivity protection = Robolectric.buildActivity(ScreenProtectionActivity.class, saver).setup().get();
        protection.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(protection.isFinishing());
    }
}
