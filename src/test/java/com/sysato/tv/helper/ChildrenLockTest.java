/*
 * Checks the children's lock by driving its dialogs under Robolectric on a fresh Activity for each
 * test. The helpers always act on the most recently shown dialog. `enter` types a code on the code
 * dialog with D-pad keys, and `confirmTips` presses the confirm button of a tips dialog. `setCode`
 * chains these helpers: request a change, confirm, enter the code twice, then expect the success
 * message. The listener counts unlock callbacks, so a test can check whether an entry unlocked and
 * how many times.
 */
package com.sysato.tv.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sysato.tv.dialog.LockDialog;
import com.sysato.tv.dialog.TipsDialog;
import com.sysato.tvboy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/** The children's lock: a code is set through the dialogs, a wrong one is refused, the set one unlocks. */
@RunWith(AppTestRunner.class)
public class ChildrenLockTest {
    private Activity activity;
    private int unlocks;
    /**
     * JUnit makes a new test instance for each test, so `unlocks` starts at 0 and this listener
     * counts only the current test's unlock callbacks.
     */
    private final ChildrenLock.UnlockListener listener = new ChildrenLock.UnlockListener() {
        @Override
        public void onUnlocked() {
            unlocks++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // ChildrenLock keeps its dialogs in static fields: close them while their looper lives
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    /**
     * Each step must follow the dialog that the previous step opened, because the newest shown
     * dialog is the only one reached.
     */
    private Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the digits on the code dialog with the D-pad and presses its first button. */
    private void enter(String code) {
        // Each digit is entered as that many UP presses plus one RIGHT. For example, "1243" sends
        // 1, 2, 4 and 3 UPs, each followed by RIGHT. A '0' sends only the RIGHT, and CENTER
        // submits at the end.
        Dialog d = latest();
        // This fails fast when an earlier step left a tips dialog on top instead of the code
        // dialog.
        assertTrue(d instanceof LockDialog);
        for (char c : code.toCharArray()) {
            for (int i = 0; i < c - '0'; i++) {
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            }
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    private void confirmTips() {
        assertTrue(latest() instanceof TipsDialog);
        latest().findViewById(R.id.lock_confirm).performClick();
    }

    private String tipsMessage() {
        return ((TextView) latest().findViewById(R.id.message)).getText().toString();
    }

    /**
     * The code is entered a second time to confirm the first. The success tips dialog is left
     * shown, and the next request opens a dialog above it.
     */
    private void setCode(String code) {
        ChildrenLock.requestModify(activity, listener);
        confirmTips();
        enter(code);
        enter(code);
        assertEquals(activity.getString(R.string.dia_lock_set_up_successfully), tipsMessage());
    }

    @Test
    public void wrongCodeIsRefusedAndTheSetCodeUnlocks() {
        setCode("1234");
        // Setting a code does not unlock, and it does not call the listener either; the next test
        // asserts 0 unlocks.
        assertFalse(ChildrenLock.isUnlocked(activity));

        ChildrenLock.requestUnlock(activity, listener);
        // The last two digits are swapped, so a near miss is refused.
        enter("1243");
        assertEquals(activity.getString(R.string.dia_lock_password_input_incorrect), tipsMessage());
        assertEquals(0, unlocks);
        assertFalse(ChildrenLock.isUnlocked(activity));

        confirmTips(); // re-enter
        enter("1234");
        assertEquals(1, unlocks);
        assertTrue(ChildrenLock.isUnlocked(activity));
    }

    @Test
    public void defaultCodeCannotBeSet() {
        // With no code set, the default code is refused after its first entry, so no second entry
        // is needed.
        ChildrenLock.requestModify(activity, listener);
        confirmTips();
        enter("0000");
        assertEquals(activity.getString(R.string.dia_can_not_set_default_password), tipsMessage());
    }

    @Test
    public void resetRefusesAWrongOldCode() {
        setCode("1234");
        ChildrenLock.requestModify(activity, listener);
        confirmTips(); // yes, reset
        enter("9999");
        assertEquals(activity.getString(R.string.dia_password_input_incorrect), tipsMessage());
        // This closes the refusal without confirming it, so the reset attempt ends here.
        latest().dismiss();

        ChildrenLock.requestUnlock(activity, listener);
        enter("1234"); // the old code still holds
        // Exactly one callback is counted: neither setting the code nor the refused reset calls
        // the listener.
        assertEquals(1, unlocks);
    }
}
