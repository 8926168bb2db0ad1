/*
 * Drives the VIP pay page end to end under Robolectric. The page is opened from its deep link
 * through ActionRouter. The test waits until the item list and the QR image are filled, then
 * decodes the QR with ZXing. It plays the phone's part of a QR sign-in by posting the scanned code
 * to the login-confirm endpoint, which is reached through the proxy that Backend points the JVM
 * at. The test then waits for the page to swap the login QR for a pay QR and checks the activity's
 * result.
 */
package com.sysato.tv.vip.purchaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tvboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import testsupport.AppTestRunner;

/** The VIP pay page: its pay items, the login QR for a logged-out user, then the pay QR. */
@RunWith(AppTestRunner.class)
public class BuyTipsActivityTest {

    /**
     * Polls at most 500 rounds. Each round sleeps 20 ms of real time for background threads and
     * advances the main looper 100 ms so that posted answers reach the views. The final assert
     * calls the condition once more and fails the test if it still does not hold.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    /**
     * A missing drawable, or one that is not a bitmap, counts as no QR yet, so waiting can start
     * before the image arrives.
     */
    private static boolean hasQr(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /** What a phone reads from the QR code on screen. */
    public static String scan(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells ZXing the bitmap holds only an unrotated code, so it skips locating
        // it; decode throws when no code is found.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        return new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The phone's side of a QR sign-in: it confirms the code of the scanned link. */
    public static void confirmOnPhone(String link) throws Exception {
        // Everything after the first "code=" is taken, so any parameters that follow it stay part
        // of the code.
        String code = link.substring(link.indexOf("code=") + 5);
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://thirdparty.media-hub.example/api/tvsdk/loginConfirm").openConnection();
        // Writing to the output stream turns this request into a POST with a form-encoded body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("code=" + code + "&account=demo@media-hub.example&password=demo1234").getBytes("UTF-8"));
        }
        // Reading the status sends the request; any answer but 200 fails the sign-in step.
        assertEquals(200, c.getResponseCode());
    }

    /** The pay page a link opens, as the app's screens open links. */
    public static BuyTipsActivity open(String link) {
        // A bare activity is set up only to serve as the context for routing the link.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.route(host, link, null);
        // The started intent is read back and used to build the page, so the page gets the same
        // extras a real launch would.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(BuyTipsActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheServicesPayItemsAndAfterQrLoginTheUnpaidUserGetsThePayQr() throws Exception {
        final BuyTipsActivity page = open("truecolor-kankan://tv_pay_center/vip");
        final RecyclerView items = (RecyclerView) page.findViewById(R.id.pay_item_list);
        final ImageView qr = (ImageView) page.findViewById(R.id.buy_tip_qrcode);
        final TextView hint = (TextView) page.findViewById(R.id.pay_way_first);

        waitFor(() -> items.getChildCount() == 2 && hasQr(qr));
        assertEquals("VIP 1 month", ((TextView) items.getChildAt(0).findViewById(R.id.commodity_name)).getText().toString());
        assertEquals("VIP 12 months", ((TextView) items.getChildAt(1).findViewById(R.id.commodity_name)).getText().toString());
        // With no one signed in, the hint must be the no-login variant.
        assertEquals(page.getString(R.string.buy_tip_pay_first_way_on_no_login), hint.getText().toString());

        String loginLink = scan(qr);
        assertTrue(loginLink, loginLink.contains("/tvsdk/qrlogin?code="));
        // After this the page has to notice the sign-in by itself; nothing in the test pokes it.
        confirmOnPhone(loginLink);

        // the user is signed in but holds no VIP time: the page stays and shows the pay QR
        waitFor(() -> page.getString(R.string.buy_tip_pay_first_way).equals(hint.getText().toString())
                && hasQr(qr) && !scan(qr).equals(loginLink));
        assertTrue(scan(qr).contains("/tvsdk/pay?service_type=vip"));
        assertFalse(page.isFinishing());
        // The page keeps running yet has already set its result, marking the login as successful.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("is_login_success", false));
    }
}
