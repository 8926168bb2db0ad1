package com.sysato.tv.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import testsupport.AppTestRunner;

/**
 * The system's package broadcasts reach the receiver the manifest declares: a removal is kept for six seconds,
 * so that a quick re-install of the same package is matched to it.
 */
@RunWith(AppTestRunner.class)
public class AppInstallReceiverTest {

    /**
     * Delivers the broadcast as Android does, to each receiver the manifest declares for it (Robolectric's own
     * delivery keeps only the actions of a manifest filter, so its "package:" data would match none).
     */
    private static void send(String action, String packageName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object state(String name) throws Exception {
        Field field = AppInstallReceiver.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void removalIsMatchedByAQuickReinstallAndOtherwiseForgotten() throws Exception {
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        assertEquals("com.example.game", state("removedPackage"));
        assertTrue((Boolean) state("removalPending"));
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertTrue((Boolean) state("removalPending"));
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        assertFalse((Boolean) state("removalPending"));

        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse((Boolean) state("removalPending"));
    }
}
