/*
 * Bound service that runs SsdpService and turns remote play commands into playback. onCreate
 * registers a connectivity receiver and initializes SsdpService with sdkCallback; onDestroy stops
 * SsdpService and unregisters the receiver. When a command arrives, sdkCallback saves a new uid
 * and access token and starts a favorite sync. It then parses the message, and a play message goes
 * to the listener set through LocalBinder or, if none is set, launches HomeActivity with the play
 * details as extras.
 */
package com.sysato.tv.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.sysato.tv.activity.HomeActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ApkUpdater;
import com.bravovio.AppEnvironment;
import com.bravovio.ssdp.MessageParser;
import com.bravovio.ssdp.PlayMessage;
import com.bravovio.ssdp.SsdpListener;
import com.bravovio.ssdp.SsdpMessage;
import com.bravovio.ssdp.SsdpService;
import com.bravovio.util.DeviceUtils;

public class TVPlayerService extends Service {

    /**
     * Of these callbacks, only onPlay is invoked in this class.
     */
    public interface PlayerListener {
        public void onPlay(int videoId, int episodeId, String siteType, int curPosition, int historyPosition);
        public void onBuffering(int percent);
        public void onProgress(int position);
        public void onError(int errorCode);
        public void onCompleted(int curPosition);
        public void onStateChanged(int state);
        public void onNetworkChanged(boolean isNetAvailable);
    }

    private LocalBinder binder;
    private PlayerListener listener;
    
    /**
     * Returned from onBind so a client in the same process can register the PlayerListener that
     * receives play commands.
     */
    public class LocalBinder extends Binder {
        
        public void setListener(PlayerListener listener) {
            TVPlayerService.this.setListener(listener);
        }
        
    }
    
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Only a change that leaves the network available triggers a refresh; losing the
                // network does nothing here.
                if (DeviceUtils.isNetworkAvailable(TVPlayerService.this)) {
                    SsdpService.refresh();
                }
            }
        }
    };
    
    public TVPlayerService() {
        binder = new LocalBinder();
    }
    
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);
        // sdkCallback is a field initializer, set during construction, so it is non-null by the
        // time onCreate runs.
        SsdpService.initialize(this, AppEnvironment.androidId, Build.MODEL, AppEnvironment.appVersion, sdkCallback);
    }

    @Override
    public void onDestroy() {
        SsdpService.stop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is ignored.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            
        }
        super.onDestroy();
    }
    
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    
    private SsdpListener sdkCallback = new SsdpListener() {

        @Override
        public void OnDeviceListChanged() {
        }

        @Override
        public void OnCommandResponse(String message) {
        }

        @Override
        public void OnCommandReceived(String uid, String accessToken, String message) {
            // Credentials are saved and a sync started only when a non-empty uid differs from the
            // cached AppPrefs.lastUid, so repeat commands from the same user skip it.
            if (!TextUtils.isEmpty(uid) && !uid.equals(AppPrefs.lastUid)) {
                AppPrefs.setLastUid(TVPlayerService.this, uid);
                AppPrefs.setLastAccessToken(TVPlayerService.this, accessToken);
                ApkUpdater.createFavoriteSyncTask(TVPlayerService.this);
            }
            SsdpMessage ssdpMessage = MessageParser.parse(message);
            if (ssdpMessage != null) {
                if (ssdpMessage instanceof PlayMessage) {
                    PlayMessage playMessage = (PlayMessage)ssdpMessage;
                    // A negative video id drops the play command.
                    if (playMessage.videoId >= 0) {
                        if (listener != null) {
                            // The message position is in seconds and is scaled to milliseconds,
                            // for example 90 becomes 90000.
                            listener.onPlay(playMessage.videoId, playMessage.episodeId, playMessage.siteType, playMessage.position * 1000, playMessage.sourceType);
                        } else {
                            // With no bound listener, HomeActivity is launched instead; NEW_TASK
                            // is needed to start an activity from a service context.
                            Intent intent = new Intent(TVPlayerService.this, HomeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("video_id", playMessage.videoId);
                            bundle.putInt("episode_id", playMessage.episodeId);
                            bundle.putString("site_type", playMessage.siteType);
                            // Same seconds-to-milliseconds scaling as the listener path.
                            bundle.putInt("cur_position", playMessage.position * 1000);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtras(bundle);
                            // Any failure to launch the activity is ignored, so the command is
                            // silently dropped.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
    
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void OnCommandTimeout(String error) {
        }

    };
}
