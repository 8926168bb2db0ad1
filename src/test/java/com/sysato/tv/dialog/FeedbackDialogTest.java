package com.sysato.tv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.sysato.db.VideoDb.HistoryRecord;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import testsupport.Backend;

/** The option chosen in the feedback dialog is reported to the server for the watched video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.bravovio.AppContext.class) // until OsApplication is in the build
public class FeedbackDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String report(int videoId) throws InterruptedException {
        HistoryRecord record = new HistoryRecord();
        record.videoId = videoId;
        FeedbackDialog dialog = new FeedbackDialog(activity, record);
        dialog.show();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void chosenOptionReachesTheServer() throws Exception {
        assertEquals("反馈成功", report(1001));
        // the third option (bit 4) is reported as type 3
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://kankan.media-hub.example/video_kankan_tags/v2/api/tv/upfeedback.json?video_id=1001").openConnection();
        String kept = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(kept, kept.contains("\"type\":3"));
    }

    @Test
    public void serverRefusalIsShown() throws InterruptedException {
        assertEquals("反馈失败", report(999999));
    }
}
