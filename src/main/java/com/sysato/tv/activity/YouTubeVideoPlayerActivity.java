/*
 * Plays a video's YouTube parts in a YoutubePlayerView and drives playback from TV remote keys.
 * onCreate builds the views, reads a VideoInfo from the intent and asks for the YouTube ids of the
 * chosen episode; the reply comes back through PlayerHandler as message 17, which stores the ids
 * and loads the current part. The player listener sets apiReady and playerReady, and
 * startPlaybackIfReady starts play once both are set. Message 16 polls the position once a second,
 * and message 18, sent when a part ends, moves on to the next part or episode. Key seeking moves a
 * target in seekTarget through seekRepeatTask and applies it when the key is released.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysato.tv.OsApplication;
import com.sysato.tv.helper.YouTubeIdsLoader;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.youtube.GetYouTubeIdsResult;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tvboy.R;
import com.qx.youtube.listener.YoutubePlayerListener;
import com.qx.youtube.model.VideoQuality;
import com.qx.youtube.view.YoutubePlayerView;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Playback state lives in plain fields shared by the runnables posted to mainHandler, the
 * PlayerHandler messages and the player listener callbacks.
 */
public class YouTubeVideoPlayerActivity extends Activity {
    private LinearLayout controlPanel;
    private RelativeLayout infoPanel;

    private ImageView preButton;
    private ImageView nextButton;
    private ImageView playButton;

    private YoutubePlayerView playerView;

    private TextView videoNameText;

    private ProgressDialog loadingDialog;

    private TextView currentTimeText;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView sectionText;

    /**
     * Created in onCreate without an explicit Looper, so it handles messages on the main thread:
     * 16 polls the position, 17 delivers loaded ids, 18 advances after a part ends.
     */
    private PlayerHandler messageHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both values are in seconds: they are multiplied by 1000 before formatDuration and used
     * directly as the seek bar max and progress.
     */
    private int currentPosition;
    private int duration;

    /**
     * Guards playerView.initialize so it runs once per activity; later parts go through
     * playerView.loadVideo.
     */
    private boolean loadStarted = false;
    /**
     * apiReady and playerReady are set by onInitialized and onReady; startPlaybackIfReady starts
     * play only once both are true.
     */
    private boolean apiReady = false;
    private boolean playerReady = false;
    /**
     * True from scheduling the delayed play until it runs, so a second readiness callback does not
     * schedule another start.
     */
    private boolean startScheduled = false;
    private boolean paused = false;
    private boolean loadingShown = false;
    /**
     * seekPending is set by seekTo and becomes awaitingSeekSync on the next PAUSED state; the next
     * onCurrentSecond then restarts polling.
     */
    private boolean seekPending = false;
    private boolean awaitingSeekSync = false;

    private boolean idsAvailable;

    private String currentVideoId;

    /**
     * partIndex indexes videoIds, the parts of the current episode; partCount is that episode's id
     * count.
     */
    private int partCount;
    private int partIndex;

    /**
     * episodeIndex indexes both episodeIds and mVideoInfo.episodes.
     */
    private int episodeCount;
    private int episodeIndex;

    /**
     * Numeric id from VideoInfo used for the id lookups, separate from the YouTube id string in
     * currentVideoId.
     */
    private int videoId;

    private String quality;

    private VideoInfo mVideoInfo;

    /**
     * Signed step in seconds applied on each seek repeat; negative when seeking backward.
     */
    private int seekStep;
    // -1 while no key-driven seek is in progress
    private int seekTarget = -1;

    /**
     * Millisecond timestamp set when the delayed play runs; 0 means playback never started, which
     * reportPlayback treats as zero play time.
     */
    private long playStartTime;

    /**
     * Cleared before another episode's ids are requested, since onYoutubeIds appends to it.
     */
    private ArrayList<String> videoIds = new ArrayList<>();
    private ArrayList<Integer> episodeIds = new ArrayList<>();

    /**
     * Hands the result item to messageHandler as message 17 so onYoutubeIds runs on the main
     * thread; results of any other type are ignored.
     */
    private ResponseCallback responseListener = new ResponseCallback() {
        @Override
        public void onResponse(ApiResponse result) {
            if (result.data != null && result.data instanceof GetYouTubeIdsResult) {
                GetYouTubeIdsResult.YoutubeIdItem ids = ((GetYouTubeIdsResult) result.data).item;
                Message msg = messageHandler.obtainMessage(17, ids);
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Toggles playback from the player's own state and shows the icon for the next action: play
     * while paused, pause while playing.
     */
    private android.view.View.OnClickListener startOnClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerView.isPlaying()) {
                playerView.pause();
                mainHandler.post(showPlayIconTask);
            } else {
                playerView.play();
                mainHandler.post(showPauseIconTask);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also fires for programmatic setProgress calls, so the time label follows both
            // polling and the seek target; progress is in seconds.
            String sd = AppUtils.formatDuration(progress * 1000);
            currentTimeText.setText(sd);
        }
    };

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlPanel.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
        }
    };

    private Runnable showControlsTask = new Runnable() {
        @Override
        public void run() {
            controlPanel.setVisibility(View.VISIBLE);
            infoPanel.setVisibility(View.VISIBLE);
        }
    };

    private Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            // During a key seek the target is shown instead of the polled position. The clamped
            // value is written back to currentPosition, so the next seek starts from it. Example:
            // target 610 with duration 600 shows and stores 600.
            int pos = seekTarget >= 0 ? seekTarget : currentPosition;
            int max = duration;
            if (pos < 0) {
                pos = 0;
            }
            if (pos > max) {
                pos = max;
            }
            currentPosition = pos;
            currentTimeText.setText(AppUtils.formatDuration(pos * 1000));
            durationText.setText(AppUtils.formatDuration(max * 1000));

            seekBar.setMax(max);
            seekBar.setProgress(pos);
        }
    };

    private Runnable updateSectionTask = new Runnable() {
        @Override
        public void run() {
            // Hidden when no ids are loaded; otherwise shows the 1-based part number and the part
            // count.
            if (videoIds == null || videoIds.size() <= 0) {
                sectionText.setVisibility(View.INVISIBLE);
            } else {
                sectionText.setVisibility(View.VISIBLE);
                sectionText.setText(getString(R.string.video_section, partIndex + 1, videoIds.size()));
            }
        }
    };

    private Runnable updateTitleTask = new Runnable() {
        @Override
        public void run() {
            // episodeIndex must be within the episodes array. An empty episode title falls back to
            // play_episode formatted with the 1-based episode number.
            if (mVideoInfo.episodes == null) {
                return;
            }
            if (TextUtils.isEmpty(mVideoInfo.episodes[episodeIndex].title)) {
                videoNameText.setText(mVideoInfo.title +
                        String.format(getString(R.string.play_episode), episodeIndex + 1));
            } else {
                videoNameText.setText(mVideoInfo.title + mVideoInfo.episodes[episodeIndex].title);
            }
        }
    };

    private Runnable showPauseIconTask = new Runnable() {
        @Override
        public void run() {
            playButton.setImageResource(R.drawable.pause_btn);
        }
    };

    private Runnable showPlayIconTask = new Runnable() {
        @Override
        public void run() {
            playButton.setImageResource(R.drawable.play_btn);
        }
    };

    /**
     * Highlight runnables mark the previous or next button while a seek key is held;
     * clearHighlightTask runs from stopSeek.
     */
    private Runnable highlightNextTask = new Runnable() {
        @Override
        public void run() {
            nextButton.setSelected(true);
        }
    };

    private Runnable highlightPrevTask = new Runnable() {
        @Override
        public void run() {
            preButton.setSelected(true);
        }
    };

    private Runnable clearHighlightTask = new Runnable() {
        @Override
        public void run() {
            preButton.setSelected(false);
            nextButton.setSelected(false);
        }
    };

    private Runnable seekRepeatTask = new Runnable() {
        @Override
        public void run() {
            // Removing first keeps one pending repeat. The task reschedules every 100 ms while the
            // target stays in range and stops once it is clamped. Example: duration 600, step 2,
            // target 598 gives 600, which is not above 600, so it repeats; the next run gives 602,
            // clamped to 600, and it stops.
            mainHandler.removeCallbacks(seekRepeatTask);
            seekTarget = seekTarget + seekStep;
            if (seekTarget < 0) {
                seekTarget = 0;
                mainHandler.post(updateProgressTask);
            } else if (seekTarget > duration) {
                seekTarget = duration;
                mainHandler.post(updateProgressTask);
            } else {
                mainHandler.post(updateProgressTask);
                mainHandler.postDelayed(seekRepeatTask, 100);
            }
        }
    };

    /**
     * Returns an empty list for null or empty input; null entries are skipped.
     */
    private ArrayList<Integer> extractEpisodeIds(VideoInfo.Episode[] episodes) {
        ArrayList<Integer> result = new ArrayList<>();
        if (episodes != null && episodes.length > 0) {
            for (VideoInfo.Episode episode : episodes) {
                if (episode != null) {
                    result.add(episode.episodeId);
                }
            }
        }
        return result;
    }

    private void initViews() {
        // 播放部分
        playerView = (YoutubePlayerView) findViewById(R.id.player);
        controlPanel = (LinearLayout) findViewById(R.id.control_panel);
        infoPanel = (RelativeLayout) findViewById(R.id.infos);

        // 按钮部分
        preButton = (ImageView) findViewById(R.id.pre_btn);
        nextButton = (ImageView) findViewById(R.id.next_btn);
        sectionText = (TextView) findViewById(R.id.section);

        final ImageView siteIcon = (ImageView) findViewById(R.id.site_icon);
        ((ImageView) siteIcon).setVisibility(View.INVISIBLE);

        playButton = (ImageView) findViewById(R.id.play_btn);
        playButton.setSelected(true);
        playButton.setOnClickListener(startOnClickListener);

        durationText = (TextView) findViewById(R.id.duration);
        durationText.setText(AppUtils.formatDuration(0));

        currentTimeText = (TextView) findViewById(R.id.current_time);
        currentTimeText.setText(AppUtils.formatDuration(0));

        seekBar = (SeekBar) findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(onSeekbarListener);
        // Stays at zero until startPlaybackIfReady reads the duration.
        seekBar.setMax(0);
        seekBar.setProgress(0);

        // 标题部分
        videoNameText = (TextView) findViewById(R.id.video_name);
        final ImageView returnBtn = (ImageView) findViewById(R.id.return_btn);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 不获取焦点
        playerView.setFocusable(false);

        // 创建进度条对话框
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.youtube_quality_prompt));
        loadingDialog.setCancelable(true);
        // Stays up until the delayed play runs or the player reports an error; it can also be
        // cancelled by the user.
        loadingDialog.show();
    }

    /**
     * Position is in seconds. The progress update is posted, so it runs after seekTarget is reset
     * to -1 and shows currentPosition. Clearing seekTarget ends the key seek, and the next press
     * starts a new one. seekPending lets the following PAUSED state and onCurrentSecond restart
     * polling, which stopped when the seek began.
     */
    private void seekTo(int position) {
        currentPosition = position;
        playerView.seekTo(position);
        mainHandler.post(updateProgressTask);
        seekPending = true;
        seekTarget = -1;
    }

    private void onYoutubeIds(GetYouTubeIdsResult.YoutubeIdItem ids) {
        // Null is ignored, and nothing plays when hasIds is false. Otherwise the ids are appended
        // and the part at partIndex is loaded.
        if (ids == null) {
            return;
        }
        idsAvailable = ids.hasIds;
        if (idsAvailable) {
            partCount = ids.youtubeIds.length;
            videoIds.addAll(Arrays.asList(ids.youtubeIds));

            currentVideoId = videoIds.get(partIndex);
            playVideo();
        }
    }

    /**
     * Built once when the class loads, using the application instance. The quality dialog shows
     * these labels but loads names[which] taken from VideoQuality.values(), so entry i labels the
     * i-th VideoQuality constant.
     */
    private static final String[] qualityNames = new String[]{
            OsApplication.getInstance().getResources().getString(R.string.youtube_tiny),
            OsApplication.getInstance().getResources().getString(R.string.youtube_medium),
            OsApplication.getInstance().getResources().getString(R.string.youtube_large)
    };

    /**
     * Sets up the player once with the saved quality and registers the listener that feeds
     * readiness, seek sync, end of part and quality changes back into this activity.
     */
    private void loadVideo(String videoId) {
        if (!loadStarted) {
            loadStarted = true;
            playerView.initialize(videoId, AppPrefs.getYoutubeQuality(this), new YoutubePlayerListener() {

                @Override
                public void onInitialized() {
                    apiReady = true;
                    startPlaybackIfReady();
                }

                @Override
                public void onReady(String arg) {
                    Log.e("YouTubeVideoPlayerActiv", "onReady: msg:" + arg);
                    playerReady = true;
                    startPlaybackIfReady();
                }

                @Override
                public void onStateChange(String state) {
                    Log.e("YouTubeVideoPlayerActiv", "onStateChange: state:" + state);
                    // A PAUSED state right after seekTo marks that position polling should resume
                    // on the next time tick.
                    if (state.equals("PAUSED") && seekPending) {
                        seekPending = false;
                        awaitingSeekSync = true;
                    }

                    // End of a part is handed to the handler as message 18, which calls nextPart.
                    if (state.equals("ENDED")) {
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(18);
                        }
                    }

                    // Retries the start; startPlaybackIfReady still needs both readiness flags and
                    // no start already pending.
                    if (state.equals("CUED")) {
                        startPlaybackIfReady();
                    }
                }

                @Override
                public void onPlaybackQualityChange(String arg) {
                    Log.e("YouTubeVideoPlayerActiv", "onPlaybackQualityChange: arg:" + arg);
                    // Saves the quality the player reports, so later loads through playVideo,
                    // nextPart and previousPart request it.
                    AppPrefs.setYoutubeQuality(YouTubeVideoPlayerActivity.this, arg);
                    quality = arg;

                }

                @Override
                public void onPlaybackRateChange(String arg) {
                    Log.e("YouTubeVideoPlayerActiv", "onPlaybackRateChange:arg:" + arg);
                }

                @Override
                public void onError(String arg) {
                    Log.e("YouTubeVideoPlayerActiv", "onError: arg:" + arg);
                    if (loadingShown) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onApiChange(String arg) {
                    Log.e("YouTubeVideoPlayerActiv", "onApiChange: arg:" + arg);
                }


                @Override
                public void onLog(String log) {
                    Log.e("YouTubeVideoPlayerActiv", "logs: log:" + log);
                }

                @Override
                public void onCurrentSecond(double second) {
                    // Only the first tick after a post-seek pause restarts polling, because the
                    // flag is cleared right after.
                    if (awaitingSeekSync) {
                        messageHandler.sendEmptyMessage(16);
                        awaitingSeekSync = false;
                    }
                }
            });
        }
    }

    /**
     * Reads "video_info" and "cur_episode_index", which defaults to 0, from the extras. Missing
     * extras or a missing VideoInfo leave nothing to play. An empty episode id list also sends no
     * request.
     */
    private void loadVideoInfo() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mVideoInfo = (VideoInfo) data.getSerializable("video_info");
            episodeIndex = data.getInt("cur_episode_index", 0);

            if (mVideoInfo != null) {
                videoNameText.setText(mVideoInfo.title);
                videoId = mVideoInfo.id;
                Log.e("YouTubeVideoPlayerActiv", "getData: mVideoId:" + videoId);
                episodeCount = mVideoInfo.episodesCount;

                // Same as episodeCount >= 1. With no episodes the ids are requested with episode
                // -1.
                if (episodeCount > 1 || episodeCount == 1) {
                    episodeIds = extractEpisodeIds(mVideoInfo.episodes);

                    if (episodeIds != null && episodeIds.size() > 0) {
                        YouTubeIdsLoader.loadYouTubeIdsAsync(responseListener, videoId, episodeIds.get(episodeIndex));
                    }
                } else {
                    YouTubeIdsLoader.loadYouTubeIdsAsync(responseListener, videoId, -1);
                }
            }
        }
    }

    /**
     * On the first call this initializes the player with currentVideoId and marks the loading
     * dialog for dismissal; each call then loads the id with the saved quality.
     */
    private void playVideo() {
        if (!loadStarted) {
            loadVideo(currentVideoId);
            loadingShown = true;
        }
        quality = AppPrefs.getYoutubeQuality(this);
        playerView.loadVideo(currentVideoId, quality);
    }

    private void startPlaybackIfReady() {
        // Play starts 500 ms after both flags are set. In the meantime the method schedules hiding
        // the controls, starts polling, refreshes the title and section label, and reads the
        // duration in seconds.
        if (!playerReady || startScheduled || !apiReady) {
            return;
        }

        startScheduled = true;
        mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        playerView.play();
                        playStartTime = System.currentTimeMillis();
                        if (loadingShown) {
                            loadingDialog.dismiss();
                        }
                        startScheduled = false;
                    }
                },
                500);

        scheduleHideControls();
        messageHandler.sendEmptyMessage(16);
        mainHandler.post(updateTitleTask);
        mainHandler.post(updateSectionTask);

        duration = playerView.getDuration();
        String sd = AppUtils.formatDuration(duration * 1000);
        durationText.setText(sd);
        seekBar.setMax(duration);
    }

    /**
     * Inside an episode this loads the next part directly. Past the last part it requests the next
     * episode's ids and resets partIndex to 0; onYoutubeIds then plays part 0. Example: partCount
     * 3 and partIndex 2 become 3, which is above 2, so the next episode is requested.
     */
    private void nextPart() {
        partIndex++;
        if (partIndex > partCount - 1 || videoIds.size() == 0) {
            if (episodeIds != null && episodeIds.size() > 0) {
                episodeIndex++;
                if (episodeIndex < episodeCount) {
                    videoIds.clear();
                    partIndex = 0;
                    YouTubeIdsLoader.loadYouTubeIdsAsync(responseListener, videoId, episodeIds.get(episodeIndex));
                } else {
                    // At the last episode both indexes stay on the last part and episode, so
                    // further presses land here again and load nothing.
                    partIndex = partCount - 1;
                    episodeIndex = episodeCount - 1;
                }
            } else {
                partIndex = partCount - 1;
                episodeIndex = -1;
            }
        } else {
            currentVideoId = videoIds.get(partIndex);
            quality = AppPrefs.getYoutubeQuality(this);
            playerView.loadVideo(currentVideoId, quality);
            mainHandler.post(updateTitleTask);
            // Removing before sending leaves one polling chain running.
            messageHandler.removeMessages(16);
            messageHandler.sendEmptyMessage(16);
        }
    }

    /**
     * Mirrors nextPart. Stepping back from part 0 requests the previous episode's ids, and that
     * episode starts at its part 0, not its last part. At the first episode both indexes stay at
     * 0.
     */
    private void previousPart() {
        partIndex--;
        if (partIndex < 0 || videoIds.size() == 0) {
            if (episodeIds != null && episodeIds.size() > 0) {
                episodeIndex--;
                if (episodeIndex < 0) {
                    episodeIndex = 0;
                    partIndex = 0;
                } else {
                    videoIds.clear();
                    partIndex = 0;
                    YouTubeIdsLoader.loadYouTubeIdsAsync(responseListener, videoId, episodeIds.get(episodeIndex));
                }
            } else {
                episodeIndex = -1;
                partIndex = 0;
            }
        } else {
            currentVideoId = videoIds.get(partIndex);
            quality = AppPrefs.getYoutubeQuality(this);
            playerView.loadVideo(currentVideoId, quality);
            mainHandler.post(updateTitleTask);
            messageHandler.removeMessages(16);
            messageHandler.sendEmptyMessage(16);
        }
    }

    private void showControls() {
        // Cancels any pending hide, so the delay from the following scheduleHideControls counts
        // from this moment.
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.post(showControlsTask);
    }

    /**
     * Key handlers call showControls first, which removes earlier pending hides, so the panels
     * hide 5 s after the last key press.
     */
    private void scheduleHideControls() {
        mainHandler.postDelayed(hideControlsTask, 5000);
    }

    /**
     * Only the first ACTION_DOWN starts a seek, because key repeats arrive while seekTarget >= 0.
     * Polling (message 16) and pending progress updates are stopped so the polled position cannot
     * overwrite the target. The first step applies at once, and repeating begins after 500 ms.
     * Example: duration 600 s gives a step of 2 s. For durations under 300 s the step is 1 s.
     */
    private void startSeekForward() {
        if (seekTarget < 0) {
            mainHandler.removeCallbacks(updateProgressTask);
            messageHandler.removeMessages(16);
            seekStep = Math.max(1, duration / 300);
            seekTarget = currentPosition + seekStep;
            mainHandler.removeCallbacks(seekRepeatTask);
            mainHandler.postDelayed(seekRepeatTask, 500);
        }
    }

    /**
     * Mirrors startSeekForward with a negative step. Example: duration 900 and position 100 give a
     * step of -3 and a target of 97.
     */
    private void startSeekBackward() {
        if (seekTarget < 0) {
            mainHandler.removeCallbacks(updateProgressTask);
            messageHandler.removeMessages(16);
            seekStep = -Math.max(1, duration / 300);
            seekTarget = currentPosition + seekStep;
            mainHandler.removeCallbacks(seekRepeatTask);
            mainHandler.postDelayed(seekRepeatTask, 500);
        }
    }

    /**
     * Runs on key release. It cancels repeats, clears the button highlight and, if a seek was
     * running, commits the target through seekTo. A single tap therefore still moves one step.
     */
    private void stopSeek() {
        mainHandler.removeCallbacks(seekRepeatTask);
        mainHandler.post(clearHighlightTask);
        if (seekTarget >= 0) {
            seekTo(seekTarget);
        }
    }

    /**
     * Preselects the entry whose VideoQuality name equals the current quality, otherwise entry 0.
     * Picking an entry reloads the current id with that name. The dialog is shown only after an id
     * has been set.
     */
    private void showQualityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.youtube_quality_prompt);
        VideoQuality[] qualities = VideoQuality.values();
        int length = qualities.length;
        final String[] names = new String[length];
        final int[] selectedIndex = {0};
        for (int i = 0; i < length; i++) {
            names[i] = qualities[i].name();
            if (names[i].equals(quality)) {
                selectedIndex[0] = i;
            }
        }
        builder.setSingleChoiceItems(qualityNames,
                selectedIndex[0],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(currentVideoId)) {
                            playerView.loadVideo(currentVideoId, names[which]);
                        }
                    }
                });
        if (!TextUtils.isEmpty(currentVideoId)) {
            builder.create().show();
        }
    }

    private void reportPlayback() {
        // Seconds since the last play start, with the remainder truncated; paused time is
        // included. Example: a start 90,500 ms earlier reports 90.
        long playTime = playStartTime > 0 ? (System.currentTimeMillis() - playStartTime) / 1000 : 0;
        String playJson = com.sysato.tv.helper.tracking.TrackingReporter.buildProgramTrack(this, "youtube", currentVideoId, playTime).toJSONString();
        com.sysato.tv.helper.tracking.TrackingReporter.postThirdPartyTrack(playJson);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated ACTION_DOWN events while a direction key is held reach startSeekForward or
        // startSeekBackward, which ignore them while seekTarget >= 0.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    showControls();
                    startSeekBackward();
                    mainHandler.post(highlightPrevTask);
                    scheduleHideControls();
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    showControls();
                    startSeekForward();
                    mainHandler.post(highlightNextTask);
                    scheduleHideControls();
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    previousPart();
                    showControls();
                    scheduleHideControls();
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    nextPart();
                    showControls();
                    scheduleHideControls();
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    playButton.performClick();
                    showControls();
                    scheduleHideControls();
                    return true;
                }
                case KeyEvent.KEYCODE_MENU: {
                    showQualityDialog();
                    return true;
                }
                case KeyEvent.KEYCODE_BACK: {
                    finish();
                    return true;
                }
            }
        }
        // Releasing left, right, fast-forward or rewind ends a seek; fast-forward and rewind
        // presses start none here, so their release only clears the highlight.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    stopSeek();
                    return true;
                }
            }
        }
        // Keys not handled above go to the default dispatch.
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_video_player_layout);
        // The handler must exist before loadVideoInfo, because the id response posts to it.
        // initViews must run first because loadVideoInfo writes the title view.
        messageHandler = new PlayerHandler(this);
        initViews();
        loadVideoInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports after the player is released; reportPlayback uses only currentVideoId and
        // playStartTime.
        loadingDialog.dismiss();
        playerView.release();
        playerView.destroy();
        mainHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        reportPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        playerView.pause();
        // Drops every posted main-handler task, including a pending delayed play, while
        // startScheduled stays true so onResume can restart it. Polling on messageHandler keeps
        // running.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            playerView.play();
        }
        mainHandler.removeCallbacksAndMessages(null);
        // A start cancelled by onPause is rerun. Message 16 is removed first because
        // startPlaybackIfReady sends it again.
        if (startScheduled) {
            startScheduled = false;
            messageHandler.removeMessages(16);
            startPlaybackIfReady();
        }
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive;
     * messages that arrive after it is collected are ignored.
     */
    private static class PlayerHandler extends Handler {

        private WeakReference<YouTubeVideoPlayerActivity> activityRef;

        private PlayerHandler(YouTubeVideoPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            YouTubeVideoPlayerActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // progress update
                    case 16: {
                        // Reads the position on every tick but refreshes the UI only while the
                        // panel is visible, then sends itself again after 1000 ms, so one chain
                        // polls once per second until removed.
                        activity.currentPosition = activity.playerView.getCurrentPosition();
                        if (activity.controlPanel.getVisibility() == View.VISIBLE) {
                            activity.mainHandler.post(activity.updateProgressTask);
                        }
                        activity.messageHandler.sendEmptyMessageDelayed(16, 1000);
                        break;
                    }
                    // YouTube ids loaded
                    case 17: {
                        activity.onYoutubeIds((GetYouTubeIdsResult.YoutubeIdItem) msg.obj);
                        break;
                    }
                    // move on to the next part
                    case 18: {
                        activity.nextPart();
                        activity.showControls();
                        activity.scheduleHideControls();
                        break;
                    }
                }
            }
        }
    }
}
