/*
 * Opens the VIP page the way the app does: a host activity routes the vip_service link, and
 * VipAccountActivity is built from the intent that routing started. The QR image is read back
 * through BuyTipsActivityTest.scan. Each test waits for the login QR, has
 * BuyTipsActivityTest.confirmOnPhone confirm it, and then waits for the page to switch to a pay
 * QR. The second test also pauses and resumes the page between showing the login QR and confirming
 * it.
 */
package com.sysato.tv.vip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.UserLoginChecker;
import com.sysato.tv.view.layout.VipAccountLayout;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import testsupport.AppTestRunner;

/** The VIP page the user centre's VIP card opens: a guest signs in by its QR, then gets the pay QR (unpaid). */
@RunWith(AppTestRunner.class)
public class VipAccountActivityTest {

    /**
     * Each of up to 500 rounds sleeps 20 ms of real time and moves the looper clock 100 ms, so up
     * to 50 s of clock.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    private static String shown(ImageView qr) throws Exception {
        // Returns "" until a bitmap is shown, so the contains checks stay false instead of
        // scanning an empty view.
        return qr.getDrawable() instanceof BitmapDrawable ? BuyTipsActivityTest.scan(qr) : "";
    }

    @Test
    public void guestSignsInByTheQrAndThenGetsThePayQr() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.route(host, "truecolor-kankan://vip_service/0", null);
        // getNextStartedActivity takes the intent the route started, and the page is built from
        // it.
        VipAccountActivity page = Robolectric.buildActivity(VipAccountActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The QR view is found by position under the content frame; a different layout breaks this
        // cast.
        final ImageView qr = ((VipAccountLayout) ((android.view.ViewGroup) page.findViewById(android.R.id.content))
                .getChildAt(0)).detailView.qrContent;

        waitFor(() -> shown(qr).contains("/tvsdk/qrlogin?code="));
        // shown(qr) is read again, so the code confirmed is the one on screen at this moment.
        BuyTipsActivityTest.confirmOnPhone(shown(qr));
        waitFor(() -> shown(qr).contains("/tvsdk/pay?service_type="));
    }

    @Test
    public void aScanAfterThePageWasPausedStillSignsIn() throws Exception {
        // Without the reset, the page could reuse a login code that was already confirmed.
        UserLoginChecker.reset(); // a new login code, not the one another test of this run signed in with
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.route(host, "truecolor-kankan://vip_service/0", null);
        ActivityController<VipAccountActivity> controller = Robolectric.buildActivity(VipAccountActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final ImageView qr = ((VipAccountLayout) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content))
                .getChildAt(0)).detailView.qrContent;
        waitFor(() -> shown(qr).contains("/tvsdk/qrlogin?code="));

        controller.pause();
        // The sleep gives a request still running elsewhere time to answer; the idle then runs
        // what it posted while the page was paused.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a poll still in flight answers "not yet"
        controller.resume();
        // The scan comes only after resume, and it must still lead to the pay QR.
        BuyTipsActivityTest.confirmOnPhone(shown(qr));
        waitFor(() -> shown(qr).contains("/tvsdk/pay?service_type="));
    }
}
