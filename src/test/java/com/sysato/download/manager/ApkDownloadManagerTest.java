package com.sysato.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.services.DownloadService;
import com.sysato.tv.settings.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import testsupport.Backend;

/** An app from the store is downloaded by the download service and handed to the package installer. */
@RunWith(AppTestRunner.class)
public class ApkDownloadManagerTest {
    private static final String URL = "http://apk.media-hub.example/apps/3.apk";

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void downloadedApkReachesTheInstaller() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppPrefs.getDeviceId(), 100000, 50000, 50000);

        ApkDownloadInfo request = new ApkDownloadInfo();
        request.apkId = "3";
        request.apkTitle = "Puzzle Run";
        request.downloadUrl = URL;
        request.packageName = "com.example.puzzlerun";
        ApkDownloadManager.add(app, request);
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
        assertArrayEquals(read(new URL(URL).openStream()), read(new FileInputStream(apk)));

        // the finished record comes back from the database after a restart
        ApkDownloadManager.load(app);
        assertEquals(2, ApkDownloadManager.findByKey("3").status);
    }
}
