package com.sysato.tv.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.AppEnvironment;
import com.bravovio.util.DeviceUtils;
import com.sysato.tv.util.ActionRouter;

import testsupport.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Test helpers for the screens: open a link as the app does, wait for network answers, read the view tree. */
public final class Screens {
    private Screens() {
    }

    /**
     * Starts the backend stand-in, and takes the device class from this test's configuration (a TV):
     * AppEnvironment.init reads it only once per process, in whichever test of the run came first.
     */
    public static void start() {
        Backend.start();
        AppEnvironment.isTablet = DeviceUtils.isTablet(RuntimeEnvironment.getApplication());
    }

    /** The intent ActionRouter starts for a link, as a screen of the app would open it. */
    static Intent route(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.route(host, link, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(link, intent);
        return intent;
    }

    /** Idles the main looper (moving its clock) until the condition holds; network answers arrive from other threads. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // the clock moves too, so that layout passes and animations run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The tags of the given type found on the visible views under root, in tree order. */
    static <T> List<T> tags(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view.getTag()) && !found.contains(view.getTag())) {
            found.add(type.cast(view.getTag()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The first visible view under root that the test accepts, or null. */
    public static View find(View root, Predicate<View> test) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view under root that shows exactly this text, or null. */
    public static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The next started intent for this screen, passing the screens started before it (e.g. the start's popups); or null. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null
                && (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName()))) {
            // passed
        }
        return intent;
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
