/*
 * Presenter that plays one resolved URL as a single segment. updateVideoSite picks the episode
 * link, takes the first path segment after the host as the id for P2pController, and posts
 * pollUrlRunnable, which calls P2pController.start every 6 seconds until urlCallback stores a URL
 * and sends MESSAGE_UPDATE_SITE. Once a URL is set, updateVideoSite builds a one-entry segment
 * list and sends message 1. Errors go through onPlayError: with no URL the screen exits, and with
 * a URL playback is retried six times before dialog 118 appears. Episode changes, next and
 * previous clear resolvedUrl and playCount.
 */
package com.sysato.tv.player.cibn;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.braletor.truecolor.CibnUrlCallback;
import cn.braletor.truecolor.P2pController;
import com.sysato.tv.PlayerOptionsView;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.player.base.PlaybackPresenter;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tvboy.R;
import com.bravovio.player.PlayerPreferences;

/**
 * Resolves the play URL through P2pController and polls until urlCallback sets it. It then plays
 * through message 1, which interceptMessage routes to doCibnPlay.
 */
class CibnPlayerController extends PlaybackPresenter<CibnPlayerActivity> {
    private static final String TAG = CibnPlayerController.class.getCanonicalName();
    private Context appContext;
    /**
     * Retries of message 1 after a URL is known; onPlayError stops retrying at 6, and
     * decodeErrorRunnable sets it back to 0.
     */
    private int fallbackRetryCount;
    /**
     * Set by urlCallback. Empty means not resolved yet, and most playback paths branch on it.
     * Cleared on episode change, next, previous and destroy.
     */
    private String resolvedUrl = null;
    private String videoId2 = null;
    /**
     * The stored nickname, or guest when there is none.
     */
    private String userName = null;


    CibnPlayerController(CibnPlayerActivity player) {
        super(player);
        this.appContext = player.getApplicationContext();
        // Initialised here and stopped and released in onDestroy.
        P2pController.init(this.appContext, false);
    }

    protected Runnable decodeErrorRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the retry count and passes the current site, video info and site position in
            // the dialog arguments.
            fallbackRetryCount = 0;
            playBundle.putSerializable("extra_player_video_site", CibnPlayerController.this.videoSite);
            playBundle.putSerializable("extra_player_video_info", CibnPlayerController.this.videoInfo);
            playBundle.putInt("extra_player_web_site_position", CibnPlayerController.this.siteIndex);
            view.showDialogSafely(118, playBundle);
        }
    };
    private Runnable pollUrlRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(resolvedUrl)) {
                // Local playback, missing info or a free video keep polling; a paid online video
                // fails at once.
                if (isLocalPlayback || videoInfo == null || videoInfo.payType <= 0) {
                    ++CibnPlayerController.this.playCount;
                    // playCount counts polls here. After more than 3 polls it fails, but while an
                    // ad is loading or adFailed is set, polling goes on.
                    if (CibnPlayerController.this.playCount > 3 && !adLoading && !adFailed) {
                        onPlayError();
                    } else {
                        ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(appContext);
                        // True only when the stored VIP expiry time lies in the future.
                        boolean isVip = userInfo != null ? AppUtils.isFutureTimestamp(userInfo.vipExpireTime) : false;
                        // The flag is "false" only for a VIP user on a free video with no trial
                        // time; every other case sends "true".
                        String isVipStr = tryWatchTime > 0 || videoInfo.payType > 0 || !isVip ? "true" : "false";
                        P2pController.start(appContext, videoId2, userName, isVipStr, tryWatchTime, 2, urlCallback);
                        // Removing first keeps one poll pending; the next runs 6 seconds later.
                        playerHandler.removeCallbacks(this);
                        playerHandler.postDelayed(this, 6000);
                    }
                } else {
                    playerHandler.removeCallbacks(this);
                    onPlayError();
                }
            } else {
                playerHandler.removeCallbacks(this);
            }
        }
    };
    private CibnUrlCallback urlCallback = new CibnUrlCallback() {
        @Override
        public void onUrlResolved(String url) {
            // Stores the URL so the update triggered below takes the resolved branch of
            // updateVideoSite.
            resolvedUrl = url;
            if (playerHandler != null) {
                // Removing first keeps at most one MESSAGE_UPDATE_SITE queued.
                playerHandler.removeMessages(MESSAGE_UPDATE_SITE);
                playerHandler.sendEmptyMessage(MESSAGE_UPDATE_SITE);
            }
        }
    };
    private Runnable showSiteErrorRunnable = new Runnable() {
        @Override
        public void run() {
            view.showSiteInfo(CibnPlayerController.this.playBundle);
        }
    };

    /**
     * Maps the media player setting to the flag that loadSite stores in useLocalSource. Setting 0
     * gives false and 1 gives true. Setting 2 follows the decoder preference: 0 or 1 give false,
     * others true. Unknown settings give true.
     */
    public boolean prepareLocalSegments() {
        boolean isDecoded;
        switch (AppPrefs.getMediaPlayerType(this.view.getApplicationContext())) {
            case 0:
                isDecoded = false;
                break;
            case 1:
                isDecoded = true;
                break;
            case 2:
                switch (PlayerPreferences.getPlayerDecoder()) {
                    case 0:
                    case 1:
                        isDecoded = false;
                        break;
                    case 2:
                    case 3:
                        isDecoded = true;
                        break;
                    default:
                        isDecoded = true;
                        break;
                }
                break;
            default:
                isDecoded = true;
                break;
        }
        return isDecoded;
    }

    private void doCibnPlay(boolean deepDecode) {
        int decoderType;
        // Drops the message while an ad is loading, adFailed is set, the presenter is stopped or
        // there are no segments; nothing here retries until message 1 is sent again, as onStart
        // does.
        if (adLoading || adFailed || stopped) {
            return;
        }
        if (this.segmentUrls == null){
            return;
        }
        // Deep decoding maps to player type 1, otherwise 0.
        decoderType = deepDecode ? 1 : 0;
        mainHandler.post(refreshProgressRunnable);
        view.unlockControls();
        // 1 is a placeholder duration; onBuffering replaces it with the player's duration.
        segmentDurations = new int[]{1};
        ++playCount;
        // Every fourth call switches to the other player type and saves it as the media player
        // setting. For example, with useLocalSource true the fourth call sets it to false and
        // saves type 0.
        if (playCount > 3) {
            playCount = 0;
            useLocalSource = !deepDecode;
            decoderType = useLocalSource ? 1 : 0;
            AppPrefs.setMediaPlayerType(appContext, decoderType);
        }
        // A type change from one already in use posts hideRunnable instead of setting a data
        // source, so playback does not start in this call; -1 means no type was used yet.
        if ((playerType != -1) && (playerType != decoderType)) {
            playerType = decoderType;
            playerHandler.post(hideRunnable);
        } else {
            playerType = decoderType;

            String loading_video_data = appContext.getString(R.string.loading_video_data);
            String loading_video_url_success_data = appContext.getString(R.string.loading_video_url_success_data);
            String loadingMessage = loading_video_data + "\n" + loading_video_url_success_data;

            view.showLoadingMessage(loadingMessage);
            // Clears every pending handler task, including a queued poll or message 1, before
            // setting the new source.
            playerHandler.removeCallbacksAndMessages(null);
            Log.e("play_segment", "doCibnPlayUrl: mPlayDurations=" + segmentDurations[0] + "---mPlayUrls=" + segmentUrls[0]);
            playerCore.setDataSource(playerType, segmentUrls, segmentDurations, segmentIndex, segmentHeaders, segmentFlags, position);

            requestPlay();
            view.unlockControls();
        }
    }

    @Override
    protected void onPlayError() {
        // With no URL there is nothing to retry, so the screen exits. With a URL, message 1 is
        // sent again for errors one through six, and the seventh error posts dialog 118.
        if (TextUtils.isEmpty(resolvedUrl)) {
            mainHandler.post(exitRunnable);
        } else if(!TextUtils.isEmpty(resolvedUrl) && fallbackRetryCount < 6) {
            ++fallbackRetryCount;
            playerHandler.removeMessages(1);
            playerHandler.sendEmptyMessage(1);
        } else {
            mainHandler.post(decodeErrorRunnable);
        }
    }

    @Override
    protected void updateVideoSite() {
        String siteUrl = null;

        int i = 0;
        Log.e("cibn_segment", "doUpdateVideoSite: mPlayDurations=" + this.segmentDurations);
        // Paid online videos go to reloadPayInfo and skip URL resolution.
        if (!isLocalPlayback && videoInfo != null && videoInfo.payType > 0) {
            reloadPayInfo();
            return;
        }
        if (TextUtils.isEmpty(resolvedUrl)) {
            // Cleared so a link that fails to parse below leaves it null instead of keeping the
            // old episode's id.
            videoId2 = null;

            String loading_video_data = appContext.getString(R.string.loading_video_data);
            String loading_video_url_data = appContext.getString(R.string.loading_video_url_data);
            String loadingMessage = loading_video_data + "\n" + loading_video_url_data;

            view.showLoadingMessage(loadingMessage);
            if (videoInfo != null && videoInfo.episodes != null) {
                // episodeIndex is matched against episode numbers, and the last match wins. With
                // no match, an in-range value is used as an array position. A non-empty playUrl
                // overrides either.
                siteUrl = null;
                // For example, with episode ids 5, 6 and 7 and episodeIndex 6, the second link is
                // used.
                while (i < this.videoInfo.episodes.length) {
                    if (this.episodeIndex == this.videoInfo.episodes[i].episodeId) {
                        siteUrl = this.videoInfo.episodes[i].link;
                    }
                    ++i;
                }
                if (siteUrl == null && this.episodeIndex >= 0 && this.episodeIndex < this.videoInfo.episodes.length) {
                    siteUrl = this.videoInfo.episodes[this.episodeIndex].link;
                }
            }
            if (videoInfo != null) {
                if (!TextUtils.isEmpty(this.videoInfo.playUrl)) {
                    siteUrl = this.videoInfo.playUrl;
                }
            }
            // Site info is posted before the link check, so it shows even when no link is found.
            mainHandler.post(showSiteErrorRunnable);

            if (TextUtils.isEmpty(siteUrl)) {
                onPlayError();
                return;
            }
            String[] splitUrl = siteUrl.split("//");
            if (splitUrl.length >= 2) {
                String[] splitUrlChild = splitUrl[1].split("/");
                if (splitUrlChild.length >= 2) {
                    videoId2 = splitUrlChild[1];
                }
            }
            ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(appContext);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.nickname)) {
                userName = userInfo.nickname;
            } else {
                userName = "guest";
            }
            if (playerHandler != null) {
                playerHandler.removeCallbacks(pollUrlRunnable);
                // The first poll runs after 2 seconds; later polls come 6 seconds apart.
                playerHandler.postDelayed(pollUrlRunnable, 2000);
            }
        } else {
            String loading_video_data = appContext.getString(R.string.loading_video_data);
            String loading_video_url_success_data = appContext.getString(R.string.loading_video_url_success_data);
            String loadingMessage = loading_video_data + "\n" + loading_video_url_success_data;

            view.showLoadingMessage(loadingMessage);

            playState = 2;
            // The resolved URL becomes the only segment. useLocalSource follows the current player
            // settings, and playCount restarts so the type switch in doCibnPlay counts from zero.
            segmentUrls = new String[]{resolvedUrl};
            useLocalSource = prepareLocalSegments();
            checkPendingSegments();
            playCount = 0;
            if (playerHandler != null) {
                playerHandler.removeMessages(1);
                playerHandler.sendEmptyMessage(1);
            }
            return;
        }
    }

    @Override
    protected void playNext() {
        super.playNext();
        // Cleared so the next updateVideoSite resolves a new URL instead of reusing this one.
        resolvedUrl = null;
        playCount = 0;
    }

    @Override
    protected void playPrevious() {
        super.playPrevious();
        // Same reset as playNext, for the same reason.
        resolvedUrl = null;
        playCount = 0;
    }

    @Override
    public void onBuffering(int percent) {
        super.onBuffering(percent);
        // Duration is taken from the player on each buffering update, because doCibnPlay starts
        // with a placeholder.
        if (segmentDurations != null) {
            segmentDurations[0] = this.playerCore.getDuration();
            totalDuration = segmentDurations[0];
        }
    }

    @Override
    protected boolean interceptMessage(Message msg) {
        Log.e(TAG, "message = " + MESSAGE_NAMES[msg.what]);
        boolean handled;
        switch (msg.what) {
            case 1:
                // Message 1 plays with the current useLocalSource choice.
                doCibnPlay(useLocalSource);
                handled = true;
                break;
            default:
                handled = super.interceptMessage(msg);
                break;
        }

        return handled;
    }

    @Override
    public void setFullscreen(Boolean fullscreen) {
        super.setFullscreen(fullscreen);
        // adFailed follows the fullscreen flag; while it is true, doCibnPlay, onStart and
        // showOptions do nothing.
        adFailed = fullscreen;
    }

    @Override
    public void playEpisode(int episodeIndex) {
        // Any in-range value is read as an array position and replaced by that episode's
        // episodeId: with ids 5, 6, 7, passing 1 becomes 6. Other values are used as ids.
        if(videoInfo!= null && videoInfo.episodes!= null) {
            if (episodeIndex >= 0) {
                if (episodeIndex < videoInfo.episodes.length) {
                    if (videoInfo.episodes[episodeIndex] != null) {
                        episodeIndex = videoInfo.episodes[episodeIndex].episodeId;
                    }
                }
            }
        }
        if (this.episodeIndex == episodeIndex) {
            return;
        }
            // Resets the URL, segments and progress, then posts UI refreshes and applySiteRunnable
            // for the new episode.
            resolvedUrl = null;
            isLocalPlayback = false;
            playCount = 0;
            this.episodeIndex = episodeIndex;
            requestStop();
            scriptLoading = false;
            scriptBundle = null;
            segmentUrls = null;
            segmentDurations = null;
            segmentHeaders = null;
            segmentFlags = null;
            segmentIndex = 0;
            videoSite = null;
            position = 0;
            totalDuration = 0;
            seekTarget = 0;
            mainHandler.post(refreshProgressRunnable);
            mainHandler.post(updateNameRunnable);
            mainHandler.post(updateTitleRunnable);
            payRequired = false;
            mainHandler.post(applySiteRunnable);

    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // With playState 3, playback resumes once the seek completes.
        if (this.playState == 3) {
            this.requestPlay();
        }
    }

    @Override
    public void onResume() {
        // Resumes only with a resolved URL, playState 3 and no pause by the user.
        if (!TextUtils.isEmpty(this.resolvedUrl) && (this.playState != -1) && (this.playState == 3) && !pausedByUser) {
            this.requestPlay();
        }

    }

    @Override
    public void onPlayToggle() {
        // A URL in any other state replays through message 1; with no URL, the loading message is
        // set to null.
        if (!TextUtils.isEmpty(this.resolvedUrl) && (this.playState != -1) && (this.playState == 3) && !pausedByUser) {
            requestPlay();
        } else if (!TextUtils.isEmpty(this.resolvedUrl)) {
            if (this.playerHandler != null) {
                this.playerHandler.removeMessages(1);
                this.playerHandler.sendEmptyMessage(1);
            }
        } else {
            view.showLoadingMessage(null);
        }
    }

    @Override
    public void switchPlayerType(int playerType) {
        // Only a changed setting is acted on. Types 1 and 2 choose decoder 2 above Android 4.3
        // (API 18) and decoder 3 otherwise; type 0 chooses decoder 1. An unknown type changes no
        // setting but still restarts playback below.
        if (AppPrefs.getMediaPlayerType(appContext) != playerType) {
            switch (playerType) {
                case 0:
                    AppPrefs.setMediaPlayerType(appContext, 0);
                    PlayerPreferences.setPlayerDecoder(1);
                    break;
                case 1:
                    AppPrefs.setMediaPlayerType(appContext, 1);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        PlayerPreferences.setPlayerDecoder(2);
                    } else {
                        PlayerPreferences.setPlayerDecoder(3);
                    }
                    break;
                case 2:
                    AppPrefs.setMediaPlayerType(appContext, 2);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        PlayerPreferences.setPlayerDecoder(2);
                    } else {
                        PlayerPreferences.setPlayerDecoder(3);
                    }
                    break;
                default:
                    break;
            }

            // With a URL, the record is saved and state is reset, keeping the watched time as
            // position plus playedBefore, and MESSAGE_UPDATE_SITE rebuilds the segment with the
            // new type. resolvedUrl is kept, so no new resolution is needed. Without a URL,
            // message 1 is sent, and doCibnPlay returns while segmentUrls is null.
            if (!TextUtils.isEmpty(this.resolvedUrl)) {
                saveRecord();
                requestStop();
                lastSiteIndex = -1;
                position = position + playedBefore;
                playedBefore = 0;
                totalDuration = 0;
                segmentIndex = 0;
                segmentUrls = null;
                segmentDurations = null;
                segmentHeaders = null;
                segmentFlags = null;
                playCount = 0;
                mainHandler.post(refreshProgressRunnable);
                mainHandler.post(updateTitleRunnable);
                clearNavigation();
                playerHandler.removeMessages(MESSAGE_UPDATE_SITE);
                playerHandler.sendEmptyMessage(MESSAGE_UPDATE_SITE);
                view.showControls();
            } else {
                playerHandler.removeMessages(1);
                playerHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void retryPlay() {
        if (this.playerHandler != null) {
            // Sends the same message that urlCallback sends when a URL arrives.
            this.playerHandler.removeMessages(MESSAGE_UPDATE_SITE);
            this.playerHandler.sendEmptyMessage(MESSAGE_UPDATE_SITE);
        }
    }

    @Override
    public void onStart() {
        // stopped is cleared first so doCibnPlay can run. With an ad loading or adFailed set,
        // nothing else happens. With segments, message 1 replays them; with video info but no
        // segments, polling restarts after 2 seconds; otherwise message 1 is sent.
        this.stopped = false;
        requestAudioFocus();
        if (this.playerHandler != null && !adLoading && !adFailed) {
            if (segmentUrls != null) {
                playerHandler.removeMessages(1);
                playerHandler.sendEmptyMessage(1);
            } else if (videoInfo != null) {
                playerHandler.removeCallbacks(pollUrlRunnable);
                playerHandler.postDelayed(pollUrlRunnable, 2000);
            }else{
                playerHandler.removeMessages(1);
                playerHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While set, doCibnPlay ignores message 1 until onStart clears it.
        this.stopped = true;
    }

    @Override
    public void onDestroy() {
        if (this.playerHandler != null) {
            // The poll is removed before P2pController is stopped and released, so no poll calls
            // start after the release.
            this.playerHandler.removeCallbacks(pollUrlRunnable);
        }
        P2pController.stop(appContext);
        P2pController.release();
        resolvedUrl = null;
        super.onDestroy();
    }

    @Override
    public void showOptions() {
        // Built only when no ad is loading, adFailed is clear and video info exists. Definition
        // setting 1 maps to option 0, and any other value maps to 1.
        if (!adLoading && !adFailed) {
            if (videoInfo != null) {
                PlayerOptionsView playerBottom = new PlayerOptionsView(appContext);
                playerBottom.bind(appContext, videoInfo, findEpisodeIndex(videoInfo, episodeIndex), null, siteIndex,
                        PlayerPreferences.getPlayerDefinition() == 1 ? 0 : 1, downloadInfo, AppPrefs.getMediaPlayerType(appContext));
                view.setOptionPanel(playerBottom);
            }
        }
    }

    @Override
    public void exit() {
        super.exit();
    }

}
