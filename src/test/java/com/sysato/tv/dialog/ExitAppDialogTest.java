package com.sysato.tv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.tv.activity.VideoDetailActivity;
import com.sysato.tvboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import testsupport.AppTestRunner;
import testsupport.HomeStart;

/** BACK on the launcher: the exit dialog with its question and the exit ad, which opens its link; the buttons stay or leave. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start; keeps the launcher's screen-size statics apart from other tests
@Config(qualifiers = HomeStart.TV)
public class ExitAppDialogTest {
    private Activity launcher;

    private void key(int code) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private Dialog dialog() {
        return ((ExitAppDialog) ((FragmentActivity) launcher).getSupportFragmentManager()
                .findFragmentByTag("ExitAppDialog")).getDialog();
    }

    /** Keys go to the dialog's window, as on a device while it is shown. */
    private Dialog dialogKey(int code) {
        Dialog dialog = dialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void backShowsTheExitAdWhichOpensItsLinkAndTheButtonsStayOrLeave() throws Exception {
        launcher = HomeStart.launch();
        assertTrue(HomeStart.awaitFilled(launcher, 30000, Arrays.asList("The Jade Court")));
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // screens the start opened by itself (the announcement popup)
        }
        key(KeyEvent.KEYCODE_BACK);
        View panel = dialog().getWindow().getDecorView();
        assertTrue(HomeStart.shownTexts(panel).containsAll(Arrays.asList("Do you want to exit?", "OK", "Cancel")));
        View adItem = ((ViewGroup) panel.findViewById(R.id.dialog_content)).getChildAt(0);
        Rect shown = new Rect();
        assertTrue(adItem.getGlobalVisibleRect(shown) && shown.height() == adItem.getHeight()); // the ad shows whole
        View background = panel.findViewById(R.id.exit_dialog_content_bg);
        assertEquals(background.getMeasuredHeight(), background.getHeight()); // the buttons sit their margin above its bottom
        dialogKey(KeyEvent.KEYCODE_DPAD_UP); // from the "cancel" button up to the ad
        Dialog dialog = dialogKey(KeyEvent.KEYCODE_ENTER);
        Intent ad = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(1006, ad.getIntExtra("video_id", -1)); // the data file's exit ad link
        assertFalse(dialog.isShowing());

        key(KeyEvent.KEYCODE_BACK);
        assertFalse(dialogKey(KeyEvent.KEYCODE_ENTER).isShowing()); // "cancel", selected first
        assertFalse(launcher.isFinishing());

        key(KeyEvent.KEYCODE_BACK);
        dialogKey(KeyEvent.KEYCODE_DPAD_LEFT);
        dialogKey(KeyEvent.KEYCODE_ENTER); // "exit"
        assertTrue(launcher.isFinishing());
    }
}
