/*
 * Builds three small screens directly, with no routed link and no backend, and checks each one by
 * its views or by the intents it starts. On the download test page the buttons are clicked in
 * order and the task's status is read after each click; the service commands they recorded are
 * then drained and compared as one sequence. The sign-in tip is driven with key events, left and
 * then Enter.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.manager.ApkDownloadManager;
import com.sysato.tv.homepage.LauncherActivity;
import com.sysato.tvboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTestRunner;
import testsupport.HomeStart;

/** Small screens the manifest declares: the static cookcook page, the APK download test page and the first sign-in tip. */
@RunWith(AppTestRunner.class)
public class SmallScreensTest {

    @Test
    public void cookCookShowsItsStaticPage() {
        CookCookActivity page = Robolectric.buildActivity(CookCookActivity.class).setup().get();
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        View shown = content.getChildAt(0);
        // the page's own layout, laid out over the whole window
        assertTrue(shown.getWidth() > 0);
        assertEquals(content.getWidth(), shown.getWidth());
        assertEquals(content.getHeight(), shown.getHeight());
    }

    @Test
    public void downloadTestPageAddsStartsPausesAndDeletesOneTask() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the service starts recorded so far, so the loop below reads only the commands
        // this page's buttons send.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start's own commands
        }
        DownloadTestActivity page = Robolectric.buildActivity(DownloadTestActivity.class).setup().get();
        // The size before the click is the index the new task should take, provided adding appends
        // it to the end of the list.
        int before = ApkDownloadManager.getDownloads().size();
        page.findViewById(R.id.add_task_btn).performClick();
        ApkDownloadInfo task = ApkDownloadManager.getDownloads().get(before);
        assertEquals("title" + task.apkId, task.apkTitle);
        // The test expects status 1 after an add or a start and 0 after a stop.
        assertEquals(1, task.status);
        page.findViewById(R.id.stop_task_btn).performClick();
        assertEquals(0, task.status);
        page.findViewById(R.id.start_task_btn).performClick();
        assertEquals(1, task.status);
        page.findViewById(R.id.delete_task_btn).performClick();

        // each button is one command to the download service: add (7), pause (3), start (6), stop (4)
        List<Integer> commands = new ArrayList<>();
        // Reads every command recorded since the drain; each one must carry this task in the url
        // extra, and its number in type, with -1 when that extra is missing.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(task.apkId, ((ApkDownloadInfo) i.getParcelableExtra("url")).apkId);
            commands.add(i.getIntExtra("type", -1));
        }
        assertEquals(Arrays.asList(7, 3, 6, 4), commands);
        // Takes the task out of the manager's list, so the downloads this test added do not stay
        // behind in the shared list.
        ApkDownloadManager.remove(task);
    }

    @Test
    public void firstLoginTipShowsItsTextsAndSkipOnTheLeftOpensTheLauncher() {
        FirstLoginTipActivity tip = Robolectric.buildActivity(FirstLoginTipActivity.class).setup().get();
        // Runs the work the screen posted, so the texts are read after it has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Welcome", "Sign in to sync your history and favourites", "Skip", "Sign in"),
                HomeStart.shownTexts(tip.findViewById(android.R.id.content)));
        // Left moves focus onto Skip and Enter activates it; the only start expected is the
        // launcher.
        tip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        tip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(LauncherActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
    }
}
