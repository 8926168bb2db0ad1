/*
 * Plays YouTube videos on a TV screen, either one video named in the intent or a channel list
 * fetched through YouTubeIdsLoader and shown in a VideoPlayControlView. The player is initialized
 * once, and playback starts only after both its ready and initialized callbacks have fired;
 * tryStartPlayback then schedules play 500 ms later through the shared Handler. A loading dialog
 * stays up until both the list response (or the direct-video path) and playback start have
 * happened, whichever comes last. D-pad keys open a quality chooser or move and show the
 * auto-hiding control list, and watched seconds are reported on destroy and on quality changes.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sysato.tv.OsApplication;
import com.sysato.tv.helper.YouTubeIdsLoader;
import com.sysato.tv.helper.tracking.TrackingReporter;
import com.sysato.tv.models.api.ListControlViewResult;
import com.sysato.tv.models.api.youtube.YouTubeChannelModel;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.view.VideoPlayControlView;
import com.sysato.tvboy.R;
import com.qx.youtube.listener.YoutubePlayerListener;
import com.qx.youtube.model.VideoQuality;
import com.qx.youtube.view.YoutubePlayerView;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;

public class YouTubeActivity extends Activity implements
        VideoPlayControlView.ControlCallback {

    /**
     * Built once, when the class is loaded, from the application instance's resources, so that
     * instance must already exist. Its entries are shown as the choice labels in
     * showQualityDialog, by position.
     */
    private static final String[] qualityLabels = {
            OsApplication.getInstance().getResources().getString(R.string.youtube_tiny),
            OsApplication.getInstance().getResources().getString(R.string.youtube_medium),
            OsApplication.getInstance().getResources().getString(R.string.youtube_large) };

    private YoutubePlayerView playerView;

    private VideoPlayControlView controlView;

    private ArrayList<ListControlViewResult> itemList;

    private YouTubeChannelModel.YouTubeChannelInfo[] channelInfos;

    private String videoId;

    private ProgressDialog loadingDialog;

    private Handler handler = new Handler();

    private ListControlViewResult currentItem;

    private String quality;

    /**
     * True when the intent asks for a single video; the control list then stays hidden and the up
     * and down keys do nothing.
     */
    private boolean directVideo;

    /**
     * Set only by onPause, so onResume calls play only when returning from a real pause and not on
     * first start.
     */
    private  boolean paused = false;

    /**
     * Half of the dismissal condition for loadingDialog; playerStarted is the other half.
     * Whichever flag is set second dismisses the dialog.
     */
    private boolean infoLoaded = false;

    private boolean playerStarted = false;

    /**
     * Wall-clock time in milliseconds of the last scheduled play; zero means playback never
     * started, and reportPlayback then reports a duration of 0.
     */
    private long playStartTime = 0;

    VideoPlayControlView.ItemDetailListener itemSelectListener = new VideoPlayControlView.ItemDetailListener() {

        @Override
        public void onPositionChanged(int position) {
        }

        @Override
        public void onItemDataClicked(Bundle bundle) {
            ArrayList<ListControlViewResult> playList = (ArrayList<ListControlViewResult>) bundle
                    .<ListControlViewResult>getParcelableArrayList("item_data_list");
            int position = bundle.getInt("item_data_position", 0);
            if (playList != null) {
                currentItem = playList.get(position);
                videoId = currentItem.getId();
                quality = AppPrefs.getYoutubeQuality(YouTubeActivity.this);
                playerView.loadVideo(videoId, quality);
            }
        }
    };

    /**
     * Posted 5000 ms after the list arrives and after each up or down key press; each key press
     * cancels the previous post first, so the list hides 5 s after the last press.
     */
    private Runnable hideControlsTask = new Runnable() {

        @Override
        public void run() {
            controlView.setVisibility(View.GONE);
        }
    };

    /**
     * Maps each channel entry to a list row with the same id, title, image and description, in
     * order. It returns null for a null array and an empty list for an empty one.
     */
    private ArrayList<ListControlViewResult> toItemList(
            final YouTubeChannelModel.YouTubeChannelInfo[] channelInfos) {
        ArrayList<ListControlViewResult> itemList = null;

        if (channelInfos != null) {
            itemList = new ArrayList<ListControlViewResult>();
            for (YouTubeChannelModel.YouTubeChannelInfo info : channelInfos) {
                itemList.add(new ListControlViewResult(info.id, info.title, info.image,
                        info.description));
            }
        }

        return itemList;
    }

    private void loadVideo(String id) {
        // The player is initialized only once
        if (playRequested) {
            return;
        }

        playRequested = true;

        playerView.initialize(id, AppPrefs.getYoutubeQuality(this),
                new YoutubePlayerListener() {

                    @Override
                    public void onReady(String id) {
                        // Readiness alone does not start playback; tryStartPlayback also waits for
                        // videoLoaded from onInitialized, so the two callbacks can arrive in
                        // either order.
                        playerReady = true;

                        tryStartPlayback();
                    }

                    @Override
                    public void onError(String id) {
                    }

                    // reached through onStateChange("PLAYING")
                    public void onPlaybackStarted(String id) {
                        playerStarted = true;
                        if (infoLoaded) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onPlaybackRateChange(String id) {
                    }

                    @Override
                    public void onPlaybackQualityChange(String quality) {
                        // Stored in preferences as well as in the field, so the next initialize or
                        // loadVideo call, including in a later launch, asks for the same quality.
                        AppPrefs.setYoutubeQuality(YouTubeActivity.this, quality);
                        YouTubeActivity.this.quality = quality;
                    }

                    @Override
                    public void onStateChange(String state) {
                        if (state.equals("PLAYING")) {
                            onPlaybackStarted(state);
                        } else if (state.equals("CUED")) {
                            // A cued video has not started yet, so another start attempt is
                            // scheduled; startPending keeps this from adding a second pending
                            // play.
                            tryStartPlayback();
                        }
                    }

                    @Override
                    public void onCurrentSecond(double progress) {
                    }

                    @Override
                    public void onInitialized() {
                        videoLoaded = true;

                        tryStartPlayback();
                    }

                    @Override
                    public void onApiChange(String id) {
                    }

                    @Override
                    public void onLog(String message) {
                    }
                });
    }

    private void initViews() {
        playerView = (YoutubePlayerView) findViewById(R.id.player);
        playerView.setFocusable(false);
        controlView = (VideoPlayControlView) findViewById(R.id.youtobe_control);
        controlView.setTags(null);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(
                R.string.youtube_quality_prompt));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void loadIntentData() {
        // retrieve parameters from activity intent
        Bundle extras = getIntent().getExtras();

        // plays single video or channel contents
        boolean isYouTubeVideo = extras.getBoolean("is_youtube_video", false);
        if (isYouTubeVideo) {
            // No list is fetched in this mode, so infoLoaded is set at once and only playback
            // start gates the dialog. The player is initialized and also given the video directly
            // with the saved quality.
            controlView.setVisibility(View.GONE);
            directVideo = true;
            videoId = extras.getString("youtube_video_id", "");
            if (!TextUtils.isEmpty(videoId)) {
                loadVideo(videoId);
                infoLoaded = true;
                quality = AppPrefs.getYoutubeQuality(this);
                playerView.loadVideo(videoId, quality);
            }
        } else {
            controlView.setVisibility(View.VISIBLE);
            // Channel mode reads a different extra key; if it is empty, the first channel from the
            // response is played instead.
            videoId = getIntent().getStringExtra("youtube_id");
            if (!TextUtils.isEmpty(videoId)) {
                loadVideo(videoId);
            }

            YouTubeIdsLoader.loadYouTubeIds(new ResponseCallback() {

                @Override
                public void onResponse(ApiResponse response) {
                    // Set even when the response carries no data, so a failed fetch still lets
                    // playback start close the dialog. From here on the user may also cancel the
                    // dialog.
                    infoLoaded = true;
                    if (playerStarted) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog.setCancelable(true);
                    if (response == null || response.data == null) {
                        return;
                    } else {
                        YouTubeChannelModel model = (YouTubeChannelModel) response.data;
                        channelInfos = model.channels;
                    }

                    if (channelInfos == null || channelInfos.length <= 0) {
                        return;
                    }

                    if (TextUtils.isEmpty(videoId)) {
                        currentItem = new ListControlViewResult(
                                channelInfos[0].id, channelInfos[0].title,
                                channelInfos[0].image, channelInfos[0].description);
                        videoId = currentItem.getId();
                        loadVideo(currentItem.getId());
                    }
                    itemList = toItemList(channelInfos);
                    controlView.setData(null,
                            itemList, false);
                    // Marks the playing video in the list by its id, which is either the intent's
                    // id or the first channel's id chosen above.
                    controlView.setmRightCurrentPosition(videoId);

                    handler.postDelayed(hideControlsTask, 5000);
                }

            });

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        initViews();
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        playerView.stop();
        playerView.destroy();
        handler.removeCallbacksAndMessages(null);
        reportPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused  = true;
        playerView.pause();
        // Clearing the queue also drops a scheduled start, so startPending is reset; otherwise
        // tryStartPlayback would never schedule again after resuming.
        handler.removeCallbacksAndMessages(null);
        startPending = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            playerView.play();
        }

        // Cancels any pending control-hide post as well, then retries the start if playback never
        // began. The item listener and retry callback are attached on every resume.
        handler.removeCallbacksAndMessages(null);
        if (!playerStarted) {
            tryStartPlayback();
        }
        controlView.setItemVideoDetail(itemSelectListener);
        controlView.setmErrorReGetData(this);
    }

    /**
     * Start-up gates shared with tryStartPlayback: playRequested limits initialize to one call,
     * playerReady and videoLoaded come from the two player callbacks, and startPending is true
     * while a delayed play is queued.
     */
    private boolean playRequested = false;

    private boolean playerReady = false;

    private boolean videoLoaded = false;

    private boolean startPending = false;

    private void tryStartPlayback() {
        // All three conditions are required. For example, if onReady fires first, nothing happens
        // until onInitialized sets videoLoaded and calls here again, and a play is then queued for
        // 500 ms later.
        if (videoLoaded && !startPending && playerReady) {
            startPending = true;

            // Start playback after 500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerView.play();
                    playStartTime = System.currentTimeMillis();
                    playerStarted = true;
                    if (infoLoaded) {
                        loadingDialog.dismiss();
                    }
                    startPending = false;
                }
            }, 500);
        }
    }

    @Override
    public void onRetry() {
        // Fetches the list again when the control view requests a retry. A missing response shows
        // the network error with no data, while an empty channel array leaves the view unchanged.
        YouTubeIdsLoader.loadYouTubeIds(new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if (response == null || response.data == null) {
                    controlView.setNetError(true);
                    controlView.setData(null, null, false);
                    return;
                } else {
                    YouTubeChannelModel model = (YouTubeChannelModel) response.data;
                    YouTubeChannelModel.YouTubeChannelInfo[] infos = model.channels;
                    if (infos == null || infos.length <= 0) {
                        return;
                    } else {
                        channelInfos = infos;
                        itemList = toItemList(infos);
                        // When no video was chosen yet, the first list entry is played, matching
                        // the behaviour of the first load.
                        if (TextUtils.isEmpty(videoId)) {
                            currentItem = itemList.get(0);
                            videoId = currentItem.getId();
                            loadVideo(videoId);
                        }
                        controlView.setNetError(false);
                        controlView.setLoading(false);
                        controlView.setData(null, itemList, false);
                    }
                }
            }

        });
    }

    @Override
    public void onTagChanged(String key, boolean isSelected,
            VideoPlayControlView.SelectionExtra selectionExtra) {
        // Do nothing;
    }

    private void showQualityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.youtube_quality_prompt);
        VideoQuality[] qualities = VideoQuality.values();

        // Preselects the entry whose VideoQuality name equals the current quality; with no match,
        // the first entry stays selected.
        int index = 0;
        final String[] qualityNames = new String[qualities.length];
        for (int i = 0; i < qualityNames.length; i++) {
            qualityNames[i] = qualities[i].name();
            if (qualityNames[i].equals(quality)) {
                index = i;
            }
        }

        builder.setSingleChoiceItems(qualityLabels, index,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // A single video is simply reloaded at the chosen quality, with no list
                        // lookup and no report.
                        if (directVideo) {
                            if (!TextUtils.isEmpty(videoId)) {
                                playerView
                                .loadVideo(videoId, qualityNames[which]);
                            }

                            return;
                        }

                        // Finds the list row of the playing video; if no row matches, currentItem
                        // keeps its earlier value.
                        for (ListControlViewResult item : itemList) {
                            if (item.getId().equals(videoId)) {
                                currentItem = item;
                            }
                        }

                        if (currentItem != null) {
                            playerView.loadVideo(currentItem.getId(),
                                    qualityNames[which]);
                            // Reports the video watched so far, measured from playStartTime, since
                            // the reload starts the same or another video again.
                            reportPlayback();
                        }
                    }
                });

        // The dialog is shown only for a direct video with an id, or in channel mode once a
        // non-empty list is held.
        if (directVideo && !TextUtils.isEmpty(videoId)) {
            builder.create().show();

            return;
        }

        if (channelInfos == null || channelInfos.length <= 0) {
            return;
        }

        builder.create().show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; every event, handled or not, except a consumed
        // back press, still goes on to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    showQualityDialog();
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // The first press only reveals a hidden list; later presses move the selection
                    // while it is shown. Either way the 5 s hide timer restarts.
                    if (!directVideo) {
                        if (controlView.isShown()) {
                            controlView.KeyTop();
                        } else {
                            controlView.setVisibility(View.VISIBLE);
                        }
                        handler.removeCallbacks(hideControlsTask);
                        handler.postDelayed(hideControlsTask, 5000);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!directVideo) {
                        if (controlView.isShown()) {
                            controlView.KeyBottom();
                        } else {
                            controlView.setVisibility(View.VISIBLE);
                        }
                        handler.removeCallbacks(hideControlsTask);
                        handler.postDelayed(hideControlsTask, 5000);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (controlView.isShown()) {
                        View currentView = controlView.getCurrentView();
                        if (currentView != null) {
                            currentView.performClick();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back first hides a visible list and consumes the event; only when the list
                    // is hidden does it close the activity.
                    if (controlView.isShown()) {
                        controlView.setVisibility(View.GONE);
                        return true;
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void reportPlayback() {
        // Duration is whole seconds since play was scheduled, for example 125,400 ms elapsed gives
        // 125.
        long duration = 0L;
        if (playStartTime > 0) {
            duration = (System.currentTimeMillis() - playStartTime) / 1000;
        }
        TrackingReporter.postThirdPartyTrack(TrackingReporter.buildProgramTrack(this,
                "youtube", videoId, duration).toJSONString());
    }
}
