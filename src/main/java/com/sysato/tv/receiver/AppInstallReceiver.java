/*
 * Watches package removal and install broadcasts so an install of the same package within 6000 ms
 * of its removal can be matched. On removal, onReceive stores the package name and sets a flag in
 * static fields, which every receiver instance shares, and posts a runnable that clears the flag
 * after the delay. On install, it calls AppUtils.getAppInfoByPackage and, if the flag is still set
 * for that name, cancels the pending clear and resets the flag.
 */
package com.sysato.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.sysato.tv.util.AppUtils;

public class AppInstallReceiver extends BroadcastReceiver {
    
    private static boolean removalPending = false;

    private static Handler handler = new Handler();
    private static Runnable clearPendingRunnable = new Runnable() {
        @Override
        public void run() {
            removalPending = false;
        }
    };
    
    private static String removedPackage;
    private static Context lastContext;
    
    public AppInstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        lastContext = context;
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String data = intent.getDataString();
            // The prefix is 8 characters, so this check requires at least one character after it;
            // for example "package:com.a" gives "com.a".
            if (!TextUtils.isEmpty(data) && data.length() > 8) {
                // strip the "package:" prefix
                removedPackage = data.substring(8);
                // remember the removal for a short while so a quick re-install can be matched
                removalPending = true;
                // A second removal inside the window posts another clear without cancelling the
                // first, so the earlier one still fires on its own schedule.
                handler.postDelayed(clearPendingRunnable, 6000);
            } 
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            String data = intent.getDataString();
            if (!TextUtils.isEmpty(data) && data.length() > 8) {
                String packageName = data.substring(8);
                AppUtils.getAppInfoByPackage(context, packageName);
                // removedPackage is never reset, so the flag alone decides whether the 6000 ms
                // window is still open.
                if (removalPending && removedPackage != null &&
                        removedPackage.equals(packageName)) {
                    // Cancelling stops the queued runnable from running later and clearing a flag
                    // set by a newer removal.
                    handler.removeCallbacks(clearPendingRunnable);
                    removalPending = false;
                }
            }
        }
    }

}
