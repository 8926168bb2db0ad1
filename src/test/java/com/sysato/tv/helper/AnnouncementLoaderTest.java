package com.sysato.tv.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sysato.db.announcement.AnnouncementDao;
import com.sysato.db.announcement.AnnouncementDb;
import com.sysato.tv.activity.AnnouncementActivity;
import com.sysato.tv.models.api.ApiPageAnnouncementResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Backend;

/** New system notices are stored once, and the newest one opens in the announcement popup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.bravovio.AppContext.class) // until OsApplication is in the build
public class AnnouncementLoaderTest {
    private Activity activity;

    @Before
    public void setUp() {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnnouncementDb.init(activity.getApplicationContext());
    }

    private int stored() {
        return AnnouncementDao.getAll().size();
    }

    private int notices() {
        int n = 0;
        for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("com.sysato.tv.intent.action.update_system_notice".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Syncs and waits for the "notices updated" broadcast that ends the save. */
    private void sync() throws InterruptedException {
        int before = notices();
        AnnouncementLoader.syncAnnouncements(activity, 1);
        for (int i = 0; i < 100 && notices() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, notices());
    }

    @Test
    public void newNoticesAreStoredOnce() throws InterruptedException {
        sync();
        assertEquals(2, stored());
        sync();
        assertEquals(2, stored());
    }

    @Test
    public void newestNoticeOpensThePopup() throws InterruptedException {
        AnnouncementLoader.showAnnouncement(activity, 1);
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(AnnouncementActivity.class.getName(), intent.getComponent().getClassName());
        ApiPageAnnouncementResult.Announcement notice = (ApiPageAnnouncementResult.Announcement)
                intent.getSerializableExtra("com.sysato.tv.announcement");
        assertEquals(2, notice.id);
        assertEquals("Service maintenance on Sunday night.", notice.content);
    }
}
