package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import testsupport.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AdManagerTest {

    static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The served vendor config, fetched as the app's start does; fetched again and awaited, so that neither a
     * config an earlier test put nor the start's own answer arriving late replaces what a test puts next.
     */
    static void servedConfig() throws Exception {
        AdManager.putSitesResult(null, null);
        AdLoader2.init(RuntimeEnvironment.getApplication());
        waitFor("the vendor config", () -> AdManager.getSitesResult(null) != null);
        // the start's own fetch, if still on its way, lands now
        long settle = System.currentTimeMillis() + 500;
        waitFor("the start's fetch", () -> System.currentTimeMillis() > settle);
    }

    @Test
    public void picksBannerVendorByWeightFromFetchedConfig() throws Exception {
        servedConfig();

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
