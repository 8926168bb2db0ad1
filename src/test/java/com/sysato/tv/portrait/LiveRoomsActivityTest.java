package com.sysato.tv.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.tv.activity.Screens;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.vip.VipAccountActivity;
import com.sysato.tvboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testsupport.Accounts;
import testsupport.AppTestRunner;
import testsupport.Backend;

/** The rooms of a live list, opened through its link. */
@RunWith(AppTestRunner.class)
public class LiveRoomsActivityTest {

    @Test
    @Config(qualifiers = "xlarge-land-television") // a TV's tiles, tall enough for a title
    public void liveListLinkShowsItsRooms() throws Exception {
        Backend.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.route(host, "zhanqi-live://list/1/News", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        LiveRoomsActivity rooms = Robolectric.buildActivity(LiveRoomsActivity.class, intent).setup().get();

        View root = rooms.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 15000;
        List<String> texts = texts(root);
        while (!texts.contains("City news live") || !texts.contains("Weather room") || !texts.contains("News")) {
            if (System.currentTimeMillis() > end) {
                fail("rooms screen shows " + texts);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            texts = texts(root);
        }
        assertTrue("a room's title has no height", Screens.withText(root, "City news live").getHeight() > 0);
    }

    @Test
    public void paidPortraitSetOfAGuestOpensItsPayPage() throws Exception {
        Backend.start();
        Intent pay = payPageOfLockedSet(openSets("ugirls"), 501);
        assertEquals(VipAccountActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(501, pay.getIntExtra("vip_serv_video_id", -1));
    }

    @Test
    public void japaneseSetsShowTheirOwnExpiryAndALockedOneOpensItsPayPage() throws Exception {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        Accounts.signIn(app, "demo@media-hub.example", "demo1234");
        // kept as for a subscriber of this company alone (the stand-in answers unpaid)
        ApiUserProfile.UserInfo info = AppPrefs.getUserInfo(app);
        info.japanPortraitExpireTime = System.currentTimeMillis() / 1000 + 86400;
        AppPrefs.saveUserInfo(app, info);

        LiveRoomsActivity portraits = openSets("japanportraits");
        assertNotNull(texts(portraits.getWindow().getDecorView()).toString(), Screens.withText(portraits.getWindow().getDecorView(),
                portraits.getString(R.string.vip_payed_date, AppUtils.formatDate(info.japanPortraitExpireTime))));
        Intent pay = payPageOfLockedSet(portraits, 601);
        assertEquals("\u65e5\u672c\u5199\u771f", pay.getStringExtra("vip_service_name"));
        assertEquals(601, pay.getIntExtra("vip_serv_video_id", -1));
    }

    private static LiveRoomsActivity openSets(String company) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.route(host, "kankantv://portrait/" + company, null);
        return Robolectric.buildActivity(LiveRoomsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Waits for the set with this id, clicks it and returns the page it opens once the unlock check answers. */
    private static Intent payPageOfLockedSet(LiveRoomsActivity portraits, int id) throws Exception {
        View root = portraits.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 15000;
        View set;
        while ((set = withTag(root, "video_id=" + id)) == null) {
            if (System.currentTimeMillis() > end) {
                fail("portrait sets shown: " + texts(root));
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500); // the app drops a click within 500 ms of the last one, which may be another test's
        set.performClick();
        Intent pay;
        while ((pay = shadowOf(portraits).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("no pay page");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pay;
    }

    private static View withTag(View view, String part) {
        if (view.getTag() instanceof String && ((String) view.getTag()).contains(part)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
