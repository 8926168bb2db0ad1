package com.sysato.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysato.tv.services.CheckUserInfoService;

/**
 * Target of CheckUserInfoService's hourly alarm: starts the service again, which refreshes the
 * profile and sets the next alarm.
 */
public class CheckUserInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CheckUserInfoService.class));
    }
}
