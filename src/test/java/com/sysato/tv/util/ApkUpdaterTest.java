package com.sysato.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bravovio.AppEnvironment;
import com.bravovio.util.DeviceUtils;
import com.bravovio.util.FileUtils;
import com.sysato.tv.activity.TopicActivity;
import com.sysato.tvboy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import testsupport.AppTestRunner;

/** The self-update: the update link checks the served version, downloads it, and the open screen offers to install it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class ApkUpdaterTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    @After
    public void forgetTheUpdate() {
        // static, like the process it lives in: later screens of this test run would offer it again
        ApkUpdater.apkReady = false;
    }

    @Test
    public void updateLinkDownloadsTheNewVersionAndItsDialogInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.isTablet = DeviceUtils.isTablet(app);
        TopicActivity screen = Robolectric.buildActivity(TopicActivity.class,
                new Intent(app, TopicActivity.class)).setup().get();
        ActionRouter.route(screen, "truecolor-kankan://update", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.check_update), ShadowToast.getTextOfLatestToast());

        // the served version (code 2) is newer than this one (1): it is downloaded, then the screen asks
        waitFor(() -> shadowOf(screen).getDialogById(0) != null);
        assertEquals(2, ApkUpdater.latestVersion.versionCode);
        AlertDialog dialog = (AlertDialog) shadowOf(screen).getDialogById(0);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the downloaded file goes to the package installer
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(ApkUpdater.latestVersion.md5, FileUtils.md5(new File(install.getData().getPath())));
    }
}
