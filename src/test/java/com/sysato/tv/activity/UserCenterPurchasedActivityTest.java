/*
 * Clicks the purchases button of a newly built user centre and checks which screen that starts,
 * first for a signed-in user and then for a guest. When signed in, the purchases screen is built
 * from that intent and has to show its title, then a toast with the server's answer. As a guest,
 * the click starts the sign-in screen.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysato.tv.tvsdk.truecolor.SysatoActivity;
import com.sysato.tvboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.Accounts;
import testsupport.AppTestRunner;

/** The purchase history the user centre's top bar opens: the account's purchases (none: billing is unpaid here). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class UserCenterPurchasedActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    /**
     * Builds a new centre on each call, so the click acts on the account state at that moment;
     * returns null if the click started nothing.
     */
    private static Intent clickPurchases() {
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)).setup().get();
        centre.findViewById(R.id.user_center_top_purchase).performClick();
        return shadowOf(centre).getNextStartedActivity();
    }

    @Test
    public void signedInUserSeesTheirPurchaseHistory() throws Exception {
        // Signs in before the centre is built, because the click chooses its target from the
        // account state.
        Accounts.signIn(RuntimeEnvironment.getApplication(), "demo@media-hub.example", "demo1234");
        Intent history = clickPurchases();
        assertEquals(UserCenterPurchasedActivity.class.getName(), history.getComponent().getClassName());

        UserCenterPurchasedActivity purchases = Robolectric.buildActivity(UserCenterPurchasedActivity.class, history).setup().get();
        assertNotNull(Screens.withText(Screens.content(purchases), "Purchases"));
        // the server answers the signed-in account's (empty) list; a request without the account is refused
        Screens.waitUntil("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No purchases yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestIsAskedToSignInFirst() {
        assertEquals(SysatoActivity.class.getName(), clickPurchases().getComponent().getClassName());
    }
}
