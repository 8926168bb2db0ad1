/*
 * Takes a request to play a video through a cache lookup, an unlock check, an optional episode
 * picker, payment or login prompts and finally the launch of one of three player activities.
 * messageHandler works as a small state machine: message codes 1 to 12 each run one step and post
 * the next. State passes between steps in shared fields such as videoInfo, episodeId,
 * episodeIndex, unlockType, tvStatusList, canPlayFull, payLinkUrl, serviceType and tryWatchTime.
 * Results arrive from a private EventBus (video info, video sites, request errors) and from
 * unlock, pay and profile callbacks. onCreate wraps the subclass view in a FrameLayout that also
 * hosts overlays, and those overlays get key events first.
 */
package com.sysato.tv.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sysato.db.ChildHistoryDao;
import com.sysato.db.ChildHistoryInfo;
import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.tv.EpisodeGridView;
import com.sysato.tv.EpisodePanel;
import com.sysato.tv.EpisodePickerView;
import com.sysato.tv.LoadingWindow;
import com.sysato.tv.OsApplication;
import com.sysato.tv.PlayerOptionsView;
import com.sysato.tv.activity.SearchActivity;
import com.sysato.tv.activity.YoutubeOriginalApiVideoPlayerActivity;
import com.sysato.tv.callback.BundleCallback;
import com.sysato.tv.helper.FavouritesSync;
import com.sysato.tv.helper.LoginController;
import com.sysato.tv.helper.RightsChecker;
import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.helper.VideoUnlockHelper;
import com.sysato.tv.helper.payment.PayInfoLoader;
import com.sysato.tv.models.api.unlock.ApiTvStatusResult;
import com.sysato.tv.models.api.unlock.ApiVideoResult;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoRelated;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tv.player.cibn.CibnPlayerActivity;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.ContentCache;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.util.VideoInfoCache;
import com.sysato.tv.util.VideoSiteCache;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;
import com.sysato.tvboy.R;
import com.bravovio.account.AccountManager;
import com.bravovio.web.RequestError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseVideoPlayActivity extends ServiceBoundActivity implements
        LoginController.LoginListener {

    private static String TAG = BaseVideoPlayActivity.class.getSimpleName();
    /**
     * Request code for BuyTipsActivity; onActivityResult treats its RESULT_OK with
     * is_login_success as a completed login.
     */
    private final int REQUEST_LOGIN = 0x10;
    /**
     * Request code for players started by launchPlayerForResult; on return onActivityResult checks
     * the service expiry again.
     */
    private final int REQUEST_PAY = 0x11;

    /**
     * Set in onCreate and cleared in onDestroy; the episode unlock callback returns early when it
     * is null, which drops results that arrive after destroy.
     */
    private Context appContext;
    /**
     * Root view that wraps the subclass content; the loading window, episode panels and source
     * picker are all shown inside it.
     */
    private FrameLayout contentContainer;
    /**
     * Download source picker; non-null only while it is open, and cleared by
     * sourceOptionListener.onDismiss.
     */
    private EpisodePickerView sourcePanel;
    /**
     * Non-null only while shown; dispatchKeyEvent sends keys to it ahead of the activity.
     */
    private EpisodePanel varietyEpisodePanel;
    private EpisodeGridView episodeListPanel;
    private LoadingWindow loadingView;

    /**
     * Private bus instance, not the default one, so only tasks given this bus (video info, site
     * lookups) post to this activity.
     */
    private EventBus eventBus;

    /**
     * Receives the login controller's progress that arrives through the LoginListener methods
     * onMessage, onRetry and onDone.
     */
    private PlayCallback playCallback;


    /**
     * Video whose info is still loading; -1 after a launch, and onGettingVideoInfo acts only when
     * the arriving id matches it.
     */
    private int pendingVideoId;
    /**
     * Anchor view for the variety episode panel, kept until the video info arrives.
     */
    private View pendingView;

    /**
     * Episode to play; -1 means none has been chosen, which makes message 3 open the picker when
     * pendingView is set.
     */
    private int episodeId = -1;

    /**
     * Position in the episode list, used to index tvStatusList and to pick the YouTube episode.
     */
    private int episodeIndex;

    /**
     * Chooses the children history table over the general one in putPlaybackExtras.
     */
    private boolean isChildrenVideo = false;
    protected boolean canPlayFull = true;//专辑是否为全部
    protected boolean canDownload = true; //专辑是否可下载
    /**
     * Unlock result kind from the server, "extra_type_video" or "extra_type_tv"; onChanged
     * branches on it.
     */
    protected String unlockType = null;
    protected String payLinkUrl = null;
    /**
     * Selects which expiry field getServiceExpiry reads after a payment or login.
     */
    protected String serviceType = null;
    protected ApiVideoResult videoResult;
    /**
     * Video being processed by the current play request; message 6 clears it after launching.
     */
    private VideoInfo videoInfo;

    private int sourceIndex;//下载源的索引
    /**
     * Related videos passed to the episode panels and to the player as "extra_also_likes".
     */
    private VideoRelated.VideoRelatedItem[] relatedItems;
    private String pendingSource = null;
    /**
     * Preview length from the unlock result; a value above 0 makes payQrCallback start the preview
     * instead of the buy screen.
     */
    protected int tryWatchTime = 0;
    /**
     * Per-episode status codes in episode order; statuses 1 and 3 play at once, any other value
     * asks the server about that episode.
     */
    protected ArrayList<Integer> tvStatusList = null;

    /**
     * Receiver for login progress; setPlayCallback installs it before starting the login.
     */
    public interface PlayCallback {
        void onMessage(String msg);

        void onRetry(int tryCount);

        void onDone();
    }

    /**
     * Runs on the main looper, so every step and every field change it makes happens on the UI
     * thread, in the order the messages were posted.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Start or restart the unlock check. If an unlock type is known but both cached
                // results were cleared (after payment or login), fetch again; otherwise reuse them
                // through onChanged.
                case 1:
                    if (unlockType != null) {
                        if (tvStatusList == null && videoResult == null) {
                            loadVideoUnlockStatus(videoInfo);
                        } else {
                            onChanged();
                        }
                    } else {
                        loadVideoUnlockStatus(videoInfo);
                    }
                    break;
                // Posted by unlockCallback once the unlock result is stored.
                case 2:
                    onChanged();
                    break;
                // Per-episode path for series. canPlayFull starts false and only a status of 1 or
                // 3 sets it back to true.
                case 3:
                    canPlayFull = false;
                    if (videoInfo != null) {
                        // No episode chosen yet: show the picker, whose listener makes the same
                        // status decision for the chosen episode.
                        if (pendingView != null && episodeId == -1) {
                            showEpisodeSelector(pendingView, videoInfo, relatedItems);
                        } else if (episodeId >= 0) {
                            if (tvStatusList != null) {
                                int unlockStatus;
                                // The status list covers this position, so the stored status
                                // decides.
                                if (tvStatusList.size() > episodeIndex) {
                                    // variety shows: map the episode id back to its index
                                    if (videoInfo.type.equals("variety")){
                                        // Keeps the last index whose id matches; with no match
                                        // episodeIndex stays as it was.
                                        for (int i = 0; i < videoInfo.episodesCount; i++) {
                                            if (videoInfo.episodes[i].episodeId == episodeId) {
                                                episodeIndex = i;
                                            }
                                        }
                                    }
                                    unlockStatus = tvStatusList.get(episodeIndex);
                                } else {
                                    // Past the end of the list, cartoons and any innerType other
                                    // than 5 and 8 count as status 1. Example: type "tv" with
                                    // innerType 5 gives -1, which goes to the server query.
                                    if (videoInfo.type.equals("cartoon") || videoInfo.innerType != 5 && videoInfo.innerType != 8) {
                                        unlockStatus = 1;
                                    } else {
                                        unlockStatus = -1;
                                    }
                                }
                                // 1 and 3 play in full at once; 2, 4 and every other value ask the
                                // server for this episode.
                                switch (unlockStatus) {
                                    case 1:
                                    case 3:
                                        canPlayFull = true;
                                        messageHandler.sendEmptyMessage(6);
                                        break;
                                    case 2:
                                    case 4:
                                        loadEpisodeUnlockStatus(episodeId);
                                        break;
                                    default:
                                        loadEpisodeUnlockStatus(episodeId);
                                        break;
                                }
                            } else {
                                loadEpisodeUnlockStatus(episodeId);
                            }
                        }
                    }

                    break;
                // Video-level result: buy or pay if only partial play is allowed, otherwise do the
                // purchase check.
                case 4:
                    dispatchPayResult(canPlayFull);
                    break;
                case 5:
                    showLoginPrompt();
                    break;
                // Final step. Message.getData() creates an empty Bundle when none was set, so a
                // pay bundle always reaches launchPlayerForResult; clearing the pending fields
                // makes the next request start fresh.
                case 6:
                    if (videoInfo != null) {
                        isChildrenVideo = false;
                        launchPlayerForResult(videoInfo, episodeId, relatedItems, msg.getData());
                        pendingVideoId = -1;
                        episodeId = -1;
                        videoInfo = null;
                    }
                    break;
                case 7:
                    // Plays if the stored VIP expiry is in the future, otherwise opens the VIP
                    // service.
                    checkVipAndPlay();
                    break;
                case 8:
                    checkPurchaseThenPlay(videoInfo, episodeId);
                    break;
                // Buy screen for a logged-in user; 11 is the same screen for a user who is not
                // logged in.
                case 9:
                    startBuyTipsLogged(msg.getData());
                    break;
                case 10:
                    openVipService();
                    break;
                case 11:
                    startBuyTips(msg.getData());
                    // Loads the pay QR data; payQrCallback then posts 6, 9 or 11.
                    break;
                case 12:
                    requestPayQrCode();
                    break;
            }
        }
    };

    /**
     * Subclass content; onCreate adds it to contentContainer at full size and skips it when null.
     */
    protected abstract View createContentView(Bundle savedInstanceState);

    /**
     * Gets a key only when no overlay is open; return true when the key is consumed.
     */
    protected abstract boolean handleKeyEvent(KeyEvent event);

    /**
     * Fills in the base playback extras, then overwrites episode, site and position from the saved
     * history so playback resumes. Example: a stored lastPosition of -1 becomes cur_position 0.
     * Children history carries no url_index.
     */
    private void putPlaybackExtras(Bundle bundle, VideoInfo data, int episodeId) {
        bundle.putInt("video_id", data.id);
        bundle.putBoolean("is_children_video", isChildrenVideo);
        bundle.putBoolean("add_ad", true);
        bundle.putInt("episode_id", episodeId);
        if (isChildrenVideo) {
            ChildHistoryInfo historyRecord = ChildHistoryDao.findHistory(data.id, episodeId);
            if (historyRecord != null) {
                bundle.putInt("episode_id", historyRecord.episodeId);
                bundle.putString("site_type", historyRecord.siteType);
                bundle.putInt("cur_position", historyRecord.lastPosition >= 0 ? historyRecord.lastPosition : 0);
                bundle.putBoolean("is_children_video", isChildrenVideo);
            }
        } else {
            HistoryRecord historyRecord = VideoDao.getPlayRecord(data.id, episodeId);
            if (historyRecord != null) {
                bundle.putInt("episode_id", historyRecord.episodeId);
                bundle.putInt("url_index", historyRecord.lastPathIndex);
                bundle.putString("site_type", historyRecord.siteType);
                bundle.putInt("cur_position", historyRecord.lastPosition >= 0 ? historyRecord.lastPosition : 0);
                bundle.putBoolean("is_children_video", isChildrenVideo);
            }
        }
    }

    /**
     * Turns a list position into an episode id. Only null info gives -1; an index out of range or
     * at a null slot is returned unchanged. Example: with three episodes, index 2 gives
     * episodes[2].episodeId and index 5 gives 5.
     */
    private static int getEpisodeIdAt(VideoInfo info, int episodeIndex) {
        if (info == null) {
            return -1;
        }
        // without a matching episode the given value is passed through unchanged
        if (info.episodes == null || episodeIndex < 0 || episodeIndex >= info.episodes.length) {
            return episodeIndex;
        } else if (info.episodes[episodeIndex] == null) {
            return episodeIndex;
        } else {
            return info.episodes[episodeIndex].episodeId;
        }
    }

    /**
     * Play history for every episode of the video, used by the grid to mark watched episodes.
     */
    private static ArrayList<HistoryRecord> getEpisodeRecords(VideoInfo info) {

        return VideoDao.getPlayRecords(info.id);
    }

    /**
     * Looks up the video and its unlock status before playing the given episode.
     */
    protected void playVideo(View itemView, int videoId, int episodeIndex) {
        // The episodeIndex argument is stored in episodeId, so passing -1 makes the flow show the
        // picker.
        VideoInfo videoInfo = VideoInfoCache.getCachedVideo(videoId);
        pendingVideoId = videoId;
        episodeId = episodeIndex;
        pendingView = itemView;
        this.videoInfo = videoInfo;
        // Cache miss: request the info on this activity's bus; onGettingVideoInfo calls playVideo
        // again with the stored view and episode.
        if (videoInfo == null) {
            isChildrenVideo = false;
            ContentCache.newVideoInfoTask(eventBus, videoId);

            showLoading();
        } else {
            //增加数据request
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Maps a service type to the user's expiry timestamp for that service. Returns -1 for a null
     * user, an empty type or an unknown type.
     */
    private long getServiceExpiry(String serviceType, ApiUserProfile.UserInfo userInfo) {
        long result = -1L;
        if (userInfo != null && !TextUtils.isEmpty(serviceType)) {
            switch (serviceType) {
                case "vip":
                    result = userInfo.vipExpireTime;
                    break;

                case "bangtv":
                    result = userInfo.bangtvExpireTime;
                    break;

                case "ugirls":
                    result = userInfo.ugirlsExpireTime;
                    break;

                case "live":
                    result = userInfo.liveExpireTime;
                    break;

                case "jp_videos":
                    result = userInfo.jpVideosExpireTime;
                    break;

                default:
                    break;
            }
        }
        return result;
    }


    /**
     * Stores the related items first so the picker and the player launched later both receive
     * them.
     */
    protected void playVideoWithRelated(View view, int videoId, int episodeIndex, VideoRelated
            .VideoRelatedItem[] relatedItems) {
        this.relatedItems = relatedItems;
        playVideo(view, videoId, episodeIndex);
    }

    /**
     * For a cached video, goes straight to startPlayback with no unlock check. On a miss it stores
     * the pending fields, and the arriving info re-enters through playVideo.
     */
    protected void playChildrenVideo(View itemView, int videoId, int episodeIndex) {
        VideoInfo videoInfo = VideoInfoCache.getCachedVideo(videoId);
        if (videoInfo == null) {
            pendingVideoId = videoId;
            episodeId = episodeIndex;
            pendingView = itemView;
            ContentCache.newVideoInfoTask(eventBus, videoId);

            showLoading();
        } else {
            isChildrenVideo = true;
            this.videoInfo = videoInfo; // the episode picker's choice goes on through the unlock check
            startPlayback(itemView, videoInfo, episodeIndex);
            // Resets the pending request once the picker or player has been started.
            pendingVideoId = -1;
            episodeId = -1;
            pendingView = null;
        }
    }

    /**
     * Only a user who is not logged in is checked. A purchase found for the episode brings up the
     * login prompt; no purchase or an error plays. A logged-in user plays at once.
     */
    public void checkPurchaseThenPlay(VideoInfo info, int episodeIndex) {
        if (!AppPrefs.isLoggedIn(OsApplication.appContext)) {
            RightsChecker.check(info.id, episodeIndex, new RightsChecker.CheckCallback() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onResult(boolean hasPurchase) {
                    if (hasPurchase) {
                        showDialog(DIALOG_LOGIN_PROMPT);
                    } else {
                        messageHandler.sendEmptyMessage(6);
                    }
                }

                @Override
                public void onError() {
                    messageHandler.sendEmptyMessage(6);
                }

                @Override
                public void onFinish() {
                    hideLoading();
                }
            });
        } else {
            messageHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Series and cartoons get the full-screen grid with play history; other types get a 262 by 160
     * panel anchored to the view, starting at the last watched episode. Both get tvStatusList to
     * show each episode's status. Nothing is shown without a container or without episodes.
     */
    private void showEpisodeSelector(View view, VideoInfo info,
                                     VideoRelated.VideoRelatedItem[] relatedItems) {
        if (contentContainer == null || info.episodesCount < 1) {
            return;
        }

        String videoType = info.type;
        if ("tv".equals(videoType) || "cartoon".equals(videoType)) {
            episodeListPanel = new EpisodeGridView(this, info, getEpisodeRecords
                    (info), tvStatusList, relatedItems);
            episodeListPanel.setEpisodeListener(episodeListener);
            episodeListPanel.show(contentContainer);

        } else {
            varietyEpisodePanel = new EpisodePanel(this, view, 262, 160);
            EpisodePanel.EpisodeAdapter episodeAdapter = new EpisodePanel.EpisodeAdapter(this, info,
                    findStartEpisodeIndex(info), tvStatusList);
            episodeAdapter.setItems(relatedItems);
            varietyEpisodePanel.setEpisodeAdapter(episodeAdapter);
            varietyEpisodePanel.setEpisodeListener(episodeListener);
            varietyEpisodePanel.show(contentContainer);
        }
    }

    /**
     * Continues the play flow after a pick from either panel: it converts the position to an
     * episode id, stores the position, then makes the same status decision as message 3.
     */
    private EpisodePanel.EpisodeSelectListener episodeListener = new EpisodePanel.EpisodeSelectListener() {

        @Override
        public void onEpisodeSelected(VideoInfo info, int episodeIndex, VideoRelated.VideoRelatedItem[] relatedVideos) {
            if (info != null) {
                episodeId = getEpisodeIdAt(info, episodeIndex);
                BaseVideoPlayActivity.this.episodeIndex = episodeIndex;

                if (tvStatusList != null) {
                    int type;
                    // Uses the stored status when the list covers the position; past the end, the
                    // type and innerType of the videoInfo field decide, as in message 3.
                    if (tvStatusList.size() > BaseVideoPlayActivity.this.episodeIndex) {
                        type = tvStatusList.get(BaseVideoPlayActivity.this.episodeIndex);
                    } else {
                        if (videoInfo.type.equals("cartoon") || videoInfo.innerType != 5 && videoInfo.innerType != 8) {
                            type = 1;
                        } else {
                            type = -1;
                        }
                    }
                    switch (type) {
                        case 1:
                        case 3:
                            canPlayFull = true;
                            messageHandler.sendEmptyMessage(6);
                            break;
                        case 2:
                        case 4:
                            loadEpisodeUnlockStatus(episodeId);
                            break;
                        default:
                            loadEpisodeUnlockStatus(episodeId);
                            break;
                    }
                } else {
                    loadEpisodeUnlockStatus(episodeId);
                }
            }

        }

        // Clearing both panels hands key events back to the activity.
        @Override
        public void onDismiss() {
            varietyEpisodePanel = null;
            episodeListPanel = null;
        }
    };

    /**
     * Position of the episode in the first history record VideoDao returns. With no matching
     * episode the recorded episode id itself is returned; with no history, 0. Example: episode ids
     * 101, 102, 103 and a record for 102 give 1.
     */
    private static int findStartEpisodeIndex(VideoInfo info) {
        int startEpisodeIndex = 0;
        ArrayList<HistoryRecord> historyRecords = VideoDao.getPlayRecords(info.id);
        if (historyRecords != null && !historyRecords.isEmpty()) {
            HistoryRecord history = historyRecords.get(0);
            if (info.episodes != null) {
                for (int i = 0, len = info.episodes.length; i < len; ++i) {
                    if (info.episodes[i].episodeId == history.episodeId) {
                        return i;
                    }
                }
            }
            // no matching episode: fall back to the recorded episode id
            startEpisodeIndex = history.episodeId;
        }
        return startEpisodeIndex;
    }

    /**
     * Forwards a launch that carries video_id of 0 or more straight to QxPlayerActivity with the
     * saved episode, site and position, with no unlock check. Missing episode and position default
     * to 0.
     */
    protected void resumeFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        int videoId = bundle.getInt("video_id", -1);
        if (videoId < 0) {
            return;
        }

        int episodeId = bundle.getInt("episode_id", 0);
        String siteType = bundle.getString("site_type");
        int curPosition = bundle.getInt("cur_position", 0);

        Intent intent = new Intent(BaseVideoPlayActivity.this, QxPlayerActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("video_id", videoId);
        extras.putInt("episode_id", episodeId);
        extras.putString("site_type", siteType);
        extras.putInt("cur_position", curPosition);
        extras.putBoolean("add_ad", true);
        intent.putExtras(extras);
        startActivity(intent);
    }

    protected void openSearch() {
        Intent intent = new Intent();
        intent.setClass(BaseVideoPlayActivity.this, SearchActivity.class);
        startActivity(intent);
    }


    /**
     * A negative episodeIndex on a video that has episodes opens a picker without status data;
     * otherwise a player is started. The player is started with startActivity, so its return does
     * not trigger the service check in onActivityResult.
     */
    private void startPlayback(View view, VideoInfo data, int episodeIndex) {
        if (data == null) {
            return;
        }
        // Variety shows use the anchored panel; every other type uses the grid.
        if (contentContainer != null && data.episodesCount >= 1
                && episodeIndex < 0) {
            String videoType = data.type;
            if ("variety".equals(videoType)) {
                varietyEpisodePanel = new EpisodePanel(this, view, 262, 160);
                varietyEpisodePanel.setEpisodeAdapter(new EpisodePanel.EpisodeAdapter(this, data, findStartEpisodeIndex(data), null));
                varietyEpisodePanel.setEpisodeListener(episodeListener);
                varietyEpisodePanel.show(contentContainer);
            } else {
                episodeListPanel = new EpisodeGridView(this, data, getEpisodeRecords
                        (data), null, null);
                episodeListPanel.setEpisodeListener(episodeListener);
                episodeListPanel.show(contentContainer);
            }
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // YouTube episodes are chosen by the episodeIndex field, not by the argument.
            if (data.youtube) {
                intent.setClass(this, YoutubeOriginalApiVideoPlayerActivity.class);
                bundle.putBoolean("is_youtube_video", true);
                bundle.putInt("cur_episode_index", BaseVideoPlayActivity.this.episodeIndex);
                bundle.putString("youtube_video_id", getYoutubeVideoId(data, BaseVideoPlayActivity.this.episodeIndex));
                bundle.putSerializable("video_info",videoInfo);
            } else if (data.innerType == 5) {
                intent.setClass(this, CibnPlayerActivity.class);
            } else {
                intent.setClass(this, QxPlayerActivity.class);
            }

            putPlaybackExtras(bundle, data, episodeIndex);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * YouTube videos go to the YouTube player, innerType 5 to the Cibn player and everything else
     * to the Qx player. Started with REQUEST_PAY so onActivityResult can check the service again
     * after a purchase inside the player.
     */
    private void launchPlayerForResult(VideoInfo info, int episodeId,
                                       VideoRelated.VideoRelatedItem[] relatedItems, Bundle payBundle) {
        if (info == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (info.youtube) {
            intent.setClass(this, YoutubeOriginalApiVideoPlayerActivity.class);
            bundle.putBoolean("is_youtube_video", true);
            String youtubeVideoId = getYoutubeVideoId(info, episodeIndex);
            bundle.putInt("cur_episode_index", episodeIndex);
            bundle.putString("youtube_video_id", youtubeVideoId);
            bundle.putSerializable("video_info", videoInfo);
        } else if (info.innerType == 5) {
            intent.setClass(this, CibnPlayerActivity.class);
        } else {
            intent.setClass(this, QxPlayerActivity.class);
            // innerType 6 and 7 are flagged for portrait playback.
            if (info.innerType == 6 || info.innerType == 7) {
                bundle.putBoolean("extra_play_is_portray", true);
            }
        }
        // Stores the unlock decision on the info object handed to the player.
        info.canWatch = canPlayFull;
        putPlaybackExtras(bundle, info, episodeId);
        bundle.putSerializable("extra_also_likes", relatedItems);
        if (tvStatusList != null) {
            bundle.putIntegerArrayList("extra_player_tv_video_state", tvStatusList);
        }
        // Only a partial-play launch carries the preview length.
        if (!canPlayFull) {
            bundle.putInt("extra_player_try_see_time", tryWatchTime);
        }
        // The pay bundle also gets the video, episode and service type.
        if (payBundle != null) {
            payBundle.putSerializable("video_info", videoInfo);
            payBundle.putInt("episode", this.episodeId);
            payBundle.putString("service_type", serviceType);
            bundle.putBundle("extra_player_pay", payBundle);
        }
        if (!TextUtils.isEmpty(payLinkUrl)) {
            bundle.putString("extra_player_pay_link", payLinkUrl);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * Handles the download source picker: picking an episode loads its sites, picking a source
     * records sourceIndex, and picking a definition starts a download or asks to replace the
     * existing one.
     */
    private PlayerOptionsView.PlayerListener sourceOptionListener = new PlayerOptionsView.PlayerListener() {

        @Override
        public void onEpisodeClick(int optionIndex) {

        }

        @Override
        public void onEpisodeSelect(int optionIndex) {
            if (sourcePanel != null && videoInfo != null) {
                // Converts the picked position to an episode id and keeps it for the later
                // definition click.
                episodeId = getEpisodeIdAt(videoInfo, optionIndex);

                VideoSite videoSite = VideoSiteCache
                        .resolveSiteAsync(eventBus, videoInfo, episodeId, false);
                // A site list at hand is shown with code 4; a null result is shown with code 0,
                // and onGettingVideoSite later sets code 4 when the VideoSite event arrives.
                if (videoSite != null) {
                    sourcePanel.setVideoSite(4, videoSite);
                } else {
                    sourcePanel.setVideoSite(0, videoSite);
                }
            }
        }

        @Override
        public void onSourceClick(int optionIndex) {

        }

        @Override
        public void onSourceSelect(int optionIndex) {
            if (sourcePanel != null) {

                // Only recorded while the panel is open. onDefinitionClick checks it against
                // the site list before use.
                sourceIndex = optionIndex;
            }

        }

        // whichDefinition 0 means high definition. With no download yet, one is added; with an
        // existing download, a different site type or definition opens a confirmation dialog, and
        // otherwise a toast says it is already downloading.
        @Override
        public void onDefinitionClick(int whichDefinition) {
            if (sourcePanel != null) {
                sourcePanel.dismiss();
                if (videoInfo != null) {

                    VideoSite videoSite = VideoSiteCache.findCachedSite(videoInfo.id, episodeId);
                    // Missing sites or a recorded index outside the list stop here with nothing
                    // shown.
                    if (videoSite == null || videoSite.sites == null ||
                            sourceIndex < 0 || sourceIndex >= videoSite.sites.length) {

                        return;
                    }
                    DownloadInfo downloadInfo = VideoDownloadManager.findByEpisode(videoInfo.id, episodeId);
                    if (downloadInfo == null) {
                        VideoDownloadManager.add(BaseVideoPlayActivity.this, videoInfo, episodeId, videoSite.sites[sourceIndex], whichDefinition == 0);
                        return;
                    }
                    // highDefinition true maps to 0 and false to 1. Example: an existing
                    // high-definition download (0) and a pick of 1 differ, so the dialog asks
                    // before replacing it.
                    if (!downloadInfo.siteType.equals(videoSite.sites[sourceIndex].type) ||
                            (downloadInfo.highDefinition ? 0 : 1) != whichDefinition) {
                        Bundle extras = new Bundle();
                        // Looks up the display name of the existing download's site; when it is
                        // absent from the list the old-name key stays unset.
                        for (VideoSite.Site site : videoSite.sites) {
                            if (site.type.equals(downloadInfo.siteType)) {
                                extras.putString(KEY_OLD_SOURCE_NAME, site.name);
                                break;
                            }
                        }
                        extras.putBoolean(KEY_DEFINITION, whichDefinition == 0);
                        extras.putParcelable(KEY_NEW_VIDEO_SITE, videoSite.sites[sourceIndex]);
                        extras.putString(KEY_DOWNLOAD_TITLE, downloadInfo.showTitle);
                        showDialog(DIALOG_SOURCE_CHANGED, extras);
                    } else {
                        ToastBuilder.showToast(BaseVideoPlayActivity.this,
                                getString(R.string.download_ing, downloadInfo.showTitle),
                                Toast.LENGTH_LONG);
                    }
                }
            }

        }

        @Override
        public void onDefinitionSelect(int whereIsPicker) {

        }

        @Override
        public void onDecodingSelect(int optionIndex) {

        }

        @Override
        public void onDecodingClick(int optionIndex) {

        }

        @Override
        public void onDismiss() {
            sourcePanel = null;
        }

    };

    /**
     * Replaces any open picker and points the videoInfo field at this video, the same field the
     * play flow uses. The site lookup uses whatever episodeId is currently stored.
     */
    public void showSourcePanel(VideoInfo info) {
        if (info == null) {
            return;
        }

        if (sourcePanel != null) {
            sourcePanel.dismiss();
        }

        this.videoInfo = info;
        sourcePanel = new EpisodePickerView(this, info, findStartEpisodeIndex(info));
        sourcePanel.setOptionListener(sourceOptionListener);

        if (!sourcePanel.hasVideoSite()) {
            VideoSite videoSite = VideoSiteCache
                    .resolveSiteAsync(eventBus, videoInfo, episodeId, false);

            if (videoSite != null) {
                sourcePanel.setVideoSite(4, videoSite);
            } else {
                sourcePanel.setVideoSite(0, videoSite);
            }
        }
        sourcePanel.attachTo(contentContainer);
    }

    /**
     * Opens the buy screen for a user who is not logged in; the bundle is only checked for null
     * and its content is not forwarded.
     */
    private void startBuyTips(Bundle bundle) {
        if (bundle != null) {
            Intent intent = new Intent(this, BuyTipsActivity.class);
            intent.putExtra("service_type", serviceType);
            intent.putExtra("pay_length_url", payLinkUrl);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * Same as startBuyTips with a log line; both use REQUEST_LOGIN so a login completed on the buy
     * screen restarts the unlock check.
     */
    private void startBuyTipsLogged(Bundle bundle) {
        if (bundle != null) {
            Intent intent = new Intent(this, BuyTipsActivity.class);
            Log.i("video_link", payLinkUrl + ":" + serviceType);
            intent.putExtra("service_type", serviceType);
            intent.putExtra("pay_length_url", payLinkUrl);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * The loading window shown here is hidden by unlockCallback, which then posts 2.
     */
    private void loadVideoUnlockStatus(VideoInfo info) {
        if (info != null) {
            showLoading();
            VideoUnlockHelper.unlockByVideoInfo(info, info.id, unlockCallback);
        }
    }

    /**
     * The favourite-login dialog appears at most once, because showLoginDialog sets the preference
     * that this check reads.
     */
    protected void checkLoginThen(DialogInterface.OnClickListener listener) {
        if (!AppPrefs.isPromptFavorite(this)) {
            showLoginDialog(listener);
        }
    }

    /**
     * Installing the callback and starting the login go together: login progress reaches the
     * callback through onMessage, onRetry and onDone.
     */
    protected void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;

        LoginController loginController = LoginController
                .create(getApplicationContext());
        loginController.login(this, this);
    }

    // show login dialog
    private void showLoginDialog(DialogInterface.OnClickListener listener) {
        AppPrefs.setPromptFavorite(this, true);
        showMessageDialog(getResources()
                .getString(R.string.favorite_login_alert_dialog), listener);

    }

    // show message dialog
    private void showMessageDialog(String text, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(text)
                .setPositiveButton(R.string.favorite_login_dialog_positive,
                        listener)
                .show();
    }

    @Override
    public void onMessage(String msg) {
        if (playCallback != null) {
            playCallback.onMessage(msg);
        }
    }

    /**
     * Dismisses any open loading window first, so at most one is shown at a time.
     */
    protected void showLoading() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        loadingView = new LoadingWindow(this, R.string.loading_data);
        loadingView.setLoadingListener(loadingWindowListener);
        loadingView.show(contentContainer);
    }

    /**
     * Cancelling drops the pending request so a late onGettingVideoInfo does not start playback.
     */
    private LoadingWindow.LoadingListener loadingWindowListener = new LoadingWindow.LoadingListener() {

        @Override
        public void onCancel() {
            pendingVideoId = -1;
            pendingView = null;
        }

        @Override
        public void onDismiss() {
            loadingView = null;
        }
    };

    /**
     * The field itself is cleared in loadingWindowListener.onDismiss.
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    /**
     * Called from onDestroy after the event bus is unregistered.
     */
    protected abstract void releaseResources();

    @Override
    public void onRetry(int tryCount) {
        if (playCallback != null) {
            playCallback.onRetry(tryCount);
        }
    }

    @Override
    public void onDone() {
        if (playCallback != null) {
            playCallback.onDone();
        }
    }

    /**
     * Every key resets the screen timer. Overlays take keys in the order loading, variety panel,
     * grid, source picker, and the method returns true whenever one of them is open; otherwise the
     * subclass and then the framework get the key.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        super.resetScreenTimer();
        // open overlays take the key events first
        if (loadingView != null) {
            event.dispatch(loadingView);
        } else if (varietyEpisodePanel != null) {
            event.dispatch(varietyEpisodePanel);
        } else if (episodeListPanel != null) {
            event.dispatch(episodeListPanel);
        } else if (sourcePanel != null) {
            event.dispatch(sourcePanel);
        } else if (!handleKeyEvent(event) && !super.dispatchKeyEvent(event)) {
            handled = false;
        }
        return handled;
    }

    /**
     * Dialog ids used with showDialog; the source-changed dialog reads its data from the keys
     * below.
     */
    private static final int DIALOG_SOURCE_CHANGED = 2000;
    private static final int DIALOG_LOGIN_PROMPT = 2001;

    private static final String KEY_DEFINITION = "definition";
    private static final String KEY_OLD_SOURCE_NAME = "old_source_name";
    private static final String KEY_NEW_VIDEO_SITE = "new_video_site";
    private static final String KEY_DOWNLOAD_TITLE = "download_title";

    /**
     * Callers pass an episode id here. Only an "extra_type_video" result with data updates the
     * flags and posts 4; any other result just hides the loading window.
     */
    public void loadEpisodeUnlockStatus(int episodeIndex) {
        showLoading();
        VideoUnlockHelper.unlockVideo(videoInfo, episodeIndex, new BundleCallback() {
            @Override
            public void onResult(Bundle bundle) {
                hideLoading();
                // A null appContext means the activity was destroyed while the request was
                // running.
                if (bundle == null || appContext == null) {
                    return;
                }
                String unlockStatus = bundle.getString("extra_type_unlock_video_status");
                if (!TextUtils.isEmpty(unlockStatus)) {
                    if (unlockStatus.equals("extra_type_video")) {
                        videoResult = (ApiVideoResult) bundle.getSerializable("extra_type_video_data");
                        if (videoResult != null) {
                            canPlayFull = videoResult.videoStatus.fullPlayAllowed;
                            canDownload = videoResult.videoStatus.canDownload;
                            payLinkUrl = videoResult.videoStatus.payLinkUrl;
                            serviceType = videoResult.videoStatus.serviceType;
                            messageHandler.sendEmptyMessage(4);
                        }
                    }
                }
            }
        });
    }

    /**
     * No stored profile brings up the login prompt; a VIP expiry in the future plays; otherwise
     * the VIP service is opened.
     */
    private void checkVipAndPlay() {
        ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(OsApplication.appContext);
        if (userInfo == null) {
            showDialog(DIALOG_LOGIN_PROMPT);
        } else {
            if (AppUtils.isFutureTimestamp(userInfo.vipExpireTime)) {
                messageHandler.sendEmptyMessage(6);
            } else {
                messageHandler.sendEmptyMessage(10);
            }
        }
    }

    private void showLoginPrompt() {
        showDialog(DIALOG_LOGIN_PROMPT);
    }

    /**
     * Hands the fixed VIP service string to the showLoading overload that takes a string.
     */
    private void openVipService() {
        showLoading("truecolor-kankan://vip_service/\u5343\u5bfbVIP");
    }

    /**
     * Partial play goes to the pay QR flow (12); full play goes to the purchase check (8).
     */
    private void dispatchPayResult(boolean canPlayFull) {
        if (!canPlayFull) {
            messageHandler.sendEmptyMessage(12);
        } else {
            messageHandler.sendEmptyMessage(8);
        }
    }

    /**
     * An empty pay link is passed on as null.
     */
    private void requestPayQrCode() {
        String linkUrl = !TextUtils.isEmpty(payLinkUrl) ? payLinkUrl : null;
        showLoading();
        PayInfoLoader.loadPayInfo(linkUrl, serviceType, payQrCallback);
    }

    /**
     * A null bundle or an empty pay_url shows the QR failure toast. With a URL, a preview length
     * above 0 plays the preview with the pay data (6); otherwise a user who is not logged in gets
     * 11 and one who is gets 9. Example: tryWatchTime 300 posts 6, and launchPlayerForResult
     * attaches the bundle as "extra_player_pay".
     */
    private PayInfoLoader.PayInfoCallback payQrCallback = new PayInfoLoader.PayInfoCallback() {
        @Override
        public void onPayInfo(Bundle bundle) {
            hideLoading();
            if (bundle == null) {
                ToastBuilder.create()
                        .setLongResText(getApplicationContext(), R.string.pay_tips_qr_failed)
                        .setGravity(Gravity.CENTER, 0, 0).show();
                return;
            }

            String url = bundle.getString("pay_url", null);
            if (!TextUtils.isEmpty(url)) {
                Message payMsg = new Message();
                payMsg.setData(bundle);
                if (tryWatchTime > 0) {
                    payMsg.what = 6;
                    messageHandler.sendMessage(payMsg);
                } else {
                    if (!AppPrefs.isLoggedIn(getApplicationContext())) {
                        payMsg.what = 11;
                        messageHandler.sendMessage(payMsg);
                    } else {
                        payMsg.what = 9;
                        messageHandler.sendMessage(payMsg);
                    }
                }

            } else {
                ToastBuilder.create()
                        .setLongResText(getApplicationContext(), R.string.pay_tips_qr_failed)
                        .setGravity(Gravity.CENTER, 0, 0).show();
            }

        }
    };

    /**
     * A null bundle only hides the loading window and stops the flow. Otherwise the unlock type
     * and preview length are stored, the video-level or per-episode data is read, and 2 sends the
     * flow on to onChanged.
     */
    private BundleCallback unlockCallback = new BundleCallback() {
        @Override
        public void onResult(Bundle bundle) {
            hideLoading();
            if (bundle != null) {
                unlockType = bundle.getString("extra_type_unlock_video_status");
                tryWatchTime = bundle.getInt("extra_player_try_see_time", 0);
                if (unlockType != null) {
                    if (unlockType.equals("extra_type_video")) {
                        videoResult = (ApiVideoResult) bundle.getSerializable("extra_type_video_data");
                        if (videoResult != null) {
                            canPlayFull = videoResult.videoStatus.fullPlayAllowed;
                            canDownload = videoResult.videoStatus.canDownload;
                            payLinkUrl = videoResult.videoStatus.payLinkUrl;
                            serviceType = videoResult.videoStatus.serviceType;
                        }
                    } else if (unlockType.equals("extra_type_tv")) {
                        ApiTvStatusResult data = (ApiTvStatusResult) bundle.getSerializable
                                ("extra_type_tv_data");
                        if (data != null) {
                            // A new list replaces the old one; entry i is the status of episode
                            // position i.
                            tvStatusList = new ArrayList<Integer>();
                            for (ApiTvStatusResult.TvStatus status : data.statuses) {
                                tvStatusList.add(status.status);
                            }
                        }
                    }

                }
                messageHandler.sendEmptyMessage(2);
            }
        }
    };

    private String getYoutubeVideoId(VideoInfo info, int episode) {
        if (info == null) {
            return null;
        }
        VideoInfo.Episode[] eps = info.episodes;
        if (eps == null || eps.length == 0) {
            return info.youtubeId;
        }
        String videoUrl = null;
        int index = episode;
        // Together with the next check, -1 and any index at or past the end become 0.
        if (index == -1 || index > eps.length) {
            index = 0;
        }
        if (index == eps.length) {
            index = 0;
        }

        videoUrl = info.episodes[index].link;
        String[] items = null;
        String videoId = null;
        if (!TextUtils.isEmpty(videoUrl)) {
            items = videoUrl.split("//");
            items = items[1].split("/");
            videoId = items[1];
        }
        return videoId;
    }

    /**
     * Video-level results go to 4 and per-episode results to 3; an empty or unknown type only
     * hides the loading window and ends the flow.
     */
    private void onChanged() {
        if (!TextUtils.isEmpty(unlockType)) {
            if (unlockType.equals("extra_type_video")) {
                messageHandler.sendEmptyMessage(4);
            } else if (unlockType.equals("extra_type_tv")) {
                messageHandler.sendEmptyMessage(3);
            } else {
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    /**
     * Fills the open source picker with the site list that arrived on the bus; with no picker open
     * the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGettingVideoSite(VideoSite site) {
        if (sourcePanel != null) {
            sourcePanel.setVideoSite(4, site);
        }
    }

    /**
     * Hides the loading window for any arriving info, but re-runs playVideo only for the awaited
     * id, with the stored view and episode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGettingVideoInfo(VideoInfo info) {
        hideLoading();
        int videoId = info.id;
        if (pendingVideoId == videoId) {
            playVideo(pendingView, videoId, episodeId);
        }

    }

    /**
     * Reads the stored profile's expiry for the current service type. When it is in the future,
     * the flow restarts at 1; otherwise the profile is fetched from the server and profileListener
     * makes the same check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(getApplicationContext());
        boolean hasService = AppUtils.isFutureTimestamp(getServiceExpiry(serviceType, userInfo));

        switch (requestCode) {
            case REQUEST_PAY:
                if (hasService) {
                    // Clearing both cached results makes message 1 fetch the unlock status again
                    // instead of reusing it.
                    videoResult = null;
                    tvStatusList = null;
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(1);
                    }
                } else {
                    refreshUserProfile();
                }
                break;
            case REQUEST_LOGIN:
                // A login result counts only with RESULT_OK, a data intent and is_login_success
                // set to true.
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    boolean isLoginSuccess = data.getBooleanExtra("is_login_success", false);
                    if (isLoginSuccess) {
                        if (hasService) {
                            if (messageHandler != null) {
                                videoResult = null;
                                tvStatusList = null;
                                messageHandler.sendEmptyMessage(1);
                            }
                        } else {
                            refreshUserProfile();
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * refresh user profile
     */
    private void refreshUserProfile() {
        // profileListener handles the result, and only a successful fetch can restart the flow.
        UserInfoManager.fetchUserInfo(appContext, profileListener);
    }

    private UserInfoManager.UserInfoCallback profileListener = new UserInfoManager.UserInfoCallback() {

        // A failed refresh ends the flow with no message to the user.
        @Override
        public void onUserInfoError(String errorMsg) {
            //refresh error
        }

        // Syncs favourites and saves the account with the current token. When the fetched expiry
        // for the service is in the future (isExpire is true), the unlock check restarts from 1.
        @Override
        public void onUserInfo(ApiUserProfile.UserInfo user) {
            FavouritesSync.syncFavourites(appContext);
            AccountManager.saveAccount(appContext, user.userId,
                    user.nickname, user.avatar,
                    AppPrefs.getUserToken(getApplicationContext()));
            long expireTime = getServiceExpiry(serviceType, user);
            boolean isExpire = AppUtils.isFutureTimestamp(expireTime);
            if (isExpire && messageHandler != null) {
                videoResult = null;
                tvStatusList = null;
                messageHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Final so every subclass goes through this setup. The bus is registered before the subclass
     * builds its view, and the container is set through super because this class's own
     * setContentView overloads throw.
     */
    @SuppressLint("NewApi")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = OsApplication.appContext;
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        eventBus.register(this);

        contentContainer = new FrameLayout(this);
        contentContainer.setBackgroundResource(R.color.home_bg);

        View contentView = createContentView(savedInstanceState);
        if (contentView != null) {
            contentContainer.addView(contentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        super.setContentView(contentContainer);
    }

    /**
     * Throwing here keeps contentContainer as the only content view; onCreate reaches the real
     * method through super.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new IllegalArgumentException("do not call this function");
    }

    @Override
    public void setContentView(View view) {
        throw new IllegalArgumentException("do not call this function");
    }

    @Override
    public void setContentView(int layoutResID) {
        throw new IllegalArgumentException("do not call this function");
    }

    /**
     * Builds the source-changed dialog from its args, adding definition suffixes when the old and
     * new source names match, plus the login prompt. Each button calls removeDialog, so the next
     * showDialog builds the dialog again with fresh args instead of reusing the cached one.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id == DIALOG_SOURCE_CHANGED) {
            if (args == null) {
                return null;
            }

            final boolean definition = args.getBoolean(KEY_DEFINITION, false);
            String oldSourceName = args.getString(KEY_OLD_SOURCE_NAME);

            final VideoSite.Site newSite = (VideoSite.Site) args.getParcelable(KEY_NEW_VIDEO_SITE);

            String title = args.getString(KEY_DOWNLOAD_TITLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);

            // Without a usable new site a toast is shown and no dialog of this class is built.
            if (newSite == null || TextUtils.isEmpty(newSite.name)) {
                Toast.makeText(appContext, getString(R.string.can_not_download), Toast.LENGTH_SHORT).show();
                return super.onCreateDialog(id, args);
            }

            String newSourceName = newSite.name;
            boolean equals = newSourceName.equals(oldSourceName);

            String defInfo = "(" + getString(R.string.definition_first) + ")";
            String fluInfo = "(" + getString(R.string.fluent_first) + ")";

            // Same source name on both sides: only the definition differs, so each side gets a
            // suffix. Example: with definition true, the old name gets the fluent_first suffix and
            // the new one the definition_first suffix.
            if (equals) {
                if (definition) {
                    oldSourceName += fluInfo;
                    newSourceName += defInfo;
                } else {
                    oldSourceName += defInfo;
                    newSourceName += fluInfo;
                }
            }

            builder.setMessage(getString(R.string.source_changed_msg,
                    oldSourceName, newSourceName));
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_SOURCE_CHANGED);
                    VideoDownloadManager.add(BaseVideoPlayActivity.this, videoInfo, episodeId, newSite, definition);
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_SOURCE_CHANGED);
                }
            });
            AlertDialog dlg = builder.create();
            return dlg;
        } else if (id == DIALOG_LOGIN_PROMPT) {
            String text = getString(R.string.recommend_login_prompt);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(text);

            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(DIALOG_LOGIN_PROMPT);
                    // OK starts a login with loginCallback, which restarts the unlock check when
                    // onRetry arrives.
                    setPlayCallback(loginCallback);

                }
            });

            return builder.create();
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * Only onRetry acts: it clears both cached unlock results and restarts the flow at 1.
     */
    PlayCallback loginCallback = new PlayCallback() {
        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onRetry(int tryCount) {
            videoResult = null;
            tvStatusList = null;
            messageHandler.sendEmptyMessage(1);
        }

        @Override
        public void onDone() {

        }
    };

    /**
     * Unregisters the bus before releasing subclass resources so no event handler runs during
     * teardown; clearing appContext makes a still-running episode unlock request drop its result.
     */
    @Override
    protected final void onDestroy() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        releaseResources();
        appContext = null;
        if (tvStatusList != null) {
            tvStatusList = null;
        }
        if (pendingView != null) {
            pendingView = null;
        }
        if (payLinkUrl != null) {
            payLinkUrl = null;
        }
        super.onDestroy();
    }

    /**
     * Any request error hides the loading window; codes 1011 and 1012 also show the error_info
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError re) {
        hideLoading();
        switch (re.errorCode) {
            case 1011:
                hideLoading();
                Toast.makeText(this, R.string.error_info, Toast.LENGTH_SHORT).show();
                break;
            case 1012:
                hideLoading();
                Toast.makeText(this, R.string.error_info, Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
