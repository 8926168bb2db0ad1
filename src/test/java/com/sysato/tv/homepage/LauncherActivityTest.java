package com.sysato.tv.homepage;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTestRunner;
import testsupport.Backend;

/** The start: the manifest's launcher activity, under OsApplication, filled from the backend stand-in. */
@RunWith(AppTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startShowsTheMenuTabsAndTheFirstTabsTiles() throws Exception {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(String.valueOf(launch), launch != null
                && LauncherActivity.class.getName().equals(launch.getComponent().getClassName()));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();

        View root = launcher.getWindow().getDecorView();
        String[] expected = {"Recommended", "Movies", "TV series", "Apps", // tabs of the data file's menu
                "Harbour Lights", "The Jade Court"};                     // tiles of the first tab
        long end = System.currentTimeMillis() + 20000;
        List<String> texts = texts(root);
        while (!texts.containsAll(java.util.Arrays.asList(expected))) {
            if (System.currentTimeMillis() > end) {
                fail("launcher shows " + texts);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            texts = texts(root);
        }
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
