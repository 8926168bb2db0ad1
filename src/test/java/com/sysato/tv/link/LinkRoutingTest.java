/*
 * Checks that each link form passed to `ActionRouter.route` starts the expected screen with the
 * extras that screen reads. `open` routes a link from a plain Activity and takes the next intent
 * recorded on the application. It asserts the screen class, using the link as the message, and
 * returns the intent for extra checks. Remote-clear links start no screen, so they are routed
 * directly and the database is checked. Market links go through `viewed`, which looks for the view
 * intent among those started.
 */
package com.sysato.tv.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.AppConfig;
import com.sysato.tv.activity.AdLoopActivity;
import com.sysato.tv.activity.ApkDetailActivity;
import com.sysato.tv.activity.ChannelActivity;
import com.sysato.tv.activity.ChildrenAllActivity;
import com.sysato.tv.activity.LiveActivity;
import com.sysato.tv.activity.LivePlayActivity;
import com.sysato.tv.activity.SearchActivity;
import com.sysato.tv.activity.SettingAndDownloadActivity;
import com.sysato.tv.activity.StarActivity;
import com.sysato.tv.activity.StarDescribeActivity;
import com.sysato.tv.activity.TopicActivity;
import com.sysato.tv.activity.VideoDetailActivity;
import com.sysato.tv.activity.VideoSpecialActivity;
import com.sysato.tv.activity.WebViewActivity;
import com.sysato.tv.player.cibn.CibnPlayerActivity;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.portrait.LiveRoomsActivity;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.vip.VipAccountActivity;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.Accounts;
import testsupport.AppTestRunner;
import testsupport.Backend;

/** Each link form the parser knows opens its screen with the extras that screen reads. */
@RunWith(AppTestRunner.class)
public class LinkRoutingTest {
    private Activity activity;
    private Application app;

    /**
     * A new host Activity for each test means no test relies on another's started intents.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each call takes exactly one recorded start. If a route started two activities, the next call
     * would receive the leftover intent.
     */
    private Intent open(String link, Class<?> screen) {
        ActionRouter.route(activity, link, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(link, intent);
        assertEquals(link, screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void videoLinksOpenTheDetailScreen() {
        Intent i = open("kankantv://detail/1001", VideoDetailActivity.class);
        assertEquals(1001, i.getIntExtra("video_id", -1));
        // Only the detail link is checked for FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Three link forms lead to the detail screen with their id as video_id.
        assertEquals(1002, open("truecolor-kankan://videos/1002", VideoDetailActivity.class).getIntExtra("video_id", -1));
        assertEquals(12, open("kankantv://children-play/12", VideoDetailActivity.class).getIntExtra("video_id", -1));
    }

    @Test
    public void playLinkOpensThePlayerOnItsVideoEpisodeSourceAndPosition() {
        // The query parameters are renamed: episode becomes episode_id, site becomes site_type and
        // start_pos becomes cur_position.
        Intent p = open("kankantv://play/2003?episode=200302&site=demo&start_pos=60000", QxPlayerActivity.class);
        assertEquals(2003, p.getIntExtra("video_id", -1));
        assertEquals(200302, p.getIntExtra("episode_id", -1));
        assertEquals("demo", p.getStringExtra("site_type"));
        assertEquals(60000, p.getIntExtra("cur_position", -1));
    }

    @Test
    public void listLinksOpenTheirScreens() {
        assertEquals("abc", open("kankantv://search/abc", SearchActivity.class).getStringExtra("search_word"));
        // The path segments movie/1/2 become type, have_detail and inner_type, and the numbers
        // stay strings ("1", "2").
        Intent c = open("kankantv://category/movie/1/2", ChannelActivity.class);
        assertEquals("movie", c.getStringExtra("type"));
        assertEquals("1", c.getStringExtra("have_detail"));
        assertEquals("2", c.getStringExtra("inner_type"));
        // With an id, a topic link opens the special screen. Without an id, it opens the topic
        // list.
        Intent t = open("kankantv://topic/5", VideoSpecialActivity.class);
        assertEquals("topic", t.getStringExtra("special_type"));
        assertEquals(5, t.getIntExtra("special_id", -1));
        open("kankantv://topic", TopicActivity.class);
        Intent s = open("kankantv://star/7", VideoSpecialActivity.class);
        assertEquals("star", s.getStringExtra("special_type"));
        assertEquals(7, s.getIntExtra("special_id", -1));
        open("kankantv://people", StarActivity.class);
        // A recommendation opens the special screen as type "other"; only that extra is checked.
        assertEquals("other", open("kankantv://recommend_video/9", VideoSpecialActivity.class).getStringExtra("special_type"));
        assertEquals(4, open("kankantv://star_describe/4", StarDescribeActivity.class).getIntExtra("star_people_id", -1));
        assertEquals(3, open("kankantv://ad_live/3", AdLoopActivity.class).getIntExtra("ad_live_link", -1));
        open("kankantv://children-all", ChildrenAllActivity.class);
        // The default 0 makes the assertion fail when the extra is missing.
        assertEquals(1, open("kankantv://download_game", SettingAndDownloadActivity.class).getIntExtra("type_select_item", 0));
    }

    @Test
    public void liveAndPayLinksOpenTheirScreens() {
        open("kankantv://live", LivePlayActivity.class);
        // Besides its type and id, a YouTube link passes itself whole as live_action.
        Intent y = open("kankantv://youtube/abc", LiveActivity.class);
        assertEquals("youtube", y.getStringExtra("live_type"));
        assertEquals("abc", y.getStringExtra("live_type_id"));
        assertEquals("kankantv://youtube/abc", y.getStringExtra("live_action"));
        // The three segments map in order to live_type, live_id and live_type_id.
        Intent tv = open("kankantv://tv_live/ch1/s2/hd", LiveActivity.class);
        assertEquals("ch1", tv.getStringExtra("live_type"));
        assertEquals("s2", tv.getStringExtra("live_id"));
        assertEquals("hd", tv.getStringExtra("live_type_id"));
        open("kankantv://tv_cibn_live", CibnPlayerActivity.class);
        Intent p = open("kankantv://portrait/ugirls", LiveRoomsActivity.class);
        assertTrue(p.getBooleanExtra("is_portrait", false));
        assertEquals("ugirls", p.getStringExtra("portrait_company"));
        // The zhanqi-live scheme puts its id and name in as strings, so "5" is not parsed.
        Intent rooms = open("zhanqi-live://list/5/Games", LiveRoomsActivity.class);
        assertEquals("5", rooms.getStringExtra("special_id"));
        assertEquals("Games", rooms.getStringExtra("special_name"));
        assertTrue(open("zhanqi-live://all", TopicActivity.class).getBooleanExtra("is_live", false));
        Intent v = open("kankantv://vip_service/cibn/2", VipAccountActivity.class);
        assertEquals("cibn", v.getStringExtra("vip_service_name"));
        assertEquals(2, v.getIntExtra("vip_serv_video_id", -1));
        Intent b = open("kankantv://tv_pay_center/cibn/8", BuyTipsActivity.class);
        // pay_length_url comes from AppConfig, not from the link, while the trailing 8 arrives as
        // the string extra_tv_pay_from.
        assertEquals(AppConfig.getTvPayUrl(), b.getStringExtra("pay_length_url"));
        assertEquals("cibn", b.getStringExtra("service_type"));
        assertEquals("8", b.getStringExtra("extra_tv_pay_from"));
    }

    @Test
    public void remoteClearLinksEmptyHistoryAndFavourites() {
        // Clearing history must leave favourites, so both kinds are stored and cleared one link at
        // a time.
        VideoDao.savePlayRecord(1001, 1, "site", "http://img.media-hub.example/poster/1001.png", "A", 10, 0, 0);
        VideoInfo video = new VideoInfo();
        video.id = 1002;
        VideoDao.addFavorite(video);
        ActionRouter.route(activity, "kankantv://remoter/clear_history", null);
        // With -1 as the second argument, no play record of video 1001 is expected after clearing
        // history.
        assertNull(VideoDao.getPlayRecord(1001, -1));
        assertTrue(VideoDao.isFavorite(1002));
        ActionRouter.route(activity, "kankantv://remoter/clear_favorite", null);
        assertFalse(VideoDao.isFavorite(1002));
    }

    @Test
    public void webAndAppLinks() {
        // The webview prefix is removed and the rest is passed on as feed_back_uri.
        assertEquals("http://help.example/faq",
                open("kankantv://webview/http://help.example/faq", WebViewActivity.class).getStringExtra("feed_back_uri"));
        assertEquals("http://help.example/a",
                open("http://help.example/a", WebViewActivity.class).getStringExtra("feed_back_uri"));
        // a link form without a screen of its own goes to the web view too
        assertEquals("kankantv://myqianxun", open("kankantv://myqianxun", WebViewActivity.class).getStringExtra("feed_back_uri"));
        // The package is not installed, so apk_update is expected false; its default of true makes
        // a missing extra fail.
        Intent apk = open("truecolor-apk://detail/5/com.example.notinstalled", ApkDetailActivity.class);
        assertEquals(5, apk.getIntExtra("apk_id", -1));
        assertEquals(false, apk.getBooleanExtra("apk_update", true));
    }

    @Test
    public void marketLinksGiveTheSignedInUsersTokenToTheServicesOwnShopAlone() throws Exception {
        // The backend is started before signing in, so the sign-in gets a token that the expected
        // url can read back.
        Backend.start();
        Accounts.signIn(app, "ann@media-hub.example", "ann42");
        // The token is appended as access_token only for the first host, and the other host's url
        // passes unchanged.
        assertEquals("http://shop.media-hub.example/item?access_token=" + AppPrefs.getUserToken(app),
                viewed("truecolor-watchingbuy://markethttp//shop.media-hub.example/item"));
        assertEquals("http://shop.example/item", viewed("truecolor-watchingbuy://markethttp//shop.example/item"));
    }

    /**
     * This drains the started intents and returns the data of the first ACTION_VIEW. Earlier
     * intents are discarded, and null is returned if none was a view.
     */
    private String viewed(String link) {
        ActionRouter.route(activity, link, null);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent.getDataString();
            }
        }
        return null;
    }
}
