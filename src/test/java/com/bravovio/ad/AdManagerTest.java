package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bravovio.AppContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class AdManagerTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void picksBannerVendorByWeightFromFetchedConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdManager.putSitesResult(null, null);
        AdLoader2.init(app);
        waitFor("the vendor config", () -> AdManager.getSitesResult(null) != null);

        // the served banner list weighs admob 1 : 1kxun 3
        int house = 0;
        for (int i = 0; i < 4000; i++) {
            if ("1kxun".equals(AdManager.pickItem(1, null).b)) {
                house++;
            }
        }
        assertTrue("1kxun picked " + house + " of 4000", house > 2800 && house < 3200);
        // a vendor that failed before is left out of the pick
        assertEquals("admob", AdManager.pickItem(1, Collections.singletonList("1kxun")).b);
    }

    @Test
    public void slotConfigIsStoredUnderTheSlotKey() throws Exception {
        final String[] loaded = new String[1];
        AdLoader2.load(RuntimeEnvironment.getApplication(), 7, new AdCallback() {
            @Override
            public void onSuccess(String result) {
                loaded[0] = result;
            }

            @Override
            public void onFailure() {
                loaded[0] = "failed";
            }
        });
        waitFor("the slot config", () -> loaded[0] != null);
        assertEquals("7", loaded[0]);
        assertNotNull(AdManager.findItemFor("7", 1, AdManager.indexOfVendor("1kxun")));
    }
}
