/*
 * Drives the account authorize flow end to end against the local test backend. Two tests work the
 * TV activity by remote keys. In one, a saved account with a live session is returned with its
 * token; in the other, an account no session knows gives RESULT_CANCELED and is dropped from the
 * store. A third test starts the flow through AccountManager.authorize from a plain activity and
 * confirms on the phone screen by a click. confirmAndWait presses the centre key and pumps the
 * main looper until the activity finishes, failing after ten seconds.
 */
package com.bravovio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;

import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.account.view.AuthorizeView;
import com.bravovio.account.view.TvStationAuthorizeView;
import com.sysato.tv.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import testsupport.Accounts;
import testsupport.Backend;

@RunWith(AppTestRunner.class)
public class QxTvAuthorizeActivityTest {

    @Test
    public void anotherAppsRequestGetsTheStoredAccountBackOnConfirmByTheRemote() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Accounts.signIn(app, "ann@media-hub.example", "ann42");
        // The signed-in session's token: the saved account carries it, and the result must return
        // it.
        String token = AppPrefs.getUserToken(app);
        AccountManager.saveAccount(app, "42", "Ann", "http://img.example/ann.png", token);
        assertTrue(new File(app.getFilesDir(), ".qx_account.dat").isFile()); // not on shared storage

        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // Android's default: no view takes focus by itself
        Intent request = new Intent(AccountStore.ACTION_AUTHORIZE);
        // Checks that the authorize action resolves to the TV activity.
        ResolveInfo target = app.getPackageManager().resolveActivity(request, 0);
        assertEquals(QxTvAuthorizeActivity.class.getName(), target.activityInfo.name);
        QxTvAuthorizeActivity activity = Robolectric.buildActivity(QxTvAuthorizeActivity.class, request)
                .setup().get();
        // The first fragment's root view is the TV authorize screen, whose fields the test reads
        // directly.
        TvStationAuthorizeView screen = (TvStationAuthorizeView) activity.getSupportFragmentManager()
                .getFragments().get(0).getView();
        assertEquals("Ann", screen.nameText.getText().toString());

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN); // one account: no "more accounts", so "other login"
        assertTrue(screen.otherLoginItem.isSelected());
        // Goes back up to the account entry so the confirm press authorizes it.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        confirmAndWait(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the saved account's token under the key "token".
        assertEquals(token, shadowOf(activity).getResultIntent().getStringExtra("token"));
    }

    @Test
    public void anExpiredAccountIsDroppedAndTheCallerToldToSignInAnotherWay() throws Exception {
        Backend.start();
        AccountManager.saveAccount(RuntimeEnvironment.getApplication(), "43", "Bo", "", "tok43"); // no session has it
        QxTvAuthorizeActivity activity = Robolectric.buildActivity(QxTvAuthorizeActivity.class,
                new Intent(AccountStore.ACTION_AUTHORIZE)).setup().get();
        confirmAndWait(activity);
        // Cancel tells the caller to sign in another way, and the refused account is removed, so
        // none are left stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(AccountStore.hasAccounts());
    }

    @Test
    public void onAPhoneTheAppsOwnSignInGetsTheStoredAccountFromTheAuthorizeScreen() throws Exception {
        // A bare Activity is the caller; the authorize request starts an activity, which the test
        // then builds by hand.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Accounts.signIn(app, "cy@media-hub.example", "cy44");
        String token = AppPrefs.getUserToken(app);
        AccountManager.saveAccount(app, "44", "Cy", "", token);
        // Holds the account passed to onSuccess; if onCancel or onFailure is called instead, it
        // stays null and the last check fails.
        final ApiUsersAuthorizationResult.AccountInfo[] chosen = new ApiUsersAuthorizationResult.AccountInfo[1];
        AccountManager.authorize(app, new AccountManager.AuthorizeCallback() {
            @Override
            public void onSuccess(ApiUsersAuthorizationResult.AccountInfo account) {
                chosen[0] = account;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure() {
            }
        });
        // not a TV: the phone screen
        QxAuthorizeActivity activity = Robolectric.buildActivity(QxAuthorizeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AuthorizeView screen = (AuthorizeView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        // The phone screen confirms by clicking its button, not by key presses.
        screen.authorizeButton.performClick();
        long deadline = System.currentTimeMillis() + 10000;
        // The same polling as confirmAndWait, without the key press.
        while (!activity.isFinishing()) {
            assertTrue("no answer from the sign-in service", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(token, chosen[0].token);
    }

    private static void press(Activity activity, int keyCode) {
        // Sends a full press, down then up, so handlers that react to either event see it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void confirmAndWait(Activity activity) throws InterruptedException {
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits for the activity to finish rather than for a callback, idling the main looper
        // every 20 ms so posted answers run; the assert fails the test after ten seconds.
        while (!activity.isFinishing()) {
            assertTrue("no answer from the sign-in service", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
