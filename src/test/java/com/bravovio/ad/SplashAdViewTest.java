/*
 * Checks that SplashAdView, given a config whose splash list holds a single 1kxun entry, shows an
 * image with a real size and reports the show to the tracking endpoint. The GIF library's package
 * is instrumented so that the shadow below can replace its file opening. AdTransitionActivityTest
 * reuses the same shadow.
 */
package com.bravovio.ad;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravovio.ad.modules.ApiSitesResult;
import com.sysato.tv.helper.tracking.TrackingReporterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

import testsupport.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(shadows = SplashAdViewTest.ShadowGifInfoHandle.class,
        instrumentedPackages = "pl.droidsonroids.gif")
public class SplashAdViewTest {

    /** The GIF decoder is native code the host lacks; as on a device, a PNG file is no GIF. */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class ShadowGifInfoHandle {
        /**
         * Replacing the static openFile means no native decoder is loaded, and every GIF open in
         * these tests ends in an IOException.
         */
        @Implementation
        protected static long openFile(String path) throws IOException {
            throw new IOException("not a GIF: " + path);
        }
    }

    @Test
    public void houseSplashShowsTheServedImage() throws Exception {
        // As the only entry in the splash list, this item is the one the view has to use.
        ApiSitesResult.TCApiSitesResultVendorConfigItem item = new ApiSitesResult.TCApiSitesResultVendorConfigItem();
        item.b = "1kxun";
        item.a = "app_splash";
        item.c = 1;
        // servedConfig runs before putSitesResult, so the served answer cannot replace the
        // splash-only config afterwards.
        AdManagerTest.servedConfig();
        ApiSitesResult config = new ApiSitesResult();
        config.b = new ApiSitesResult.TCApiSitesResultVendors();
        config.b.c = new ApiSitesResult.TCApiSitesResultVendorConfigItem[]{item};
        AdManager.putSitesResult(null, config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] shown = new boolean[1];
        SplashAdView splash = new SplashAdView(activity);
        splash.setListener(new AdListener2() {
            @Override
            public void onAdShown(int vendor) {
                shown[0] = true;
            }
        });
        activity.setContentView(splash);

        AdManagerTest.waitFor("the splash", () -> shown[0]);
        // The image is taken as the first child of the splash's first child, so this cast depends
        // on that layout.
        ImageView image = (ImageView) ((ViewGroup) splash.getChildAt(0)).getChildAt(0);
        assertNotNull(image.getDrawable());
        // A positive intrinsic width shows that the drawable holds a decoded image rather than an
        // empty one.
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
        // and the show is tracked
        assertNotEquals("", TrackingReporterTest.received("tcad.wedolook.com/api/splashes/show_track", "id=1"));
    }
}
