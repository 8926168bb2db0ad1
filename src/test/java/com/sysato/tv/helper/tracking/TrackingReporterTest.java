/*
 * Checks that usage reports reach the trackers by polling what the test backend received. One test
 * routes a pay link, builds the started pay page and runs it to destroy, then expects a page-open
 * report carrying its origin and service type. The other test sends a play report directly.
 * `received` matches a request by path and by every given fragment.
 */
package com.sysato.tv.helper.tracking;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.PlayReportSender;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;
import testsupport.Backend;

/** Usage reports reach the trackers with what they report. */
@RunWith(AppTestRunner.class)
public class TrackingReporterTest {

    /** What the backend received on that path with every given part, waiting up to 5 s; "" if nothing. */
    public static String received(String path, String... parts) throws InterruptedException {
        // Reports arrive from other threads, so the loop polls up to 250 times with a 20 ms sleep,
        // about 5 s, re-reading the backend's list each time.
        for (int i = 0; i < 250; i++) {
            // `continue next` skips to the following request as soon as one part is missing.
            next:
            for (String r : Backend.start().received()) {
                if (!r.contains(path)) {
                    continue;
                }
                for (String part : parts) {
                    if (!r.contains(part)) {
                        continue next;
                    }
                }
                // The first request that contains the path and every part is returned whole.
                return r;
            }
            Thread.sleep(20);
        }
        // Returning "" instead of null lets callers assert with `assertNotEquals("", ...)`.
        return "";
    }

    @Test
    public void aClosedPayPageReportsWhereItWasOpenedFrom() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Routing only starts the pay page. Its intent is taken from the application and the page
        // is run through to destroy, because the test expects the report once the page closes.
        ActionRouter.route(host, "truecolor-kankan://tv_pay_center/vip/track39", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(BuyTipsActivity.class, intent).setup().pause().stop().destroy();

        assertNotEquals("", received("station.tracker.example/api/track/paymentPageOpen", "from=track39",
                "service_type=vip"));
    }

    @Test
    public void aDownloadIsReportedToThePlayReportServer() throws Exception {
        // The assertion expects mode=download together with a script url that carries video id
        // 3939.
        PlayReportSender.reportPlay(RuntimeEnvironment.getApplication(), "movie", 3939, 393901, 1);
        assertNotEquals("", received("play.tracker.example/api/reports/play", "video_id=3939", "episode_id=393901",
                "mode=download", "mp4_script_url=", "mp4Script.json?id=3939&"));
    }
}
