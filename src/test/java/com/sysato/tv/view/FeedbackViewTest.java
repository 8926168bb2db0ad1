/*
 * Drives FeedbackDialog with key events. setUp shows the dialog in a plain activity for a history
 * record, using overrides that record the submitted option in chosen and a close in closed before
 * the dialog's own handling runs. The tests send ACTION_DOWN events and check which option reached
 * onOptionSelected. After each test, awaitTheAnswer pumps the main looper until a toast appears,
 * but only when an option was submitted.
 */
package com.sysato.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.tv.dialog.FeedbackDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestRunner;

/** The feedback view's D-pad choice reaches the dialog that hosts it. */
@RunWith(AppTestRunner.class)
public class FeedbackViewTest {
    private Activity activity;
    /**
     * One-element arrays let the anonymous subclass write them; 0 means no option was submitted.
     */
    private final int[] chosen = {0};
    private final boolean[] closed = {false};
    private FeedbackDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryRecord record = new HistoryRecord();
        record.videoId = 1;
        dialog = new FeedbackDialog(activity, record) {
            @Override
            public void onOptionSelected(int option) {
                chosen[0] = option;
                // Calling super keeps the dialog's own handling, so it still closes after a
                // submit.
                super.onOptionSelected(option);
            }

            @Override
            public void onClose() {
                closed[0] = true;
                super.onClose();
            }
        };
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    /** A submitted choice's answer lands here, not in the next test. */
    @After
    public void awaitTheAnswer() throws InterruptedException {
        // Runs only when an option was chosen; it stops at the first toast or after 250 rounds of
        // 20 ms, about 5 s.
        for (int i = 0; i < 250 && chosen[0] != 0 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private void press(int keyCode) {
        // Only ACTION_DOWN is sent; the tests rely on the dialog acting on the press alone.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void submitSendsTheOptionMovedTo() {
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Confirming on the option row does nothing; the button row starts on Submit.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, chosen[0]);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(4, chosen[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leftFromTheFirstOptionWrapsToTheLast() {
        // Left from the first option wraps to the last one, which is reported as 8.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(8, chosen[0]);
    }

    @Test
    public void cancelClosesWithoutSubmitting() {
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Cancel closes the dialog without calling onOptionSelected, so chosen keeps its 0.
        assertEquals(0, chosen[0]);
        assertTrue(closed[0]);
        assertFalse(dialog.isShowing());
    }
}
