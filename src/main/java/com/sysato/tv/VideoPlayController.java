/*
 * Drives a request from a video id and episode to a started player, passing through unlock,
 * rights, login and payment checks. loadVideo takes VideoInfo from a cache, or fetches it over a
 * private EventBus, and then the main-looper Handler runs each step as a numbered message. The
 * unlock result is stored in shared fields (payUrl, serviceType, tryWatchTime, fullPlayAllowed,
 * allowPlay, tvStates), and later steps read them to choose either a trial check and launch, or a
 * pay-info request followed by a trial launch or a buy-tips screen. Login callbacks are forwarded
 * to a saved PlayCallback, and a retry after login restarts the unlock. The context must be an
 * Activity, and a LoadingActivity for the payment and VIP pages.
 */
package com.sysato.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sysato.db.ChildHistoryDao;
import com.sysato.db.ChildHistoryInfo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.activity.YouTubeActivity;
import com.sysato.tv.activity.LoadingActivity;
import com.sysato.tv.activity.base.BaseVideoPlayActivity;
import com.sysato.tv.callback.BundleCallback;
import com.sysato.tv.helper.LoginController;
import com.sysato.tv.helper.RightsChecker;
import com.sysato.tv.helper.VideoUnlockHelper;
import com.sysato.tv.helper.payment.PayInfoLoader;
import com.sysato.tv.models.api.unlock.ApiTvStatusResult;
import com.sysato.tv.models.api.unlock.ApiVideoResult;
import com.sysato.tv.models.api.user.ApiUserProfile.UserInfo;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoRelated;
import com.sysato.tv.player.cibn.CibnPlayerActivity;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.ContentCache;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.util.VideoInfoCache;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;
import com.sysato.tvboy.R;
import com.bravovio.web.RequestError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayController implements LoginController.LoginListener {
    //Context for this class.
    private Context context;
    //Bus
    private EventBus eventBus;
    /**
     * Request code used when the buy-tips screen is opened for a result from the hosting
     * LoadingActivity, which is the path taken when the user is not logged in.
     */
    private final int payRequestCode = 16;

    private LoadingWindow loadingDialog;
    private int videoId;
    private VideoInfo videoInfo;
    /**
     * Episode id of the pending play request; -1 means none, and message 3 skips the episode
     * unlock while it is negative.
     */
    private int episodeIndex = -1;
    private VideoRelated.VideoRelatedItem[] relatedItems;
    private FrameLayout container;

    /**
     * 是否允许完整看片：true允许，false不允许
     */
    private boolean fullPlayAllowed = true;
    /**
     * Copied from the unlock status's free flag and written onto VideoInfo.canWatch just before
     * the player starts.
     */
    private boolean allowPlay = true;
    /**
     * 请求到的视频播放状态
     */
    private ApiVideoResult videoResult;
    /**
     * unlock返回的状态类型
     */
    private String unlockStatusType = null;
    /**
     * Payment link from the latest unlock status; it is used as the pay-info URL for the QR
     * request and is passed to the buy-tips screen and the player.
     */
    private String payUrl = null;
    /**
     * Service type from the unlock status; it picks which expiry time checkVipAndPlay compares,
     * and it travels with the buy-tips and player intents.
     */
    private String serviceType = null;
    private String payLengthUrl = null;
    /**
     * Trial length from the unlock result, reset to 0 when the bundle lacks the key; a positive
     * value makes the pay-info callback start the player in trial mode instead of opening
     * buy-tips.
     */
    private int tryWatchTime = 0;
    /**
     * Chooses which history store putPlayerArgs reads; loadVideo and message 6 set it to false.
     */
    private boolean isChildrenVideo;
    /**
     * Status ids from a TV-type unlock, null until one arrives; they are handed to the player as
     * an integer list.
     */
    private ArrayList<Integer> tvStates = null;

    /**
     * Set by attachListener; the LoginListener methods below forward to it.
     */
    private BaseVideoPlayActivity.PlayCallback listener;

    /**
     * Each step of the play flow runs as a numbered message on the main looper, so callbacks from
     * network helpers return to the UI thread before touching windows or starting activities. A
     * typical video path is 1 unlock, 2 dispatch status, 4 pay decision, then either 8 trial check
     * and 6 launch, or 12 pay info followed by 6, 9 or 11.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        // Marks a VIP check as owed, so a later checkVipAndPlay call acts once;
                        // the unlock request then restarts for the current video.
                        vipCheckPending = true;
                        requestVideoUnlock(videoInfo);
                        break;
                    case 2:
                        handleUnlockStatus();
                        break;
                    case 3://剧集解锁
                        // Needs both a loaded video and a real episode id; otherwise the TV-type
                        // result is dropped.
                        if (videoInfo != null && episodeIndex >= 0) {
                            requestEpisodeUnlock(episodeIndex);
                        }
                        break;
                    case 4://视频解锁
                        handlePayResult(fullPlayAllowed);
                        break;
                    case 5://登录提示
                        showLoginPrompt();
                        break;
                    case 6://启动播放器
                        if (videoInfo != null) {
                            isChildrenVideo = false;
                            // Message.getData() lazily creates an empty Bundle when none was set,
                            // so startPlayer receives a non-null pay bundle here.
                            startPlayer(videoInfo, episodeIndex, relatedItems, msg.getData());
                            // Clearing the pending request means later messages that read
                            // videoInfo (3, 6, 8) have nothing to act on until loadVideo runs
                            // again.
                            videoId = -1;
                            episodeIndex = -1;
                            videoInfo = null;
                        }
                        break;
                    case 7://检查vip
                        checkUserVip();
                        break;
                    case 8://试看/直接播放
                        requestTryWatch(videoInfo, episodeIndex);
                        break;
                    case 9://跳到购买弹窗
                        startBuyTips(msg.getData());
                        break;
                    case 10://打开VIP服务页, 已登录但非VIP
                        openVipService();
                        break;
                    case 11://未登录，打开购买弹窗并等待结果
                        startBuyTipsForResult(msg.getData());
                        break;
                    case 12:
                        requestPayQr();
                        break;
                }
            }
        }
    };

    /**
     * Routes the pay info fetched for payUrl: if trial time is left, the player starts with the
     * pay bundle attached; otherwise a logged-in user gets the buy-tips screen and a guest gets it
     * for a result. A null bundle, or a bundle without pay_url, only shows the failure toast.
     */
    private PayInfoLoader.PayInfoCallback payCallback = new PayInfoLoader.PayInfoCallback() {
        @Override
        public void onPayInfo(Bundle bundle) {

            hideLoadingDialog();
            if (bundle == null) {
                ToastBuilder.create()
                        .setLongResText(context.getApplicationContext(), R.string.pay_tips_qr_failed)
                        .setGravity(Gravity.CENTER, 0, 0)
                        .show();
                return;
            }

            String url = bundle.getString("pay_url", null);
            if (!TextUtils.isEmpty(url)) {
                // The link from pay info replaces the unlock-status link for the later buy-tips
                // and player intents.
                payUrl = url;

                // The whole pay-info bundle rides on the message so the next step can read it
                // through getData().
                Message msg = new Message();
                msg.setData(bundle);
                if (tryWatchTime > 0) {
                    msg.what = 6;
                    handler.sendMessage(msg);
                } else if (AppPrefs.isLoggedIn(context.getApplicationContext())) {
                    //去弹窗
                    msg.what = 9;
                    handler.sendMessage(msg);
                } else {
                    //未登录
                    msg.what = 11;
                    handler.sendMessage(msg);
                }
            } else {
                ToastBuilder.create()
                        .setLongResText(context.getApplicationContext(), R.string.pay_tips_qr_failed)
                        .setGravity(Gravity.CENTER, 0, 0)
                        .show();
            }
        }
    };

    @SuppressWarnings("unused")
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(payUrl)) {
                ((LoadingActivity) context).showLoading(payUrl);
            }
        }
    };

    private boolean vipCheckPending = false;


    /**
     * Stores the video-level unlock result in the shared fields, then posts message 2 so the
     * branch runs on the main thread. A null bundle ends the flow with only the loading window
     * hidden.
     */
    private BundleCallback unlockCallback = new BundleCallback() {

        @Override
        public void onResult(Bundle bundle) {

            hideLoadingDialog();
            if (bundle != null) {
                unlockStatusType = bundle.getString("extra_type_unlock_video_status");
                // Read before the type check, so a result without trial time clears any value left
                // from an earlier video.
                tryWatchTime = bundle.getInt("extra_player_try_see_time", 0);
                if (unlockStatusType != null) {
                    if (unlockStatusType.equals("extra_type_video")) {
                        videoResult = (ApiVideoResult) bundle.getSerializable("extra_type_video_data");
                        if (videoResult != null) {
                            fullPlayAllowed = videoResult.videoStatus.fullPlayAllowed;
                            allowPlay = videoResult.videoStatus.free;
                            payUrl = videoResult.videoStatus.payLinkUrl;
                            serviceType = videoResult.videoStatus.serviceType;
                        }
                    } else if (unlockStatusType.equals("extra_type_tv")) {
                        ApiTvStatusResult result = (ApiTvStatusResult) bundle.getSerializable("extra_type_tv_data");
                        if (result != null) {
                            // A fresh list is built each time, so ids from an earlier TV result
                            // never mix in.
                            tvStates = new ArrayList<>();
                            for (ApiTvStatusResult.TvStatus status : result.statuses) {
                                tvStates.add(status.id);
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(2);
            }
        }

    };

    private final int unusedDialogId = 2000;
    private final int loginDialogId = 2001;

    private final String definitionKey = "definition";
    private final String oldSourceNameKey = "old_source_name";
    private final String newVideoSiteKey = "new_video_site";
    private final String downloadTitleKey = "download_title";

    /**
     * 构造函数
     *
     * @param context 使用此类的Activity
     */
    public VideoPlayController(Context context, FrameLayout container) {
        this.context = context;
        // A private bus rather than the default one, so only events posted on this bus, which
        // loadVideo passes to the fetch task, reach the subscriber methods below.
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        eventBus.register(this);
        this.container = container;

    }

    /**
     * Maps a service type to the matching expiry field of the user profile; for example, "live"
     * returns liveExpireTime. A null user, an empty type or an unlisted type returns -1.
     */
    private long getTypeExpireTime(String serviceType, UserInfo userInfo) {
        long expire = -1;
        if (userInfo != null && !TextUtils.isEmpty(serviceType)) {
            switch (serviceType) {
                case "bangtv":
                    expire = userInfo.bangtvExpireTime;
                    break;
                case "live":
                    expire = userInfo.liveExpireTime;
                    break;
                case "jp_videos":
                    expire = userInfo.jpVideosExpireTime;
                    break;
                case "ugirls":
                    expire = userInfo.ugirlsExpireTime;
                    break;
                case "vip":
                    expire = userInfo.vipExpireTime;
                    break;
            }
        }
        return expire;
    }

    /**
     * Opens buy-tips for a result, carrying the service type and payUrl; the cast needs the
     * context to be a LoadingActivity.
     */
    private void startBuyTipsForResult(Bundle data) {
        if (data != null) {
            Intent intent = new Intent(context, BuyTipsActivity.class);
            intent.putExtra("service_type", serviceType);
            intent.putExtra("pay_length_url", payUrl);
            ((LoadingActivity) context).startActivityForResult(intent, payRequestCode);
        }
    }

    /**
     * Fills the player launch bundle with defaults first. When a stored history row exists for the
     * video and episode, its episode, site and last position overwrite those defaults so playback
     * resumes. A negative stored position becomes 0, and url_index is written only from the
     * general history.
     */
    private void putPlayerArgs(Bundle bundle, VideoInfo videoInfo, int epIdx) {
        bundle.putInt("video_id", videoInfo.id);
        bundle.putBoolean("is_children_video", isChildrenVideo);
        bundle.putBoolean("add_ad", true);
        bundle.putInt("episode_id", epIdx);
        //获取历史记录
        if (isChildrenVideo) {
            ChildHistoryInfo historyInfo = ChildHistoryDao.findHistory(videoInfo.id, epIdx);
            if (historyInfo != null) {
                bundle.putInt("episode_id", historyInfo.episodeId);
                bundle.putString("site_type", historyInfo.siteType);
                bundle.putInt("cur_position", historyInfo.lastPosition >= 0 ? historyInfo.lastPosition : 0);
                bundle.putBoolean("is_children_video", isChildrenVideo);
            }
        } else {
            HistoryRecord record = VideoDao.getPlayRecord(videoInfo.id, epIdx);
            if (record != null) {
                bundle.putInt("episode_id", record.episodeId);
                bundle.putInt("url_index", record.lastPathIndex);
                bundle.putString("site_type", record.siteType);
                bundle.putInt("cur_position", record.lastPosition >= 0 ? record.lastPosition : 0);
                bundle.putBoolean("is_children_video", isChildrenVideo);
            }
        }
    }

    /**
     * 监听登录的回调
     */
    private void attachListener(BaseVideoPlayActivity.PlayCallback listener) {
        // The listener is saved before login starts so the login callbacks on this object have
        // somewhere to forward; the context must be an Activity.
        this.listener = listener;
        LoginController.create(context.getApplicationContext()).login((Activity) context, this);
    }

    /**
     * 申请视频解锁
     */
    private void requestVideoUnlock(VideoInfo info) {
        if (info != null) {
            // The loading window stays up until unlockCallback hides it.
            showLoadingDialog();
            VideoUnlockHelper.unlockByVideoInfo(info, info.id, unlockCallback);
        }
    }

    /**
     * 调用播放器播放
     */
    private void startPlayer(VideoInfo info, int index, VideoRelated.VideoRelatedItem[] relatedItems, Bundle playBundle) {
        // Chooses the player activity: YouTube videos, innerType 5 and everything else each go to
        // a different activity, and innerType 6 or 7 also asks for portrait layout. The shared
        // fields then supply rights, trial time, TV states and pay data.
        if (info != null) {
            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            if (info.youtube) {
                intent.setClass(context, YouTubeActivity.class);
                bundle.putBoolean("is_youtube_video", true);
                // index is an episode id (putPlayerArgs sends it as "episode_id"); its position
                // picks the link, and an id not in the list keeps the first episode.
                int position = 0;
                for (int i = 0; info.episodes != null && i < info.episodes.length; i++) {
                    if (info.episodes[i].episodeId == index) {
                        position = i;
                    }
                }
                bundle.putString("youtube_video_id", getYoutubeId(info, position));
            } else if (info.innerType == 5) {
                intent.setClass(context, CibnPlayerActivity.class);
            } else {
                intent.setClass(context, QxPlayerActivity.class);
                if (info.innerType == 6 || info.innerType == 7) {
                    bundle.putBoolean("extra_play_is_portray", true);
                }
            }
            // Mutates the passed VideoInfo so the player sees the current free flag.
            info.canWatch = allowPlay;

            putPlayerArgs(bundle, info, index);
            bundle.putSerializable("extra_also_likes", relatedItems);
            if (tvStates != null) {
                bundle.putIntegerArrayList("extra_player_tv_video_state", tvStates);
            }

            // Trial time is sent only when full play is refused, so a fully allowed video carries
            // no limit.
            if (!fullPlayAllowed) {
                bundle.putInt("extra_player_try_see_time", tryWatchTime);
            }
            if (playBundle != null) {
                // These values come from the fields, not the parameters; when called from message
                // 6 they describe the same request.
                playBundle.putSerializable("video_info", videoInfo);
                playBundle.putInt("episode", episodeIndex);
                playBundle.putString("service_type", serviceType);
                bundle.putBundle("extra_player_pay", playBundle);
            }
            if (!TextUtils.isEmpty(payUrl)) {
                bundle.putString("extra_player_pay_link", payUrl);
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * If full play is allowed, the flow goes on to the trial or login check (8) and drops any
     * pending VIP check; otherwise the pay QR info is fetched (12).
     */
    private void handlePayResult(boolean allowed) {
        if (allowed) {
            vipCheckPending = false;
            handler.sendEmptyMessage(8);
        } else {
            //把pay_url 交给payInfoLoader加载下一步需要的pay_info（主要就是二维码）
            handler.sendEmptyMessage(12);
        }
    }

    private String getYoutubeId(VideoInfo info, int index) {
        String id = null;
        if (info != null) {
            String url = info.episodes[index].link;//"https://youtu.be/XXXXX"
            if (!TextUtils.isEmpty(url)) {
                id = url.split("//")[1].split("/")[1];
            }
        }

        return id;
    }

    /**
     * 要在handler里面使用
     */
    private void startBuyTips(Bundle data) {
        // data is the pay-info bundle carried by message 9, so it is non-null there; the screen
        // starts without waiting for a result.
        if (data != null) {
            Intent intent = new Intent(context, BuyTipsActivity.class);
            intent.putExtra("service_type", serviceType);
            intent.putExtra("pay_length_url", payUrl);
            context.startActivity(intent);
        }
    }

    /**
     * Only loginDialogId shows anything. Confirming starts login with videoCallback as the
     * forwarded listener, and its onRetry restarts the unlock with message 1.
     */
    private void showLoginDialog(int dialogId) {
        switch (dialogId) {
            case loginDialogId:
                String msgStr = context.getString(R.string.recommend_login_prompt);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msgStr);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).removeDialog(loginDialogId);
                        attachListener(videoCallback);
                    }
                });
                builder.create();
                builder.show();
                break;
        }
    }

    /**
     * Dispatches on the stored unlock type: video results go to the pay decision (4) and TV
     * results to the episode unlock (3); an empty or different type stops the flow.
     */
    private void handleUnlockStatus() {
        if (!TextUtils.isEmpty(unlockStatusType)) {
            if (unlockStatusType.equals("extra_type_video")) {
                handler.sendEmptyMessage(4);
            } else if (unlockStatusType.equals("extra_type_tv")) {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Uses the general VIP expiry, not the service-specific one. With no profile it asks for
     * login, a future expiry launches the player (6), and an expired one opens the VIP service
     * page (10).
     */
    private void checkUserVip() {
        UserInfo userInfo = AppPrefs.getUserInfo(context);
        if (userInfo == null) {//未登录
            showLoginDialog(loginDialogId);
        } else if (AppUtils.isFutureTimestamp(userInfo.vipExpireTime)) {//已登录并已购买vip
            handler.sendEmptyMessage(6);
        } else {//登陆且未买vip
            handler.sendEmptyMessage(10);
        }
    }

    private void showLoginPrompt() {
        showLoginDialog(loginDialogId);
    }


    /**
     * 请求支付二维码
     */
    private void requestPayQr() {
        // An empty payUrl is passed on as null.
        String payInfoUrl = null;
        if (!TextUtils.isEmpty(payUrl)) {
            payInfoUrl = payUrl;
        }
        showLoadingDialog();
        PayInfoLoader.loadPayInfo(payInfoUrl, serviceType, payCallback);
    }

    /**
     * Needs a LoadingActivity context.
     */
    private void openVipService() {
        ((LoadingActivity) context).showLoading("truecolor-kankan://vip_service/\u5343\u5bfbVIP");
    }

    /**
     * Any window already showing is dismissed first so only one overlays the container.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingWindow(context, R.string.loading_data);
        loadingDialog.setLoadingListener(loadingListener);
        loadingDialog.show(container);
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Acts only when a check is pending, and clears the flag so repeated calls do nothing. A
     * future expiry for the current service type restarts the unlock through startVipPlay;
     * otherwise a short toast says the user lacks VIP.
     */
    public void checkVipAndPlay() {
        if (vipCheckPending) {
            vipCheckPending = false;
            UserInfo userInfo = AppPrefs.getUserInfo(context);
            long expire = getTypeExpireTime(serviceType, userInfo);
            if (AppUtils.isFutureTimestamp(expire)) {
                startVipPlay();
            } else {
                ToastBuilder.showToast(context,
                        context.getResources().getString(R.string.have_not_vip), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Episode-level unlock for the current videoInfo. Only a video-type answer that has a status
     * is used: it updates the same shared fields as unlockCallback and posts 4. The local
     * unlockStatusType shadows the field, so the field keeps its earlier value.
     */
    public void requestEpisodeUnlock(final int index) {
        showLoadingDialog();
        VideoUnlockHelper.unlockVideo(videoInfo, index, new BundleCallback() {

            @Override
            public void onResult(Bundle bundle) {
                hideLoadingDialog();
                if (bundle != null && context != null) {
                    String unlockStatusType = bundle.getString("extra_type_unlock_video_status");
                    if (!TextUtils.isEmpty(unlockStatusType) && !TextUtils.isEmpty(unlockStatusType)) {
                        if (unlockStatusType.equals("extra_type_video")) {
                            videoResult = (ApiVideoResult) bundle.getSerializable("extra_type_video_data");
                            if (videoResult != null) {
                                ApiVideoResult.VideoStatus status = videoResult.videoStatus;
                                if (status != null) {
                                    fullPlayAllowed = status.fullPlayAllowed;
                                    allowPlay = status.free;
                                    payUrl = status.payLinkUrl;
                                    serviceType = status.serviceType;
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the request before any lookup, so the fetched-info event can be matched by id. A
     * cache hit goes straight to the unlock (1); a miss starts a fetch on this object's bus while
     * a loading window shows.
     */
    public void loadVideo(int videoId, int episode) {
        VideoInfo info = VideoInfoCache.getCachedVideo(videoId);
        this.videoId = videoId;
        this.episodeIndex = episode;
        this.videoInfo = info;
        if (info == null) {
            isChildrenVideo = false;
            ContentCache.newVideoInfoTask(eventBus, videoId);
            showLoadingDialog();
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    public void requestTryWatch(VideoInfo info, final int idx) {
        // Guests need a rights check that may demand login; logged-in users, or a null info, go
        // straight to message 6, which does nothing without videoInfo.
        if (!AppPrefs.isLoggedIn(context) && info != null) {
            RightsChecker.check(info.id, idx, new RightsChecker.CheckCallback() {

                @Override
                public void onStart() {
                    showLoadingDialog();
                }

                @Override
                public void onResult(boolean loginRequired) {
                    if (loginRequired) {
                        showLoginDialog(loginDialogId);
                    } else {
                        //使用播放器试看
                        handler.sendEmptyMessage(6);
                    }
                }

                @Override
                public void onFinish() {
                    hideLoadingDialog();
                }

                // A failed rights check still launches the player instead of blocking playback.
                @Override
                public void onError() {
                    handler.sendEmptyMessage(6);
                }
            });
        } else {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Passed to login through the dialog; a retry after login restarts the unlock for the current
     * video, and the other callbacks do nothing.
     */
    BaseVideoPlayActivity.PlayCallback videoCallback = new BaseVideoPlayActivity.PlayCallback() {

        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onRetry(int type) {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onDone() {

        }

    };

    /**
     * The three LoginListener methods forward to the listener saved by attachListener and do
     * nothing when none is set.
     */
    @Override
    public void onMessage(String msg) {
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    @Override
    public void onRetry(int type) {
        if (listener != null) {
            listener.onRetry(type);
        }
    }

    /**
     * Sets the pending flag again before restarting the unlock, so the next checkVipAndPlay call
     * checks again.
     */
    public void startVipPlay() {
        vipCheckPending = true;
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDone() {
        if (listener != null) {
            listener.onDone();
        }
    }

    /*****************************Event Bus**********************************/
    /**
     * 获取视频信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGettingVideoRecommends(VideoInfo info) {
        // Only an event for the id still pending is used; after a cancel, videoId is -1 and late
        // results are ignored. loadVideo then looks in the cache again with the saved episode.
        hideLoadingDialog();
        int videoId = info.id;
        if (this.videoId == videoId) {
            loadVideo(videoId, episodeIndex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError error) {
        // Both listed codes show the same short toast; any other code is ignored.
        switch (error.errorCode) {
            case 1011:
                Toast.makeText(context, R.string.error_info, Toast.LENGTH_SHORT).show();
                break;
            case 1012:
                Toast.makeText(context, R.string.error_info, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Cancel forgets the pending id so a late fetch result is dropped; dismiss clears the
     * reference so hideLoadingDialog does not dismiss the window a second time.
     */
    private LoadingWindow.LoadingListener loadingListener = new LoadingWindow.LoadingListener() {
        @Override
        public void onCancel() {
            videoId = -1;
        }

        @Override
        public void onDismiss() {
            loadingDialog = null;
        }
    };
}
