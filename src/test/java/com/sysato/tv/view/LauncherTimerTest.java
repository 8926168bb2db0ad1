package com.sysato.tv.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The launcher clock: once on screen it shows the time and the date through TimeFormatter, whose
 * patterns come from the string resources time_style and date_style.
 */
@RunWith(testsupport.AppTestRunner.class)
public class LauncherTimerTest {

    private static boolean shows(String pattern, Date before, Date after, CharSequence text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(before).contentEquals(text) || format.format(after).contentEquals(text);
    }

    @Test
    public void showsTheTimeAndTheDateOnceAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LauncherTimer timer = new LauncherTimer(activity);
        Date before = new Date();
        activity.setContentView(timer);
        Date after = new Date();

        assertTrue(timer.timeView.getText().toString(), shows("HH:mm", before, after, timer.timeView.getText()));
        assertTrue(timer.dateView.getText().toString(), shows("yyyy-MM-dd EEEE", before, after, timer.dateView.getText()));
    }
}
