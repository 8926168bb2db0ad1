/*
 * Runs the P2P engine against the local test backend. It checks that start resolves a channel to a
 * local stream URL and that it starts the engine's service. The engine is released after each test
 * so no state carries over to the next one.
 */
package cn.braletor.truecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;

@RunWith(AppTestRunner.class)
public class P2pControllerTest {

    @After
    public void releaseEngine() {
        P2pController.release();
    }

    @Test
    public void playApiAnswerBecomesTheLocalStreamUrl() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        P2pController.init(app, false);
        final String[] url = new String[1];
        // The one-element array lets the anonymous callback hand the URL back to the test method.
        P2pController.start(app, "1001", "guest", "false", 0, 2, new CibnUrlCallback() {
            @Override
            public void onUrlResolved(String resolved) {
                url[0] = resolved;
            }
        });

        // Polls for up to ten seconds, idling the main looper so callbacks posted there get to
        // run.
        long deadline = System.currentTimeMillis() + 10000;
        while (url[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("http://127.0.0.1:9901/1001.ts", url[0]);
        Intent service;
        // Skips other started services until MyService turns up or none are left.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !MyService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull("the engine's service was not started", service);
    }
}
