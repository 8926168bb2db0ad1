/*
 * While the service exists, it runs the network monitor and the local HTTP API. onCreate starts
 * both and onDestroy stops both. onBind returns null, so the service can only be started, not
 * bound.
 */
package com.sysato.tv.tvsdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sysato.tv.tvsdk.http.LocalApiHandler;
import com.sysato.tv.tvsdk.remote.RemoteController;
import com.sysato.tv.tvsdk.util.Md5Util;
import com.sysato.tv.tvsdk.util.NetworkHelper;

import java.io.IOException;

/**
 * Runs the SDK's phone links while the app lives: the UDP phone remote and, on the same port
 * number, the local HTTP API.
 */
public class PayAndLoginService extends Service {
    private static final String TAG = PayAndLoginService.class.getSimpleName();

    private NetworkHelper networkHelper;
    private LocalApiHandler apiHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        networkHelper = new NetworkHelper(this);
        networkHelper.startMonitor();
        apiHandler = new LocalApiHandler(this, RemoteController.port);
        // A failed bind is only logged, and the service keeps running with the monitor alone.
        // onDestroy still calls stop, which then closes the unbound socket.
        try {
            apiHandler.start();
        } catch (IOException e) {
            Md5Util.logInfo(TAG, "local api not started: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        networkHelper.stopMonitor();
        apiHandler.stop();
        super.onDestroy();
    }
}
