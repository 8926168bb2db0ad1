package com.sysato.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.settings.ApiUrls;
import com.sysato.tv.settings.AppPrefs;
import com.bravovio.util.LocalStore;
import com.bravovio.web.WebLineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** The API domain follows the domain the config server names, and is kept for the next start; mirror lines. */
@RunWith(AppTestRunner.class)
public class DomainConfigTest {

    @Test
    public void fetchedDomainIsAppliedAndStored() throws InterruptedException {
        // the domain kept by an earlier run is the one a start applies (an earlier test may have switched it)
        LocalStore.putString("sysato_domain", "service.example");
        DomainConfig.loadDomain();
        assertTrue(TvApi.youtubeIdsUrl().startsWith("http://kankan.service.example/"));

        DomainConfig.fetchDomainConfig(RuntimeEnvironment.getApplication());
        // the domain is stored before it is applied: wait for the last of the applied URLs
        for (int i = 0; i < 100 && !ApiUrls.VideoDetail.detailUrl(7).contains("media-hub"); i++) {
            Thread.sleep(50);
        }
        assertEquals("media-hub.example", LocalStore.getString("sysato_domain", null));
        assertTrue(TvApi.youtubeIdsUrl().startsWith("http://kankan.media-hub.example/"));
        assertTrue(ApiUrls.VideoDetail.detailUrl(7).startsWith("http://api.media-hub.example/"));
    }

    @Test
    public void theChosenLineSendsRequestsToItsMirrorHosts() throws InterruptedException {
        String url = "http://station.media-hub.example/api/homepage/menus";
        WebLinesUtils.fetchWebLines();
        // the settings' line choice: 0 domestic (the served mirrors), 1 oversea (the default, no mirrors)
        AppPrefs.setUserLine(RuntimeEnvironment.getApplication(), 0);
        for (int i = 0; i < 100 && WebLineManager.rewrite(url).equals(url); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://station2.media-hub.example/api/homepage/menus", WebLineManager.rewrite(url));
        AppPrefs.setUserLine(RuntimeEnvironment.getApplication(), 1);
        assertEquals(url, WebLineManager.rewrite(url));
    }
}
