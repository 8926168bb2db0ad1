/*
 * Plays a run of YouTube videos for one show on a TV, stepped with the D-pad. onCreate reads a
 * VideoInfo and an episode index from the intent and asks YouTubeIdsLoader for that episode's
 * YouTube ids. The async reply goes through idCallback, which posts message 17 to PlayerHandler,
 * so onYoutubeIdsLoaded runs on the main thread, fills playlistIds and cues the current id. The
 * player is initialized the first time an id is cued. Up and down keys step through playlistIds,
 * and past either end they move to the neighbouring episode and request its ids; loadingIds blocks
 * further steps until that reply arrives. Each video starts playing as soon as it has loaded.
 */
package com.sysato.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.sysato.tv.helper.YouTubeIdsLoader;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.youtube.GetYouTubeIdsResult;
import com.sysato.tvboy.R;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.ApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class YoutubeOriginalApiVideoPlayerActivity extends YouTubeBaseActivity {

    private String currentVideoId;
    private YouTubePlayerView playerView;
    private YoutubeOriginalApiVideoPlayerActivity.PlayerHandler handler;

    /**
     * Index into episodeIdList for the current episode; set to -1 when stepping runs past the
     * playlist and there is no episode list.
     */
    private int episodeIndex = 0;
    private int episodeCount;
    /**
     * Position of the current video within playlistIds, which holds only the current episode's
     * ids.
     */
    private int playlistIndex = 0;
    private int playlistSize;
    private YouTubePlayer player;

    private int videoId;
    private VideoInfo videoInfo;
    private ArrayList<String> playlistIds = new ArrayList<>();
    private ArrayList<Integer> episodeIdList = new ArrayList<>();
    private boolean hasYoutubeIds;
    /**
     * Set before the async initialize call, so later cue attempts that find no player yet do not
     * start a second initialization.
     */
    private boolean initialized = false;
    private boolean errorOccurred = false;
    /**
     * True from an episode-change request until its reply is handled; nextVideo and previousVideo
     * return early meanwhile.
     */
    private boolean loadingIds = false;

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * reachable; a message that arrives after the activity is gone is dropped.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<YoutubeOriginalApiVideoPlayerActivity> activityRef;

        private PlayerHandler(YoutubeOriginalApiVideoPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            YoutubeOriginalApiVideoPlayerActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    // Carries the YoutubeIdItem from idCallback, which may be null.
                    case 17:
                        activity.onYoutubeIdsLoaded((GetYouTubeIdsResult.YoutubeIdItem) msg.obj);
                        break;
                    case 18:
                        activity.nextVideo();
                        activity.clearOverlay();
                        activity.refreshOverlay();
                        break;
                }
            }
        }
    }

    /**
     * Builds episode ids in array order, skipping null entries; a null or empty array gives an
     * empty list.
     */
    private ArrayList<Integer> toIntegerList(VideoInfo.Episode[] episodes) {
        ArrayList<Integer> episodeIds = new ArrayList<>();
        if (null != episodes && episodes.length > 0) {
            for (VideoInfo.Episode episode : episodes) {
                if (null != episode) {
                    episodeIds.add(episode.episodeId);
                }
            }
        }
        return episodeIds;
    }

    /**
     * loadingIds is cleared even for a null result, so navigation is unblocked whether or not ids
     * arrived.
     */
    private void onYoutubeIdsLoaded(GetYouTubeIdsResult.YoutubeIdItem result) {
        loadingIds = false;
        if (null != result) {
            hasYoutubeIds = result.hasIds;
            if (hasYoutubeIds) {
                playlistSize = result.youtubeIds.length;
                // Appends to the list, so callers that change episode clear it first;
                // playlistIndex is 0 after such a change, and on the first load it is still 0.
                playlistIds.addAll(Arrays.asList(result.youtubeIds));
                currentVideoId = playlistIds.get(playlistIndex);
                cueCurrentVideo();
            }
        }
    }

    /**
     * Any response data other than GetYouTubeIdsResult is posted as a null result. Posting moves
     * the work onto the handler's thread, the main thread where onCreate created it.
     */
    private ResponseCallback idCallback = new ResponseCallback() {
        @Override
        public void onResponse(ApiResponse response) {

            GetYouTubeIdsResult.YoutubeIdItem result = null;
            if (response.data != null && response.data instanceof GetYouTubeIdsResult) {
                result = ((GetYouTubeIdsResult) response.data).item;
            }
            Message msg = handler.obtainMessage(17, result);
            handler.sendMessage(msg);
        }
    };

    /**
     * The id is captured in the listener and cued only when initialization succeeds. A failure is
     * only logged, and initialized stays true.
     */
    private void initPlayer(final String youtubeId) {
        if (!initialized) {
            initialized = true;
            playerView.initialize("YOUR_YOUTUBE_API_KEY",
                    new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                            YouTubeInitializationResult youTubeInitializationResult) {
                            Log.e("YoutubeOriginalApiVideo", "onInitializationFailure: youTubeInitializationResult=" + youTubeInitializationResult.toString());
                        }

                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                            Log.e("YoutubeOriginalApiVideo", "onInitializationSuccess: wasRestored=" + wasRestored);
                            Log.e("YoutubeOriginalApiVideo", "onInitializationSuccess: " + youtubeId);
                            if (null != youTubePlayer) {
                                player = youTubePlayer;
                                player.setShowFullscreenButton(false);
                                // A restored player already has its video, so only a fresh one is
                                // cued.
                                if (!wasRestored) {
                                    player.cueVideo(youtubeId);
                                }
                                player.setPlaybackEventListener(playbackListener);
                                player.setPlayerStateChangeListener(stateChangeListener);
                            }
                        }
                    });
        }
    }

    /**
     * Zero or fewer episodes requests ids with episode -1; one or more requests the episode at
     * cur_episode_index. Example: episodesCount 3, index 1 and episode ids [101,102,103] request
     * ids for 102. Missing extras or VideoInfo request nothing, so the player is never
     * initialized.
     */
    private void loadVideoInfo() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            videoInfo = (VideoInfo) bundle.getSerializable("video_info");
            episodeIndex = bundle.getInt("cur_episode_index", 0);

            if (null != videoInfo) {
                videoId = videoInfo.id;
                Log.e("YoutubeOriginalApiVideo", "getData: mVideoId:" + videoId);
                episodeCount = videoInfo.episodesCount;
                if (episodeCount <= 1) {
                    if (episodeCount == 1) {
                        episodeIdList = toIntegerList(videoInfo.episodes);
                        if (null != episodeIdList && episodeIdList.size() > 0) {
                            YouTubeIdsLoader.loadYouTubeIdsAsync(idCallback, videoId, episodeIdList.get(episodeIndex));
                        }
                    } else {
                        YouTubeIdsLoader.loadYouTubeIdsAsync(idCallback, videoId, -1);
                    }
                } else {
                    episodeIdList = toIntegerList(videoInfo.episodes);
                    if (null != episodeIdList && episodeIdList.size() > 0) {
                        YouTubeIdsLoader.loadYouTubeIdsAsync(idCallback, videoId, episodeIdList.get(episodeIndex));
                    }
                }
            }
        }

    }

    private void cueCurrentVideo() {
        // Cues on the existing player, or starts initialization, which cues this id once the
        // player exists.
        if (initialized && null != player) {
            player.cueVideo(currentVideoId);
        } else {
            initPlayer(currentVideoId);
        }
    }

    /**
     * Moves forward within the playlist first and then into the next episode. It calls cueVideo
     * without a null check, so it relies on the callers having checked the player.
     */
    private void nextVideo() {
        if (loadingIds) {
            return;
        }
        playlistIndex++;
        // With playlistSize 3, stepping from index 1 cues playlistIds[2]; stepping from 2 makes
        // the index 3 and falls through to the episode step.
        if (playlistIndex <= playlistSize - 1 && playlistIds.size() != 0) {
            currentVideoId = playlistIds.get(playlistIndex);
            player.cueVideo(currentVideoId);
        } else if (null != episodeIdList && episodeIdList.size() > 0) {
            episodeIndex += 1;
            // A new episode is requested only while the incremented index stays below episodeCount.
            // Example: with 5 episodes, stepping from index 3 loads 4, but stepping from 4
            // pins the index at 4 with no request.
            if (episodeIndex < episodeCount) {
                // Cleared before the request because onYoutubeIdsLoaded appends to the list.
                playlistIds.clear();
                playlistIndex = 0;
                loadingIds = true;
                YouTubeIdsLoader.loadYouTubeIdsAsync(idCallback, videoId, episodeIdList.get(episodeIndex));
            } else {
                if (null != player) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                }
                // Pinning both indices at the end makes the next down press repeat this end check
                // instead of walking further out; an up press then steps back from the last video.
                playlistIndex = playlistSize - 1;
                episodeIndex = episodeCount - 1;
            }
        } else {
            if (null != player) {
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            }
            // Without an episode list the show has one playlist, so the end only hides the
            // controls and pins the index.
            playlistIndex = playlistSize - 1;
            episodeIndex = -1;
        }
    }

    /**
     * Mirror of nextVideo. Moving back into the previous episode restarts at that episode's first
     * video, not its last. Example: at video 0 of episode 2, up requests episode 1's ids and plays
     * its index 0; at episode 0 both indices are pinned at 0.
     */
    private void previousVideo() {
        if (loadingIds) {
            return;
        }
        playlistIndex -= 1;
        if (playlistIndex >= 0 && playlistIds.size() != 0) {
            currentVideoId = playlistIds.get(playlistIndex);
            player.cueVideo(currentVideoId);
        } else if (null != episodeIdList && episodeIdList.size() > 0) {
            episodeIndex -= 1;
            if (episodeIndex < 0) {
                if (null != player) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                }
                episodeIndex = 0;
                playlistIndex = 0;
            } else {
                playlistIds.clear();
                playlistIndex = 0;
                loadingIds = true;
                YouTubeIdsLoader.loadYouTubeIdsAsync(idCallback, videoId, episodeIdList.get(episodeIndex));
            }
        } else {
            if (null != player) {
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            }
            episodeIndex = -1;
            playlistIndex = 0;
        }
    }

    /**
     * Only key-down events are handled here; everything else goes to the default dispatch. Left,
     * right and menu are consumed with no action, and back closes the activity. Up, down and
     * center/enter first restore the DEFAULT player style so the controls reappear. Play then
     * hides the controls again through togglePlayPause.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e("YoutubeOriginalApiVideo", "dispatchKeyEvent: " + event.getAction());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (null == player) {
                        return true;
                    }
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    previousVideo();
                    clearOverlay();
                    refreshOverlay();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (null == player) {
                        return true;
                    }
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    nextVideo();
                    clearOverlay();
                    refreshOverlay();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (null == player) {
                        return true;
                    }
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    togglePlayPause();

                    clearOverlay();
                    refreshOverlay();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * cueVideo loads a video without playing it, so onLoaded calls togglePlayPause, which finds
     * the player idle and starts playback.
     */
    private YouTubePlayer.PlayerStateChangeListener stateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            Log.e("YoutubeOriginalApiVideo", "onLoading: ");
        }

        @Override
        public void onLoaded(String loadedVideoId) {
            Log.e("YoutubeOriginalApiVideo", "onLoaded: ");
            togglePlayPause();
        }

        @Override
        public void onAdStarted() {
            Log.e("YoutubeOriginalApiVideo", "onAdStarted: ");
        }

        @Override
        public void onVideoStarted() {
            Log.e("YoutubeOriginalApiVideo", "onVideoStarted: ");
        }

        @Override
        public void onVideoEnded() {
            Log.e("YoutubeOriginalApiVideo", "onVideoEnded: ");
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            errorOccurred = true;
            Log.e("YoutubeOriginalApiVideo", "onError: errorReason:" + errorReason.name());
        }
    };

    private YouTubePlayer.PlaybackEventListener playbackListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            Log.e("YoutubeOriginalApiVideo", "onPlaying: ");
        }

        @Override
        public void onPaused() {
            Log.e("YoutubeOriginalApiVideo", "onPaused: ");
        }

        @Override
        public void onStopped() {
            Log.e("YoutubeOriginalApiVideo", "onStopped: ");
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            Log.e("YoutubeOriginalApiVideo", "onBuffering: ");
        }

        @Override
        public void onSeekTo(int i) {
            Log.e("YoutubeOriginalApiVideo", "onSeekTo: ");
        }
    };

    private void clearOverlay() {
    }

    private void refreshOverlay() {
    }

    /**
     * Pausing leaves the current style unchanged, while starting playback switches to CHROMELESS.
     */
    private void togglePlayPause() {
        if (null != player) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadVideoInfo starts the request whose callback posts to it.
        handler = new YoutubeOriginalApiVideoPlayerActivity.PlayerHandler(this);
        setContentView(R.layout.activity_youtube_originalapi_play_layout);
        playerView = (YouTubePlayerView) findViewById(R.id.player_view);
        // Keeps the player view from taking D-pad focus.
        playerView.setFocusable(false);
        loadVideoInfo();
    }

    @Override
    protected void onDestroy() {
        // The player is released when the activity is destroyed.
        if (null != player) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("YoutubeOriginalApiVideo", "onTouchEvent: " + event.getAction());
        return super.onTouchEvent(event);
    }
}
