/*
 * On each start, fetches user info on a worker thread and schedules a one-shot wakeup alarm an
 * hour later that broadcasts to CheckUserInfoReceiver. onDestroy cancels that alarm through the
 * PendingIntent saved by the most recent start.
 */
package com.sysato.tv.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.receiver.CheckUserInfoReceiver;

public class CheckUserInfoService extends Service {
    private final static String logTag = CheckUserInfoService.class.getCanonicalName();
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    public CheckUserInfoService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so the fetch runs on its own thread; null is
        // passed as the second argument.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoManager.fetchUserInfo(getApplicationContext(), null);
            }
        }).start();
        // 3600 * 1000 = 3,600,000 ms, one hour on the elapsed-realtime clock, which keeps counting
        // while the device sleeps.
        long triggerAtTime = SystemClock.elapsedRealtime() + 3600 * 1000;
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent receiverIntent = new Intent(this, CheckUserInfoReceiver.class);
        // Each start builds an equal PendingIntent with request code 0, so AlarmManager.set
        // replaces the earlier alarm instead of adding one.
        pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
        return super.onStartCommand(intent, flags, startId);
    }
}
