package com.sysato.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.services.DownloadService;
import com.sysato.tv.activity.ApkDetailActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tvboy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.AppTestRunner;
import testsupport.HomeStart;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;


/** An app from the store is downloaded from its detail page by the download service and handed to the installer. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: the detail page grows its texts until they reach a height
@Config(qualifiers = HomeStart.TV) // the screen-size statics of the other native-graphics tests
public class ApkDownloadManagerTest {
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void appOpenedFromItsLinkIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppPrefs.getDeviceId(), 100000, 50000, 50000);

        // native graphics find their JNI classes on the first decode: decode once on the main thread first
        HomeStart.warmUpImageDecoding();

        // the app's detail page, as a tile's link opens it; its download button queues the app
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.route(host, "truecolor-apk://detail/3/com.example.puzzlerun", null);
        ApkDetailActivity detail = Robolectric.buildActivity(ApkDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final Button download = (Button) detail.findViewById(R.id.download);
        for (int i = 0; i < 300 && !app.getString(R.string.wait_download).equals(download.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(HomeStart.shownTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("Introduction", "Delete")));
        assertNotNull(((ImageView) detail.findViewById(R.id.back)).getDrawable());
        download.performClick();
        // the service gets every command sent since the start, in order
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(command).startCommand(0, 1);
        }

        ApkDownloadInfo record = ApkDownloadManager.findByKey("3");
        for (int i = 0; i < 300 && record.status != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, record.status);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(record.filePath + ".apk", apk.getPath());
        assertArrayEquals(read(new URL(record.downloadUrl).openStream()), read(new FileInputStream(apk)));

        // the finished record comes back from the database after a restart
        ApkDownloadManager.load(app);
        assertEquals(2, ApkDownloadManager.findByKey("3").status);
    }
}
