package com.sysato.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.settings.ApiUrls;
import com.bravovio.util.LocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** The API domain follows the domain the config server names, and is kept for the next start. */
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
}
