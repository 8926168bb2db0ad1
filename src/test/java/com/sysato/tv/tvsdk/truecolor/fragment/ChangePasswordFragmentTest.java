/*
 * Drives the change-password screen end to end under Robolectric. submit signs an account in,
 * registers a listener whose callbacks append "changed" or "failed" to results, launches
 * SysatoActivity with auto_action 4 and that listener's id, then fills the form's three fields and
 * clicks submit. The outcome arrives later through results, which the tests poll with waitFor.
 * loginStatus then checks, with a fresh login, which password the account accepts now.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.sysato.tv.tvsdk.truecolor.SysatoActivity;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.listener.ChangePasswordListener;
import com.sysato.tv.tvsdk.truecolor.login2.ResetPasswordView;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import testsupport.Accounts;
import testsupport.AppTestRunner;

/** The SDK's change-password screen (SysatoActivity, auto_action 4) for the signed-in account. */
@RunWith(AppTestRunner.class)
public class ChangePasswordFragmentTest {
    /**
     * One entry per listener callback, in call order; the tests read element 0, the first outcome
     * reported.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Set by submit, so each test calls submit before reading it.
     */
    private SysatoActivity screen;

    /**
     * Polls up to 500 rounds, each sleeping 20 ms and then idling the main looper, so about 10 s
     * of real time, and finally asserts the condition so a timeout fails the test. The sleep lets
     * answers from other threads arrive; the idle runs the callbacks they posted to the main
     * thread.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Signs the account in, opens the screen and submits the typed passwords. */
    private void submit(String account, String password, String typedOld, String typedNew, String confirmation)
            throws Exception {
        Accounts.signIn(RuntimeEnvironment.getApplication(), account, password);
        // The id returned here travels in the intent as listener_id, which is how the screen
        // reaches this listener.
        int listenerId = ChangePasswordFragment.register(new ChangePasswordListener() {
            @Override
            public void onChangeSuccess() {
                results.add("changed");
            }

            @Override
            public void onChangeFailed() {
                results.add("failed");
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SysatoActivity.class)
                .putExtra("auto_action", 4).putExtra("listener_id", listenerId);
        screen = Robolectric.buildActivity(SysatoActivity.class, intent).setup().get();
        // Runs work that setup posted, so the form exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) screen.findViewById(android.R.id.content);
        // The form is found by position, as the first child of the first child of the content
        // frame; a different view tree breaks this cast.
        ResetPasswordView form = (ResetPasswordView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        form.originalPassword.setText(typedOld);
        form.newPassword.setText(typedNew);
        form.confirmPassword.setText(confirmation);
        // The click only starts the change; callers wait on results for the outcome.
        form.submitButton.performClick();
    }

    private static String loginStatus(String account, String password) throws Exception {
        // A one-element array lets the lambda store the status, since captured locals must be
        // effectively final; null means no answer yet.
        final String[] status = new String[1];
        ApiRequests.login(account, password, response -> status[0] = ((ApiUserLogin) response.data).status);
        waitFor(() -> status[0] != null);
        return status[0];
    }

    @Test
    public void newPasswordReplacesTheOldOne() throws Exception {
        submit("change26@media-hub.example", "first-pass", "first-pass", "second-pass", "second-pass");

        waitFor(() -> !results.isEmpty());
        assertEquals("changed", results.get(0));
        assertTrue(screen.isFinishing());
        assertEquals("success", loginStatus("change26@media-hub.example", "second-pass"));
        // Together with the line above, this shows the new password replaced the old one rather
        // than being added beside it.
        assertEquals("failed", loginStatus("change26@media-hub.example", "first-pass"));
    }

    @Test
    public void unconfirmedOrWrongOldPasswordChangesNothing() throws Exception {
        // Both the old password and the confirmation are wrong here; the mismatch is caught on
        // screen first, with a toast, no callback and the screen left open.
        submit("demo@media-hub.example", "demo1234", "not-the-password", "next-pass", "other-pass");
        assertEquals("The two passwords differ.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ResetPasswordView form = (ResetPasswordView) ((ViewGroup) ((ViewGroup) screen.findViewById(
                android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("Change password", form.resetButton.getText().toString());
        assertEquals("Current password", form.originalPassword.getHint().toString());
        assertEquals("New password", form.newPassword.getHint().toString());
        assertEquals("Confirm password", form.confirmPassword.getHint().toString());
        assertEquals("Confirm password", form.submitButton.getText().toString());
        assertNotNull(form.submitButton.getBackground());
        // With the confirmation now matching, the request goes out and the wrong current password
        // makes the listener report failed, while the old password still signs in.
        form.confirmPassword.setText("next-pass");
        form.submitButton.performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("failed", results.get(0));
        assertEquals("success", loginStatus("demo@media-hub.example", "demo1234"));
    }
}
