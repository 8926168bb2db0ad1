/*
 * Robolectric tests of AnnouncementLoader, each against a host activity built fresh in setUp. The
 * first asks for the popup notice, polls the host's started activities for the popup intent,
 * builds AnnouncementActivity from it and presses keys on its two buttons. The second runs the
 * sync twice, waiting each time for the "notices updated" broadcast, and checks the stored count
 * through AnnouncementDao. It then opens SystemNotifyActivity and follows its second item to the
 * popup.
 */
package com.sysato.tv.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sysato.db.announcement.AnnouncementDao;
import com.sysato.tv.activity.AnnouncementActivity;
import com.sysato.tv.activity.SystemNotifyActivity;
import com.sysato.tv.activity.VideoSpecialActivity;
import com.sysato.tv.models.api.ApiPageAnnouncementResult.Announcement;
import com.sysato.tvboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

import testsupport.AppTestRunner;

/**
 * The announcements as the launcher's start asks for them: the newest popup notice opens in the popup,
 * whose second button opens its link; all notices are stored once and listed on the messages screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class AnnouncementLoaderTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The sleep gives the loader's background work real time; idling the main looper 50 ms then
     * delivers what that work posted.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Counts every matching broadcast the application has sent so far, not only new ones, so
     * callers compare against a count taken beforehand.
     */
    private int notices() {
        int n = 0;
        for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("com.sysato.tv.intent.action.update_system_notice".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Syncs as the launcher does and waits for the "notices updated" broadcast that ends the save. */
    private void sync() throws InterruptedException {
        // Polls up to 100 rounds, at least 5 s of sleep. Exactly one new broadcast is required, so
        // a sync that announced twice also fails.
        int before = notices();
        AnnouncementLoader.syncAnnouncements(activity, 0);
        for (int i = 0; i < 100 && notices() == before; i++) {
            idle();
        }
        assertEquals(before + 1, notices());
    }

    private static void key(Activity screen, int code) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void newestNoticeOpensThePopupWhoseSecondButtonOpensItsLink() throws InterruptedException {
        // Polls up to 100 rounds for the popup intent, since the loader starts it only after its
        // background work posts back.
        AnnouncementLoader.showAnnouncement(activity, 1);
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        AnnouncementActivity popup = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
        assertEquals("New films are added every week.",
                ((TextView) popup.findViewById(R.id.text_content)).getText().toString());
        idle();
        // After one idle both buttons must have a laid-out width, so neither is gone or collapsed
        // to zero.
        assertTrue(popup.findViewById(R.id.confirm).getWidth() > 0 && popup.findViewById(R.id.go_see).getWidth() > 0);
        key(popup, KeyEvent.KEYCODE_BACK); // only the buttons close it
        assertFalse(popup.isFinishing());
        // RIGHT moves focus from the first button to the second, whose ENTER starts the link; LEFT
        // then returns to the first, whose ENTER closes the popup.
        key(popup, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(popup, KeyEvent.KEYCODE_ENTER);
        Intent link = shadowOf(popup).getNextStartedActivity();
        assertEquals(VideoSpecialActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(2, link.getIntExtra("special_id", -1));
        key(popup, KeyEvent.KEYCODE_DPAD_LEFT);
        key(popup, KeyEvent.KEYCODE_ENTER);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void noticesAreStoredOnceAndListedOnTheMessagesScreen() throws InterruptedException {
        int before = AnnouncementDao.getAll().size();
        sync();
        int stored = AnnouncementDao.getAll().size();
        // A store that already held notices keeps its count, while an empty one gains three:
        // before 0 gives 3, and before 3 stays 3.
        assertEquals(Math.max(before, 3), stored); // the data file's three notices, each once
        // A second sync of the same notices must leave the count unchanged, which shows they are
        // not stored again.
        sync();
        assertEquals(stored, AnnouncementDao.getAll().size());

        SystemNotifyActivity list = Robolectric.buildActivity(SystemNotifyActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.purchased_list);
        // Waits up to 100 rounds until the grid has laid out one child per stored notice.
        for (int i = 0; i < 100 && grid.getChildCount() < stored; i++) {
            idle();
        }
        assertEquals(stored, grid.getAdapter().getItemCount());
        // RIGHT moves focus from the first item to the second; that item's tag is compared below
        // with the notice the popup was given.
        key(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle();
        key(list, KeyEvent.KEYCODE_ENTER);
        Intent popup = shadowOf(list).getNextStartedActivity();
        assertEquals(AnnouncementActivity.class.getName(), popup.getComponent().getClassName());
        Announcement second = (Announcement) grid.getLayoutManager().findViewByPosition(1).getTag();
        assertEquals(second.id, ((Announcement) popup.getSerializableExtra("com.sysato.tv.announcement")).id);
    }
}
