/*
 * Drives AdBannerView under Robolectric against the ad vendor config that
 * AdManagerTest.servedConfig fetches, then pumps the main looper until the banner shows. One test
 * hosts the banner through the launcher's top bar item and checks that it ends up holding an
 * AdQxunVideoAd with a decoded bitmap. The other replaces the config with a two-entry banner list
 * weighted so that "admob" is almost always tried first, and records listener callbacks to show a
 * failed vendor handing over to the next. Each test calls servedConfig before putting or relying
 * on a config, so a late startup fetch cannot overwrite it.
 */
package com.bravovio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.ad.qxun.AdQxunVideoAd;
import com.sysato.tv.view.item.AdItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTestRunner;

/** Banners, as the launcher's top bar shows one from the vendor config the app's start fetched. */
@RunWith(AppTestRunner.class)
public class AdBannerViewTest {

    @Test
    public void topBarAdShowsABannerFromTheServedConfig() throws Exception {
        AdManagerTest.servedConfig();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdItemView top = new AdItemView(activity);
        activity.setContentView(top);
        // The banner is taken as the top bar's second child, so this cast depends on the order in
        // which AdItemView adds its children.
        final AdBannerView banner = (AdBannerView) top.getChildAt(1);
        AdManagerTest.waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0);
        // the AdMob stand-in fills nothing: the house banner shows
        assertNotNull(((BitmapDrawable) ((AdQxunVideoAd) banner.getChildAt(0)).getDrawable()).getBitmap());
    }

    /**
     * Builds one vendor entry; going by these tests, b holds the vendor name, a the vendor's key
     * and c its relative weight in the pick.
     */
    private static ApiSitesResult.TCApiSitesResultVendorConfigItem item(String vendor, String key, int weight) {
        ApiSitesResult.TCApiSitesResultVendorConfigItem item = new ApiSitesResult.TCApiSitesResultVendorConfigItem();
        item.b = vendor;
        item.a = key;
        item.c = weight;
        return item;
    }

    @Test
    public void noFillFromAdMobFallsThroughToTheHouseBanner() throws Exception {
        AdManagerTest.servedConfig();
        ApiSitesResult config = new ApiSitesResult();
        config.b = new ApiSitesResult.TCApiSitesResultVendors();
        // admob comes first all but once in a million picks
        config.b.a = new ApiSitesResult.TCApiSitesResultVendorConfigItem[]{
                item("admob", "ca-app-pub-0000000000000000/1111111111", 1000000),
                item("1kxun", "launcher_banner", 1)};
        // The config is put after servedConfig has settled, so the start's own fetch cannot
        // replace this two-entry list later.
        AdManager.putSitesResult(null, config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        final AdBannerView banner = new AdBannerView(activity);
        banner.setListener(new AdListener2() {
            @Override
            public void onAdReceived(int vendor) {
                events.add("received " + AdManager.vendorName(vendor));
            }

            @Override
            public void onAdFailed(int vendor, int errorCode) {
                events.add("failed " + AdManager.vendorName(vendor));
            }
        });
        activity.setContentView(banner);

        AdManagerTest.waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        // The whole list is compared, so the order matters: the "admob" entry must fail first, and
        // only then does "1kxun" deliver, with no other callback in between.
        assertEquals(Arrays.asList("failed admob", "received 1kxun"), events);
        AdQxunVideoAd ad = (AdQxunVideoAd) banner.getChildAt(0);
        assertNotNull(((BitmapDrawable) ad.getDrawable()).getBitmap());
    }
}
