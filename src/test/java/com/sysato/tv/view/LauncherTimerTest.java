package com.sysato.tv.view;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void showsTheTimeAndTheDateOnceAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LauncherTimer timer = new LauncherTimer(activity);
        activity.setContentView(timer);

        Date now = new Date();
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now), timer.timeView.getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(now),
                timer.dateView.getText().toString());
    }
}
