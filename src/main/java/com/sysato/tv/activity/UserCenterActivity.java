/*
 * Shows the user center screen of a TV app: recent play history, favorites, downloads, VIP data,
 * and top-bar items for purchases, messages and settings, all drawn through one UserCenterLayout.
 * createContentView wires click listeners to the layout, starts background loads of each list and
 * registers a broadcast receiver. onResume reloads the lists synchronously and requests VIP data
 * again only when the login state differs from the one recorded in isLogin. Clicks start other
 * activities, start playback, restart downloads or go through LoginController, whose listener
 * callbacks redraw the user view and reload everything. A main-thread Handler carries results from
 * worker threads and drives a one-second download refresh loop that releaseResources cancels.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.tv.PaySdk;
import com.sysato.tv.activity.base.BaseVideoPlayActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.helper.FavouritesSync;
import com.sysato.tv.helper.LoginController;
import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.models.api.user.ApiUserServices;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.DownloadPaths;
import com.sysato.tv.util.PackageUtils;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.LauncherTopItem;
import com.sysato.tv.view.layout.UserCenterLayout;
import com.sysato.tvboy.R;
import com.bravovio.AppEnvironment;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseVideoPlayActivity implements PaySdk.PayCallback, LoginController.LoginListener {
    /**
     * Delay in milliseconds between download-list refreshes, and before the first one; it is
     * static, so all instances share it.
     */
    private static long refreshInterval = 1000;
    /**
     * Alias of this, so anonymous listeners can pass the activity without qualifying
     * UserCenterActivity.this.
     */
    private final Activity activity = this;
    /**
     * Bound to the main looper, so anything posted here from worker threads or the refresh loop
     * runs on the UI thread, where the layout may be touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserCenterLayout userCenterLayout;
    private LauncherTopItem purchaseItem;
    private LauncherTopItem messageItem;
    private LauncherTopItem settingItem;
    /**
     * Each list holds at most five items, the last result of the matching load method; worker
     * threads assign these fields and main-thread runnables read them.
     */
    private ArrayList<HistoryRecord> historyList;
    private ArrayList<FavoriteVideo> favouriteList;
    private List<DownloadInfo> downloadList;
    /**
     * Set only when onCreateDialog builds dialog 116; the login callbacks check it to see whether
     * the progress dialog exists before removing it.
     */
    private ProgressDialog loginProgressDialog;
    /**
     * Registered in createContentView and unregistered in releaseResources; the favorite-update
     * action reloads favorites synchronously, and other actions are ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sysato.tv.intent.action.update_favorite".equals(action)) {
                loadFavorites(true);
            }
        }
    };
    /**
     * Login state seen at the last setup, login callback or resume; onResume compares it with the
     * stored preference to decide whether VIP data must be requested again.
     */
    private boolean isLogin = false;

    /**
     * Logged-out users are sent to login, with this activity as both host and listener; logged-in
     * users open the VIP service link only when the clicked view carries a tag, and otherwise the
     * click does nothing.
     */
    private View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppPrefs.isLoggedIn(UserCenterActivity.this)) {
                LoginController.create(activity).loginWithHost(activity, UserCenterActivity.this, UserCenterActivity.this);
            } else {
                if (v.getTag() != null) {
                    String uri = "truecolor-kankan://vip_service/0";
                    showLoading(uri);
                }
            }
        }
    };
    /**
     * Plays a history entry: a completed download opens the local player directly, while anything
     * else needs a tablet and goes through the inherited playVideo path.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof HistoryRecord) {
                HistoryRecord history = (HistoryRecord) tag;
                if (VideoDao.isDownloadCompleted(history.videoId, history.episodeId)) {
                    // The local playback bundle takes episode, site type and resume position from
                    // the record; a negative last position such as -1 is passed as 0.
                    Intent videoPlayerIntent = new Intent(UserCenterActivity.this, QxPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_id", history.videoId);
                    if (history.episodeId >= 0) {
                        bundle.putInt("episode_id", history.videoId);
                    }
                    if (history != null) {
                        bundle.putInt("episode_id", history.episodeId);
                        bundle.putString("site_type", history.siteType);
                        bundle.putInt("cur_position", history.lastPosition < 0 ? 0 : history.lastPosition);
                    }
                    videoPlayerIntent.putExtras(bundle);
                    UserCenterActivity.this.startActivity(videoPlayerIntent);
                } else {
                    // Non-tablet devices stop here with an error toast, so online playback from
                    // history happens only on tablets.
                    if (!AppEnvironment.isTablet) {
                        Toast.makeText(UserCenterActivity.this, R.string.error_info, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Clears the inherited unlock state before playback starts.
                    unlockType = null;
                    playVideo(v, history.videoId, history.episodeId);
                }
            }
        }
    };
    /**
     * The tablet check comes before the tag check, so on other devices every click shows the toast
     * even when the tag is not a favorite.
     */
    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!AppEnvironment.isTablet) {
                Toast.makeText(UserCenterActivity.this, R.string.error_info, Toast.LENGTH_SHORT).show();
                return;
            }

            if (tag instanceof FavoriteVideo) {
                FavoriteVideo videoFavor = (FavoriteVideo) tag;
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, VideoDetailActivity.class);
                intent.putExtra("video_id", videoFavor.videoId);
                startActivity(intent);
            }

        }
    };
    /**
     * Acts on the download status: 2 plays the file, 0 restarts the download, and any other value
     * only shows a not-finished toast.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof DownloadInfo) {
                DownloadInfo download = (DownloadInfo) tag;

                if (2 == download.status) {
                    Intent videoPlayerIntent = new Intent(UserCenterActivity.this, QxPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_id", download.videoId);
                    if (download.episodeId >= 0) {
                        bundle.putInt("episode_id", download.episodeId);
                    }

                    // When a play record exists for the same video and episode, it overrides the
                    // episode and adds site type and resume position, with negative positions
                    // clamped to 0.
                    HistoryRecord history = VideoDao.getPlayRecord(download.videoId, download.episodeId);
                    if(history != null) {
                        bundle.putInt("episode_id", history.episodeId);
                        bundle.putString("site_type", history.siteType);
                        bundle.putInt("cur_position", history.lastPosition < 0 ? 0 : history.lastPosition);
                    }

                    videoPlayerIntent.putExtras(bundle);
                    UserCenterActivity.this.startActivity(videoPlayerIntent);
                } else if (download.status == 0) {
                    // Restarting is limited to tablets; other devices get a toast and nothing is
                    // started.
                    if(!AppEnvironment.isTablet){
                        Toast.makeText(UserCenterActivity.this, R.string.no_network_redownload_tip, Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    // The download directory must exist before the manager starts; if it cannot be
                    // ensured, the download is not started and a long toast is shown.
                    boolean createSuccess = DownloadPaths.ensureDirectory(download.directory);
                    if (createSuccess) {
                        VideoDownloadManager.start(UserCenterActivity.this, download.videoId, download.episodeId);
                        // Starts the one-second refresh, so progress of the restarted download
                        // appears in the list.
                        startRefreshLoop();
                    } else {
                        Toast.makeText(UserCenterActivity.this, R.string.download_file_error, Toast.LENGTH_LONG).show();
                    }

                } else {
                    ToastBuilder.showResToast(UserCenterActivity.this, R.string.download_not_finish, Toast.LENGTH_SHORT);
                }

            }
        }
    };
    /**
     * Reloads downloads and reschedules itself only while the manager reports an active download.
     * Once none is active it stops without rescheduling, and a later startRefreshLoop starts it
     * again.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (VideoDownloadManager.hasActive()) {
                loadDownloads(true);
                mainHandler.postDelayed(this, refreshInterval);
            }
        }
    };

    /**
     * Removes any pending refresh, which ends the loop because the runnable continues only by
     * reposting itself.
     */
    private void stopRefreshLoop() {
        mainHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Used when no cached user info exists: success redraws the user info, and failure closes the
     * whole activity.
     */
    UserInfoManager.UserInfoCallback userProfileCallback = new UserInfoManager.UserInfoCallback() {

        @Override
        public void onUserInfo(ApiUserProfile.UserInfo userProfile) {
            Log.e("UserCenterActivity", "onUserProfileSuccess: /////");
            updateUserView();
        }

        @Override
        public void onUserInfoError(String status) {
            if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * true reads the five most recent downloads on the calling thread and draws them at once;
     * false reads them on a new thread and posts the drawing to the main thread.
     */
    private void loadDownloads(boolean wasUpdated) {
        if (wasUpdated) {
            downloadList = VideoDownloadManager.getRecent(5);
            userCenterLayout.setDownloadData(downloadList, downloadClickListener);
        } else {

            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waiting on the runnable's own monitor acts as a pause of about 500 ms, since
                    // nothing notifies it; an interrupt only ends the pause early.
                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                    downloadList = VideoDownloadManager.getRecent(5);
                    // The list is drawn on the main thread about 100 ms later by reading the
                    // field, so it shows whatever downloadList holds when the post runs.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userCenterLayout.setDownloadData(downloadList, downloadClickListener);
                        }
                    }, 100);

                }
            });
            downloadThread.start();

        }
    }

    /**
     * Tapping the account area logs in when logged out and asks for logout confirmation when
     * logged in.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppPrefs.isLoggedIn(activity)) {
                LoginController.create(activity).loginWithHost(activity, UserCenterActivity.this, UserCenterActivity.this);
            } else {
                showLogoutDialog();
            }
        }
    };
    /**
     * Purchase history needs a login; when logged out, this calls login rather than loginWithHost,
     * with this activity as the listener.
     */
    private View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppPrefs.isLoggedIn(activity)) {
                Intent intent = new Intent(UserCenterActivity.this, UserCenterPurchasedActivity.class);
                startActivity(intent);
            } else {
                LoginController.create(activity).login(activity, UserCenterActivity.this);
            }
        }
    };
    private View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserCenterActivity.this, SystemNotifyActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener vipServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String uri = "truecolor-kankan://vip_service/0";
            showLoading(uri);
        }
    };
    /**
     * Builds the menu in two orders. Logged in, it lists general settings, cache path, logout,
     * then feedback; logged out, it puts login first, then general settings, cache path, then
     * feedback. handleSettingItem must keep the same index mapping.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] items = {getString(R.string.normal_setting),getString(R.string.setting_change_catch_path), getString(R.string.user_center_setting_logout),getString(R.string.top_assistant_feedback)};
            if (!AppPrefs.isLoggedIn(activity)) {
                items[0] = getString(R.string.user_center_setting_login);
                items[1] = getString(R.string.normal_setting);
                items[2] = getString(R.string.setting_change_catch_path);
                items[3] = getString(R.string.top_assistant_feedback);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterActivity.this);
            builder.setCancelable(true);
            // Item 0 starts checked; any choice closes the dialog and passes its index on.
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handleSettingItem(which);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    /**
     * Reads the login state again, so each index maps to the order for the current state. For
     * example, index 0 while logged out leads to login, while logged in it opens settings.
     */
    private void handleSettingItem(int index) {
        if (AppPrefs.isLoggedIn(activity)) {
            if (index == 0) {
                // Prefers launching a separate settings package; if that package is not installed
                // or cannot be launched, it falls back to the system settings screen, and shows a
                // toast when no activity handles that either.
                if (!PackageUtils.isInstalled(getApplicationContext(),
                    "com.mele.settings")
                    || !PackageUtils.launchApp(getApplicationContext(),
                    "com.mele.settings")) {
                    Intent i = new Intent("android.settings.SETTINGS");
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    } else {
                        Toast.makeText(this, R.string.no_found_setting_pager,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (index == 1) {
                showCachePathDialog();
            } else if (index == 2) {
                handleAccountAction();
            } else if (index == 3) {
                openFeedback();
            }
        } else {
            if (index == 0) {
                handleAccountAction();
            } else if (index == 1) {
                if (!PackageUtils.isInstalled(getApplicationContext(),
                    "com.mele.settings")
                    || !PackageUtils.launchApp(getApplicationContext(),
                    "com.mele.settings")) {
                    Intent i = new Intent("android.settings.SETTINGS");
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    } else {
                        Toast.makeText(this, R.string.no_found_setting_pager,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (index == 2) {
                showCachePathDialog();
            } else if (index == 3) {
                openFeedback();
            }

        }
    }

    /**
     * Both login-state branches of the settings menu reach this; the check picks logout
     * confirmation or login.
     */
    private void handleAccountAction() {
        if (AppPrefs.isLoggedIn(activity)) {
            showLogoutDialog();
        } else {
            LoginController.create(activity).loginWithHost(activity, this, this);
        }
    }

    /**
     * Cancel has no listener and only closes the dialog; accepting calls register on a new
     * LoginController with this activity as the listener.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder logoutConfirm = new AlertDialog.Builder(activity);
        logoutConfirm.setMessage(getString(R.string.logout_prompt));
        logoutConfirm.setNegativeButton(getString(R.string.dialog_cancel), null);
        logoutConfirm.setPositiveButton(getString(R.string.dialog_accept),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginController.create(activity).register(activity, UserCenterActivity.this);
                }
            });
        logoutConfirm.show();
    }

    /**
     * Lists the download location options. The checked item is the last option flagged selected,
     * and -1 leaves none checked.
     */
    private void showCachePathDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_change_catch_path);
        builder.setCancelable(true);

        final DownloadPaths.DownloadOption[] options = DownloadPaths.listDownloadOptions(this);
        int length = options.length;
        String[] items = new String[length];
        int selectedIndex = -1;
        for (int i = 0; i < length; i++) {
            if (options[i].selected) {
                selectedIndex = i;
            }
            items[i] = options[i].name;
        }
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The bounds check guards the index before the chosen option is saved; the dialog
                // closes either way.
                if (which >= 0 && which < options.length) {
                    DownloadPaths.saveDownloadPath(options[which]);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same pattern as loadDownloads: true loads five play records immediately, false loads
     * them on a background thread after a delay.
     */
    private void loadHistory(final boolean wasUpdated) {
        if (wasUpdated) {
            historyList = VideoDao.getRecentPlayRecords(5);
            userCenterLayout.setVideoData(historyList, historyClickListener);
        } else {

            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                    historyList = VideoDao.getRecentPlayRecords(5);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userCenterLayout.setVideoData(historyList, historyClickListener);
                        }
                    }, 100);

                }
            });
            downloadThread.start();

        }
    }

    /**
     * Uses the same two modes as loadHistory, reading five favorites with updated ones first.
     */
    private void loadFavorites(final boolean wasUpdated) {
        if (wasUpdated) {
            favouriteList = VideoDao.getFavoritesUpdatedFirst(5);
            userCenterLayout.setFavoriteData(favouriteList, favoriteClickListener);
        } else {

            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                    favouriteList = VideoDao.getFavoritesUpdatedFirst(5);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userCenterLayout.setFavoriteData(favouriteList, favoriteClickListener);
                        }
                    }, 100);

                }
            });
            downloadThread.start();

        }
    }

    /**
     * The three lists load on separate threads after a delay, while the VIP request starts at
     * once, so they may finish in any order.
     */
    private void loadAll() {
        loadHistory(false);
        loadFavorites(false);
        loadDownloads(false);
        loadVipData();
    }

    /**
     * Does nothing when logged out. With cached user info it redraws at once; otherwise it fetches
     * through userProfileCallback. It then syncs favourites and reloads the favorite list
     * immediately.
     */
    private void refreshLoggedInUser() {
        if (AppPrefs.isLoggedIn(activity)) {// 判断是否登录
            if (AppPrefs.getUserInfo(activity) != null) {
                updateUserView();
            } else {
                UserInfoManager.fetchUserInfo(activity, userProfileCallback);
            }
            FavouritesSync.syncFavourites(activity);
            loadFavorites(true);
        }

    }

    /**
     * Opens the feedback page in the in-app web view, passing this package name as a query
     * parameter.
     */
    private void openFeedback() {
        Intent intent = new Intent(this, WebViewActivity.class);
        String url = String.format("http://feedbacks.example/web/feedbacks/index?_package=%s", getPackageName());
        intent.putExtra("feed_back_uri", url);
        startActivity(intent);
    }

    //请求VIP数据
    private void loadVipData() {
        TvApi.userServices(new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                // The VIP section changes only when the response has data that reports itself
                // available; otherwise the previous VIP display stays.
                if (response != null && response.data != null) {
                    ApiUserServices data = (ApiUserServices) response.data;
                    if (data.isAvailable()) {
                        userCenterLayout.setVipData(data);
                    }
                }
            }
        });
    }

    /**
     * Undoes what createContentView and the download clicks set up: the favorite receiver and any
     * pending download refresh.
     */
    @Override
    protected void releaseResources() {
        unregisterSafely(updateReceiver);
        stopRefreshLoop();

    }

    /**
     * Cancelling first keeps a single refresh chain even when several downloads are restarted
     * quickly.
     */
    private void startRefreshLoop() {
        stopRefreshLoop();
        mainHandler.postDelayed(refreshRunnable, refreshInterval);
    }

    private void updateUserView() {
        userCenterLayout.refreshUserInfo();
        userCenterLayout.refreshUserInfo();
    }

    @Override
    protected View createContentView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_user_center, null);
        userCenterLayout = (UserCenterLayout) view.findViewById(R.id.user_center_layout);
        // VIP items in the layout use vipClickListener; each top-bar item gets its icon, label and
        // listener below.
        userCenterLayout.setmVipItemClickListener(vipClickListener);

        purchaseItem = userCenterLayout.topPurchase;
        purchaseItem.setIconAndText(R.drawable.user_center_purchase_icon, R.string.purchase_record);
        purchaseItem.setOnClickListener(purchaseClickListener);

        messageItem = userCenterLayout.topMessage;
        messageItem.setIconAndText(R.drawable.user_center_message_icon, R.string.message);
        messageItem.setOnClickListener(messageClickListener);

        settingItem = userCenterLayout.topSetting;
        settingItem.setIconAndText(R.drawable.user_center_setting_icon, R.string.setting);
        settingItem.setOnClickListener(settingClickListener);

        userCenterLayout.personContent.setOnClickListener(accountClickListener);

        loadAll();

        // Recorded after setup so onResume can detect a login change; loadAll has already
        // requested VIP data for the current state.
        isLogin = AppPrefs.isLoggedIn(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sysato.tv.intent.action.update_favorite");
        // The receiver lets other screens trigger a favorite reload while this one is alive.
        registerReceiver(updateReceiver, intentFilter);

        return view;
    }


    @Override
    public void onChanged() {
        // Shows the login progress dialog, which onCreateDialog builds on first use.
        showDialog(116);
    }

    /**
     * Marks the user as logged in, redraws the user info, reloads every section and removes the
     * progress dialog if it was created.
     */
    @Override
    public void onRetry(int accountId) {
        Log.e("UserCenterActivity", "loginSuccess: accountId=" + accountId);
        isLogin = true;
        updateUserView();
        loadAll();
        if (loginProgressDialog != null)
            removeDialog(116);
    }

    /**
     * Shows the message as a toast and removes the progress dialog if it was created; isLogin is
     * left unchanged.
     */
    @Override
    public void onMessage(String message) {
        Log.e("UserCenterActivity", "loginFailed: msg=" + message);
        ToastBuilder.showToast(this, message, Toast.LENGTH_SHORT);
        if (loginProgressDialog != null)
            removeDialog(116);

    }

    /**
     * Marks the user as logged out, resets the stored user info, redraws and reloads every
     * section.
     */
    @Override
    public void onDone() {
        isLogin = false;
        UserInfoManager.initUserInfo(this);
        updateUserView();
        loadAll();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 116:

                loginProgressDialog = new ProgressDialog(this);
                loginProgressDialog.setMessage(getResources().getString(R.string.login_loading));
                dialog = loginProgressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    userCenterLayout.KeyTop();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    userCenterLayout.KeyBottom();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    userCenterLayout.KeyLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    userCenterLayout.KeyRight();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    View view = userCenterLayout.getCurrentView();
                    if (view != null)
                        view.callOnClick();
                    break;
                default:
                    return false;
            }
            return true;

        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLoggedInUser();
        loadHistory(true);
        loadFavorites(true);
        loadDownloads(true);

        if (isLogin != AppPrefs.isLoggedIn(this)) {
            loadVipData();
            isLogin = AppPrefs.isLoggedIn(this);
        }
    }


}
