/*
 * Checks that the QR pay screen gives up on an order that is never paid. The test first asks the
 * API for a trade URL for a one-month item, then opens SysatoActivity with auto_action 5, that URL
 * as the QR data, the order's name, price and currency, and a listener registered through
 * BaseDialogFragment. It checks the order lines on the page, advances the looper clock until a
 * timeout dialog appears, and confirms it. Only then must the listener report failure with the
 * item id and extra data passed in, and the screen must finish.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;
import com.sysato.tv.activity.Screens;
import com.sysato.tv.tvsdk.truecolor.SysatoActivity;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.listener.CodeListener;
import com.sysato.tv.tvsdk.truecolor.modules.ApiPayInfo;
import com.sysato.tv.tvsdk.truecolor.modules.PayRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import testsupport.AppTestRunner;
import testsupport.Backend;

/** The SDK's QR pay page polls its order, which the billing stand-in never marks paid. */
@RunWith(AppTestRunner.class)
// the fragment times out by System.currentTimeMillis: instrumenting it puts that on the test clock
@Config(instrumentedPackages = "com.sysato.tv.tvsdk.truecolor.fragment")
public class QrPayFragmentTest {

    /**
     * Up to 500 rounds, each sleeping 20 ms of real time and advancing the main looper's clock by
     * stepMillis. With a step of 3000 that is up to 1,500,000 ms of clock, about 25 minutes, while
     * real time stays near 10 s.
     */
    private static void waitFor(Callable<Boolean> condition, long stepMillis) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        }
        assertTrue(condition.call());
    }

    @Test
    public void unpaidOrderEndsAsFailedPaymentAfterTheTwoMinutes() throws Exception {
        Backend.start();
        // A list lets the anonymous callback hand the order out; it stays empty until the response
        // arrives.
        final List<ApiPayInfo> order = new ArrayList<>();
        PayRequest request = new PayRequest();
        request.code = "vip_month";
        request.subject = "VIP 1 month";
        request.count = 1;
        ApiRequests.requestTradeUrl(request, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                order.add((ApiPayInfo) response.data);
            }
        });
        // Small steps suffice here: only the response has to arrive, no timeout has to pass.
        waitFor(() -> !order.isEmpty(), 10);

        final List<String> outcome = new ArrayList<>();
        int listenerId = BaseDialogFragment.register(new CodeListener() {
            @Override
            public void onPaySuccess(int itemId, String extraData) {
                outcome.add("paid");
            }

            @Override
            public void onPayFailed(int itemId, String extraData) {
                // Both values are folded into one string, so a single comparison checks itemId and
                // extraData.
                outcome.add("failed " + itemId + " " + extraData);
            }
        });
        // product_id 1 and extra_data "order-1" are expected back in onPayFailed, giving "failed 1
        // order-1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SysatoActivity.class)
                .putExtra("auto_action", 5)
                .putExtra("qrData", order.get(0).data.url)
                .putExtra("product_id", 1)
                .putExtra("extra_data", "order-1")
                .putExtra("orderName", "VIP 1 month")
                .putExtra("orderPrice", "4.99")
                .putExtra("orderCurrency", "USD")
                .putExtra("listener_id", listenerId);
        SysatoActivity screen = Robolectric.buildActivity(SysatoActivity.class, intent).setup().get();
        View page = screen.getWindow().getDecorView();
        assertNotNull(Screens.withText(page, "Order: VIP 1 month"));
        assertNotNull(Screens.withText(page, "Price: 4.99 USD"));
        assertNotNull(Screens.withText(page, "OK"));

        // The large step moves the clock fast enough that the page's timeout passes within the
        // loop's rounds.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        // Nothing has been reported yet: the failure is reported only once the dialog is
        // confirmed.
        assertTrue(outcome.isEmpty());
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, including the listener call and the finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed 1 order-1", outcome.get(0));
        assertTrue(screen.isFinishing());
    }
}
