/*
 * Base for activities that stay connected to TVPlayerService and handle app-wide events. onCreate
 * starts and binds the service, and the binder receives playerCallbackProxy, which forwards player
 * events to a static callback shared by every instance. The version and login receiver is
 * registered from onCreate to onDestroy, and the download-error receiver only while the activity
 * is resumed. Static timestamps limit the update dialog to once per two hours unless the update is
 * forced, and config fetches to once per hour. An AdLoopScheduler is restarted on resume and on
 * each key press and cancelled on pause and stop. Its timeout opens ScreenProtectionActivity with
 * the last ad model received.
 */
package com.sysato.tv.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sysato.tv.activity.LoadingActivity;
import com.sysato.tv.activity.ScreenProtectionActivity;
import com.sysato.tv.models.api.AdLoopModel;
import com.sysato.tv.models.api.VersionInfo;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.services.TVPlayerService;
import com.sysato.tv.services.TVPlayerService.LocalBinder;
import com.sysato.tv.util.AdLoopScheduler;
import com.sysato.tv.util.AdLoopScheduler.AdLoopListener;
import com.sysato.tv.util.ApkUpdater;
import com.sysato.tv.util.DomainConfig;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.util.WebLinesUtils;
import com.sysato.tvboy.R;

public abstract class ServiceBoundActivity extends LoadingActivity implements AdLoopListener {

    protected AdLoopScheduler screenProtector;
    /**
     * Set when the service connects and null after it disconnects, so it is null until the bind
     * completes.
     */
    public LocalBinder playerBinder;

    private AdLoopModel adLoopModel;
    /**
     * Shared by all instances and the static helpers; null means no player has registered, which
     * makes play commands open QxPlayerActivity.
     */
    private static TVPlayerService.PlayerListener playerCallback;

    /**
     * Seconds since the epoch of the last non-forced update dialog; -1 lets the first request
     * through.
     */
    private static int lastDialogTime = -1;
    /**
     * Set when the dialog is requested and cleared only by its buttons; while it is true,
     * broadcasts and resumes do not request the dialog again.
     */
    private static boolean updateDialogShowing = false;
    private static int lastCheckTime = -1;

    private IntentFilter playbackFilter = new IntentFilter();
    private boolean paused = false;

    private BroadcastReceiver downloadErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty message shows the generic download-error text with the name; otherwise the
            // toast reads "name: error".
            String error = intent.getStringExtra("download_error_msg");
            String name = intent.getStringExtra("download_name");
            if (TextUtils.isEmpty(error)) {
                ToastBuilder.showToast(ServiceBoundActivity.this,
                        getString(R.string.downloading_error, name), Toast.LENGTH_SHORT);
            } else {
                ToastBuilder.showToast(ServiceBoundActivity.this, name + ": " + error,
                        Toast.LENGTH_SHORT);
            }
        }

    };

    private BroadcastReceiver versionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sysato.tv.intent.action.new_version".equals(action)) {
                if (ApkUpdater.apkReady && !updateDialogShowing) {
                    // Reads latestVersion.forceUpdate, so latestVersion must be set whenever
                    // apkReady is true.
                    showUpdateDialog(ServiceBoundActivity.this, ApkUpdater.latestVersion.forceUpdate);
                }
            } else if ("com.sysato.tv.intent.action.too_many_login".equals(action)) {
                ToastBuilder.showToast(ServiceBoundActivity.this,
                        getString(R.string.login_too_many), Toast.LENGTH_SHORT);
                // Hook for subclasses, called after the toast.
                onTooManyLogin();
            }
        }

    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the in-process LocalBinder is accepted; any other binder leaves playerBinder
            // unchanged.
            if (service instanceof LocalBinder) {
                playerBinder = (LocalBinder) service;
                playerBinder.setListener(playerCallbackProxy);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerBinder = null;
        }

    };

    /**
     * The service holds this single proxy, so the static callback can be swapped or cleared
     * without rebinding. Each call is forwarded only while a callback is set; a play without one
     * opens the player (sendPlayerCommand).
     */
    private TVPlayerService.PlayerListener playerCallbackProxy = new TVPlayerService.PlayerListener() {

        @Override
        public void onStateChanged(int state) {
            if (null != playerCallback) {
                playerCallback.onStateChanged(state);
            }
        }

        @Override
        public void onPlay(int videoId, int episodeIndex, String url, int urlIndex,
                           int position) {
            sendPlayerCommand(ServiceBoundActivity.this, videoId, episodeIndex, url, urlIndex, position);
        }

        @Override
        public void onNetworkChanged(boolean connected) {
            if (null != playerCallback) {
                playerCallback.onNetworkChanged(connected);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (null != playerCallback) {
                playerCallback.onProgress(progress);
            }
        }

        @Override
        public void onBuffering(int buffering) {
            if (null != playerCallback) {
                playerCallback.onBuffering(buffering);
            }
        }

        @Override
        public void onCompleted(int progress) {
            if (null != playerCallback) {
                playerCallback.onCompleted(progress);
            }
        }

        @Override
        public void onError(int time) {
            if (null != playerCallback) {
                playerCallback.onError(time);
            }
        }

    };

    private static ServiceBoundActivity current;

    /**
     * Does nothing without a callback. Negative arguments are skipped, except buffering, which is
     * always forwarded. state goes to onStateChanged, progress to onCompleted and position to
     * onProgress. speed is scaled by 255 and truncated into onError (1.0 gives 255, 0.5 gives
     * 127). screenMode goes to onNetworkChanged as true only when it is 0.
     */
    public static void applyPlayerSettings(int state, int buffering,
                                           int progress, int position, float speed, int screenMode) {
        if (playerCallback != null) {
            if (state >= 0) {
                playerCallback.onStateChanged(state);
            }

            playerCallback.onBuffering(buffering);

            if (progress >= 0) {
                playerCallback.onCompleted(progress);
            }

            if (position >= 0) {
                playerCallback.onProgress(position);
            }

            if (speed >= 0.0f) {
                playerCallback.onError((int) (speed * 255));
            }

            if (screenMode >= 0) {
                playerCallback.onNetworkChanged(screenMode == 0);
            }
        }
    }

    /**
     * Example: a non-forced dialog shown at second 1000 blocks another until second 8201, since
     * 8200 is still within the window. A forced request skips the window and does not move
     * lastDialogTime. The dialog is built by onCreateDialog with id 0.
     */
    public static void showUpdateDialog(Activity context, boolean forceUpdate) {
        if (!forceUpdate) {
            int now = (int) (System.currentTimeMillis() / 1000);
            if (now <= lastDialogTime + 7200) {
                return;
            }
            lastDialogTime = now;
        }
        updateDialogShowing = true;
        context.showDialog(0);
    }

    /**
     * Shared across instances: the first call always fetches, because lastCheckTime starts at -1,
     * and later calls fetch only after more than 3600 seconds.
     */
    public static void checkUpdateAndAds(Context context) {
        int now = (int) (System.currentTimeMillis() / 1000);
        if (now > lastCheckTime + 3600) {
            lastCheckTime = now;
            DomainConfig.fetchDomainConfig(context);
            WebLinesUtils.fetchWebLines();
        }
    }

    /**
     * Called by the proxy's onPlay as well, so a service play request either reaches the
     * registered player or opens a new one.
     */
    public static void sendPlayerCommand(Context context, int videoId,
                                         int episodeIndex, String url, int urlIndex, int position) {
        if (null != playerCallback) {
            playerCallback.onPlay(videoId, episodeIndex, url, urlIndex, position);
        } else {
            // No player takes the command: the player opens on the video, episode, site and position.
            Intent intent = new Intent(context, QxPlayerActivity.class);
            intent.putExtra("video_id", videoId);
            intent.putExtra("episode_id", episodeIndex);
            intent.putExtra("site_type", url);
            intent.putExtra("cur_position", urlIndex);
            intent.putExtra("add_ad", true);
            // NEW_TASK allows the start from a non-activity context; CLEAR_TOP reuses an existing
            // QxPlayerActivity by clearing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Static, so the last caller wins; passing null sends later play commands to a newly opened
     * player.
     */
    public static void setPlayerCallback(TVPlayerService.PlayerListener listener) {
        playerCallback = listener;
    }

    /**
     * The most recently started instance, or null once it stops and no later one has started.
     */
    public static ServiceBoundActivity getCurrent() {
        return current;
    }

    public static boolean isPlayerConnected() {
        return playerCallback != null;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which this
     * swallows; pause and destroy can therefore run in any state.
     */
    protected void unregisterSafely(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver not registered yet, ignore it
        }
    }

    @Override
    public void onAdLoaded(AdLoopModel adLoopModel) {
        // Kept for onLoopTimeout; it stays null until the scheduler delivers a model.
        this.adLoopModel = adLoopModel;
    }

    public void onTooManyLogin() {

    }

    @Override
    public void onLoopTimeout() {
        startActivity(new Intent(this, ScreenProtectionActivity.class).putExtra("ad_loop_model", adLoopModel));
    }

    public void resetScreenTimer() {
        // Restarts the countdown; the scheduler is created in onCreate, so this must not run
        // before it.
        screenProtector.start();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenProtector = new AdLoopScheduler(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sysato.tv.intent.action.new_version");
        filter.addAction("com.sysato.tv.intent.action.too_many_login");
        registerReceiver(versionReceiver, filter);

        playbackFilter.addAction("com.sysato.tv.intent.action.download_error");

        // Starting before binding keeps the service alive after the unbind in onDestroy.
        startService(new Intent(this, TVPlayerService.class));
        bindService(new Intent(this, TVPlayerService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the update dialog requested by showUpdateDialog; it is not built when no version
        // is known.
        switch (id) {
            case 0:
                final VersionInfo info = ApkUpdater.latestVersion;
                if (null == info) {
                    return null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon);
                // A forced update cannot be cancelled and has no negative button, so only the
                // confirm button closes it.
                builder.setCancelable(!info.forceUpdate);
                builder.setTitle(R.string.whether_update);
                builder.setMessage(String.format("%s\n\n%s", info.title, info.description));
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateDialogShowing = false;
                        ApkUpdater.openUpdate(ServiceBoundActivity.this, ApkUpdater.latestVersion);
                    }
                });
                if (!info.forceUpdate) {
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            updateDialogShowing = false;
                        }
                    });
                }
                return builder.create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the bind and the receiver registration made in onCreate; the download-error
        // receiver is handled in onPause.
        unbindService(serviceConnection);
        unregisterSafely(versionReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press restarts the screen-protection timer. The key then gets Activity's
        // default handling.
        screenProtector.start();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        screenProtector.cancel();
        unregisterSafely(downloadErrorReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (paused) {
            paused = false;
        }
        // Started before the update check, so the idle countdown runs even while a dialog is up.
        screenProtector.start();
        super.onResume();
        if (ApkUpdater.apkReady && !updateDialogShowing) {
            showUpdateDialog(this, ApkUpdater.latestVersion.forceUpdate);
        }
        checkUpdateAndAds(this);
        // Matches the unregister in onPause, so download errors are shown only while this activity
        // is resumed.
        this.registerReceiver(downloadErrorReceiver, playbackFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        current = this;
    }

    @Override
    protected void onStop() {
        screenProtector.cancel();
        // A newer activity's onStart runs before this one's onStop, so the reference is cleared
        // only if it still points here.
        if (current == this) {
            current = null;
        }
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

        }
    }

}
