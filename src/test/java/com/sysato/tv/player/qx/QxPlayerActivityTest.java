package com.sysato.tv.player.qx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.player.render.VideoSurface;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import testsupport.AppTestRunner;
import testsupport.Backend;

/** A film played to its end in the player, from the extras the detail and launcher screens send. */
@RunWith(AppTestRunner.class)
public class QxPlayerActivityTest {

    @Test
    public void filmPlaysToItsEndAndItsHistoryIsSaved() throws Exception {
        Backend.start();
        // the host's part: the media player of the host is told about the stand-in's stream
        String stream = "http://media.media-hub.example/hls/1002/100201/index.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream, null), new ShadowMediaPlayer.MediaInfo(3000, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QxPlayerActivity.class);
        intent.putExtra("video_id", 1002);
        intent.putExtra("episode_id", 100201);
        intent.putExtra("is_children_video", false);
        intent.putExtra("add_ad", true);
        QxPlayerActivity player = Robolectric.buildActivity(QxPlayerActivity.class, intent).setup().get();
        VideoSurface surface = find(player.getWindow().getDecorView());
        surface.surfaceCreated(surface.getHolder());

        long end = System.currentTimeMillis() + 30000;
        while (!player.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                fail("the film did not play to its end");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        HistoryRecord record = VideoDao.getPlayRecord(1002, 100201);
        assertNotNull("no history saved", record);
        assertEquals("Noodle Kings Full film", record.showTitle);
        assertEquals("demo", record.siteType);
    }

    @Test
    public void vipFilmOfAGuestOpensTheBuyScreenInsteadOfPlaying() throws Exception {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QxPlayerActivity.class);
        intent.putExtra("video_id", 1003);
        intent.putExtra("episode_id", 100301);
        QxPlayerActivity player = Robolectric.buildActivity(QxPlayerActivity.class, intent).setup().get();
        VideoSurface surface = find(player.getWindow().getDecorView());
        surface.surfaceCreated(surface.getHolder());

        long end = System.currentTimeMillis() + 20000;
        Intent started;
        while ((started = shadowOf(player).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("no buy screen");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertEquals(BuyTipsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("vip", started.getStringExtra("service_type"));
        assertNull(VideoDao.getPlayRecord(1003, -1));
    }

    private static VideoSurface find(View view) {
        if (view instanceof VideoSurface) {
            return (VideoSurface) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoSurface found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
