/*
 * Two Robolectric tests of the feedback dialog, checked against the server's feedback endpoint
 * over HTTP. The first saves a play record, builds HomeActivity, waits until some view is tagged
 * with that record, then presses DOWN and MENU. The shadow's showDialog drops the Bundle, so the
 * test builds the record's menu itself by calling onCreateDialog reflectively. It then picks the
 * feedback item, drives the dialog with keys, and checks the toast and what the server kept for
 * the video. The second test hosts the dialog on a plain activity for an unknown video id and
 * expects the refusal text.
 */
package com.sysato.tv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.AppEnvironment;
import com.bravovio.util.DeviceUtils;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.activity.HomeActivity;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestRunner;

/** Feedback on a watched video, from the history page's MENU, is reported to the server for that video. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class FeedbackDialogTest {

    /**
     * The real sleep lets worker threads progress while the paused main looper's clock stands
     * still; idling it 50 ms then runs what they posted, including delayed callbacks.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Depth-first walk from the given view that returns true as soon as any view's tag is a
     * HistoryRecord with that video id, meaning the history row has been filled.
     */
    private static boolean showsRecord(View view, int videoId) {
        if (view.getTag() instanceof HistoryRecord && ((HistoryRecord) view.getTag()).videoId == videoId) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsRecord(((ViewGroup) view).getChildAt(i), videoId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys go straight to the dialog. Up to 200 rounds of idle, at least 4 s of sleep, then wait
     * for any toast, and the latest toast's text is returned, or null if none came.
     */
    private static String toastAfter(FeedbackDialog dialog, int... keys) throws InterruptedException {
        for (int key : keys) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackFromTheHistoryMenuReachesTheServer() throws Exception {
        // a TV (AppEnvironment reads the device class once per process)
        AppEnvironment.isTablet = DeviceUtils.isTablet(RuntimeEnvironment.getApplication());
        VideoDao.savePlayRecord(1001, 100101, "demo", "http://img.media-hub.example/poster/1001.png", "Harbour Lights", 30, 0, 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        for (int i = 0; i < 300 && !showsRecord(home.findViewById(android.R.id.content), 1001); i++) {
            idle();
        }
        // down into the history row, then MENU on its first record
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // This is the id HomeActivity passed to showDialog; the same id goes to onCreateDialog
        // below so that it builds the record's menu.
        assertEquals(1007, (int) shadowOf(home).getLastShownDialogId());
        // Robolectric's showDialog(id, args) leaves the args out; build the record's menu as Android does
        Bundle args = new Bundle();
        args.putSerializable("history_info", VideoDao.getRecentPlayRecords(1).get(0));
        // onCreateDialog is protected on Activity; the reflective call still dispatches to
        // HomeActivity's override, with the record under "history_info".
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        AlertDialog menu = (AlertDialog) create.invoke(home, 1007, args);
        menu.show();
        // the record's menu: detail, delete, clear, line, feedback
        shadowOf(menu).clickOnItem(4);
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();

        // the third option (bit 4) is reported as type 3
        assertEquals("反馈成功", toastAfter(dialog, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://kankan.media-hub.example/video_kankan_tags/v2/api/tv/upfeedback.json?video_id=1001").openConnection();
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        String kept = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(kept, kept.contains("\"type\":3"));
    }

    @Test
    public void serverRefusalIsShown() throws InterruptedException {
        HistoryRecord unknown = new HistoryRecord();
        unknown.videoId = 999999;
        // A bare Activity is enough as host because the dialog receives its record directly rather
        // than through the history page.
        FeedbackDialog dialog = new FeedbackDialog(Robolectric.buildActivity(Activity.class).setup().get(), unknown);
        dialog.show();
        assertEquals("反馈失败", toastAfter(dialog, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }
}
