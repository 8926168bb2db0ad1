/*
 * Drives one media Player over a list of segment URLs and a render surface, tracking what the
 * player is doing (playState) and what callers last asked for (targetState), so that start, pause
 * and seek calls made before preparation are applied once the player is ready. setDataSource
 * stores the list and passes the player type to applyPlayerType, either directly on the main
 * thread or posted there through messageHandler. applyPlayerType releases any player and asks the
 * worker handler to build an ffconcat list (type 1) and then open the source. The worker handler
 * exists only after a call from a non-main looper thread. openSource runs only once both a current
 * URL and a surface exist, so creating the surface queues the open again. Player callbacks update
 * sizes, rotation and states and are forwarded to the PlaybackListener, while size notices reach
 * the render view on the main thread.
 */
package com.bravovio.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bravovio.AppContext;
import com.bravovio.player.render.RenderView;
import com.bravovio.player.render.RenderView.RenderSurface;
import com.bravovio.player.render.RenderView.RenderSurfaceCallback;
import com.bravovio.probe.VideoDuration;
import com.bravovio.probe.logic.ProbeLogic;
import com.bravovio.util.FileUtils;
import com.bravovio.util.MessageDispatcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Each Player built in openSource gets this object as every one of its listeners and as its
 * control message provider. Only onBufferingUpdate checks that the calling player is the current
 * one.
 */
public class VideoPlayer implements Player.BufferingUpdateListener,
        Player.CompletionListener,
        Player.ControlMessageProvider,
        Player.ErrorListener,
        Player.InfoListener,
        Player.PreparedListener,
        Player.SeekCompleteListener,
        Player.VideoSizeListener {

    /**
     * A callback that also implements this receives the single-entry list built by buildConcatFile
     * and supplies the titles returned by getMessage.
     */
    public interface PlaylistListener extends PlaybackListener {
        void setPlaylist(String[] urls, int[] durations, int startIndex, int startPosition);

        String getTitle(int code);
    }

    /**
     * Receives the player's events after this class has updated its own state. The boolean results
     * of onError and onInfo are not used here.
     */
    public interface PlaybackListener {
        void onBuffering(int percent);

        void onCompletion();

        boolean onError(int what, int extra);

        boolean onInfo(int what, int extra);

        void onPrepared();

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);

        String getSegmentUrl(int index);
    }

    private static final String TAG = VideoPlayer.class.getName();
    /**
     * May be null. Every use is null-checked except the placeholder lookup in openSource, which
     * needs it set.
     */
    protected PlaybackListener callback;
    /**
     * Index into urls of the entry being played. It is reset to 0 once the segments are merged
     * into a list file.
     */
    private int currentIndex;
    private String currentUrl;
    /**
     * Per-entry durations in milliseconds, where zero means unknown. This may be the caller's own
     * array, and buildConcatFile writes probed values into it.
     */
    private int[] durations;

    private Map<String, String> headers;
    /**
     * Worker handler bound by bindLooper to the latest non-main looper that called in. It builds
     * the list file and opens the source.
     */
    private Handler handler;
    private Context context;
    private String[] urls;
    /**
     * After setDataSource this is always at least as long as urls.
     */
    private int[] startPositions;
    private Player mediaPlayer;
    private RenderView renderView;

    /**
     * 1 selects the segment player from PlayerFactory; createPlayer treats 0 and every other value
     * as 0.
     */
    private int playerType = 0;
    /**
     * playState is the player's actual state. targetState is the caller's last request and drives
     * the starts in onPrepared and onSurfaceChanged.
     */
    private int playState = MEDIA_STATE_IDLE;
    private int targetState = MEDIA_STATE_IDLE;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Sample aspect ratio read from the player and passed to the render view with each size
     * notice.
     */
    private int sarNum;
    private int sarDen;
    /**
     * Set only while the render view's surface exists; openSource does nothing without it.
     */
    private RenderSurface surface = null;
    /**
     * Start offset handed to the player's setDataSource. A positive value also turns off segment
     * merging in needsConcat.
     */
    private int startPosition = -1;
    /**
     * Milliseconds still to seek once the player can. buildConcatFile shifts it by the lengths of
     * the segments before the current one.
     */
    private int pendingSeek;
    private boolean useSegments = true;
    private static final int MSG_BIND_PLAYER = 0;
    private static final int MSG_NOTIFY_VIDEO_SIZE = 1;
    /**
     * Built on the main looper. Here MSG_BIND_PLAYER applies the type carried in arg1, and
     * MSG_NOTIFY_VIDEO_SIZE pushes the size to the listener and render view. The worker handler
     * gives the same codes other meanings.
     */
    private MessageDispatcher messageHandler = new MessageDispatcher(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_PLAYER:
                    applyPlayerType(msg.arg1);
                    break;
                case MSG_NOTIFY_VIDEO_SIZE:
                    notifyVideoSize();
                    break;
            }
            return true;
        }
    });

    /**
     * Only a non-main looper gets a worker handler. Calls made purely from the main thread leave
     * handler null, so scheduleConcat and scheduleOpen do nothing.
     */
    private void bindLooper(Looper looper) {
        // A new handler is made only when the looper differs, so repeated calls from one thread
        // reuse it and its queued messages.
        if (looper != Looper.getMainLooper() && (handler == null || handler.getLooper() != looper)) {
            handler = new WeakPlayerHandler(this, looper);
        }
    }

    private RenderSurfaceCallback renderCallback = new RenderSurfaceCallback() {

        @Override
        public void onSurfaceDestroyed(RenderSurface surface) {
            // Callbacks from a render view other than the current one are ignored; the same check
            // guards the two callbacks below.
            if (surface.getRenderView() != renderView) {
                Log.e(TAG, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }
            VideoPlayer.this.surface = null;
            // The player is not released; only its display is detached, and onSurfaceCreated
            // reattaches the next surface.
            clearSurface();
        }

        @Override
        public void onSurfaceCreated(RenderSurface surface, int width, int height) {
            if (surface.getRenderView() != renderView) {
                Log.e(TAG, "onSurfaceCreated: unmatched render callback\n");
                return;
            }
            VideoPlayer.this.surface = surface;
            // An existing player is only rebound. Without one, the surface was what openSource
            // lacked, so an open is queued if a worker handler exists.
            if (mediaPlayer != null) {
                attachSurface(mediaPlayer, surface);
            } else {
                scheduleOpen();
            }
        }

        @Override
        public void onSurfaceChanged(RenderSurface surface, int format, int width, int height) {
            if (surface.getRenderView() != renderView) {
                Log.e(TAG, "onSurfaceChanged: unmatched render callback\n");
                return;
            }
            surfaceWidth = width;
            surfaceHeight = height;
            // A start fires only when playing was requested. If the render view waits for
            // resizing, the surface must also match the video size, e.g. a 1280x720 video on a
            // 1280x720 surface.
            boolean isValidState = (targetState == MEDIA_STATE_PLAYING);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == width && videoHeight == height);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                // A seek stored before preparation is applied before starting. seekTo clears it
                // only if the player is already playable.
                if (pendingSeek != 0) {
                    seekTo(pendingSeek);
                }
                start();
            }
        }
    };

    private void setRenderView(RenderView renderView) {
        // A null view is ignored, leaving the previous view and states as they were.
        if (renderView != null) {
            this.renderView = renderView;
            // Clearing the video size keeps notifyVideoSize silent until the player reports a new
            // one.
            videoWidth = 0;
            videoHeight = 0;
            playState = MEDIA_STATE_IDLE;
            targetState = MEDIA_STATE_IDLE;
            View view = renderView.getView();
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            this.renderView.addRenderCallback(this.renderCallback);
            // Reapplies the last rotation seen in onInfo, so a replaced view gets the same
            // orientation.
            this.renderView.setVideoRotation(videoRotation);
        }
    }

    public VideoPlayer(Context context, RenderView renderView) {
        this.context = context;
        setRenderView(renderView);
    }

    private void attachSurface(Player player, RenderSurface surface) {
        // A null surface detaches the display; otherwise the surface binds itself to the player.
        if (player != null) {
            if (surface == null) {
                player.setDisplay(null);
            } else {
                surface.bindToMediaPlayer(player);
            }
        }
    }

    private void applyPlayerType(int value) {
        playerType = value;
        // Only type 1 merges segments. createPlayer sets the flag again from playerType when the
        // player is built.
        useSegments = (value == 1);
        if (mediaPlayer != null) {
            // The old player is released directly here, before the list file is rebuilt and a new
            // player is opened.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (this.renderView != null) {
            View renderUIView = this.renderView.getView();
            if (!renderUIView.isLayoutRequested()) {
                renderUIView.requestLayout();
            }
            // Toggling visibility and invalidating makes the render view lay out and redraw for
            // the new player.
            renderUIView.setVisibility(View.INVISIBLE);
            renderUIView.setVisibility(View.VISIBLE);
            renderUIView.invalidate();
        }
        // Both the list build and the open run on the worker handler, and only if one exists.
        scheduleConcat();
    }

    private void clearSurface() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    private boolean needsConcat() {
        // Merging needs segment mode, a URL count other than one, and no positive start offset.
        // For example, three URLs with startPosition -1 under type 1 are merged.
        return useSegments && urls.length != 1 && startPosition <= 0;
    }

    private Player createPlayer() {
        Player newPlayer;
        // Type 1 builds the segment player with useSegments set; any other type builds player 0
        // without it.
        switch (playerType) {
            case 0:
                useSegments = false;
                newPlayer = PlayerFactory.create(0);
                break;
            case 1:
                useSegments = true;
                newPlayer = PlayerFactory.create(1);
                break;
            default:
                useSegments = false;
                newPlayer = PlayerFactory.create(0);
                break;
        }
        return newPlayer;
    }

    private void scheduleOpen() {
        // Drops any pending open before queueing one, so a burst of triggers opens once.
        if (handler != null) {
            handler.removeMessages(MSG_NOTIFY_VIDEO_SIZE);
            handler.sendEmptyMessage(MSG_NOTIFY_VIDEO_SIZE);
        }
    }

    private void openSource() {
        // Needs both a URL and a surface; whichever arrives last triggers the open again.
        if (currentUrl == null || surface == null) {
            return;
        }
        // a placeholder entry is resolved through the listener
        if ("{{PENDING}}".equals(currentUrl)) {
            // The resolved URL replaces currentUrl, so later opens of this entry skip the lookup.
            currentUrl = callback.getSegmentUrl(currentIndex);
        }

        // false keeps targetState, so a start requested before the reopen still applies in
        // onPrepared.
        releasePlayer(false);
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A failed focus request is ignored and the open goes on.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception excep) {
        }
        try {
            mediaPlayer = createPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnControlMessageListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            // startPosition goes with the data source; the seek held in pendingSeek is applied
            // separately after preparing.
            mediaPlayer.setDataSource(currentUrl, headers, startPosition);
            attachSurface(mediaPlayer, surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // prepareAsync returns at once; onPrepared moves the state on when the player is
            // ready.
            playState = MEDIA_STATE_PREPARING;
        } catch (IllegalStateException ex) {
            // Every caught failure marks both states as ERROR and reports it through onError,
            // which forwards it to the listener; the branches below do the same.
            Log.w(TAG, "Unable to open content: " + currentUrl, ex);
            playState = MEDIA_STATE_ERROR;
            targetState = MEDIA_STATE_ERROR;
            onError(mediaPlayer, 1, 0);
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + currentUrl, ex);
            playState = MEDIA_STATE_ERROR;
            targetState = MEDIA_STATE_ERROR;
            onError(mediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + currentUrl, ex);
            playState = MEDIA_STATE_ERROR;
            targetState = MEDIA_STATE_ERROR;
            onError(mediaPlayer, 1, 0);
        } catch (NullPointerException ex) {
            Log.w(TAG, "Unable to open content: " + currentUrl, ex);
            playState = MEDIA_STATE_ERROR;
            targetState = MEDIA_STATE_ERROR;
            onError(mediaPlayer, 1, 0);
        }
    }

    private void scheduleConcat() {
        if (handler != null) {
            handler.removeMessages(MSG_BIND_PLAYER);
            handler.sendEmptyMessage(MSG_BIND_PLAYER);
        }
    }

    /**
     * Runs on the worker looper and may block, since zero durations are probed one segment at a
     * time. applyPlayerType sets useSegments before this runs, so only type 1 builds the file.
     */
    private void buildConcatFile() {
        // A list that was already built leaves urls with one entry, so needsConcat blocks a second
        // build.
        if (urls == null || !needsConcat()) {
            return;
        }
        // 检查播放列表中是否已经有一个ffconcat文件
        if (urls.length == 1 && (null != urls[0] && urls[0].endsWith("ffconcat"))) {
            return;
        }
        // The list always goes to the same cache file, which each build overwrites.
        String listPath = AppContext.getContext().getCacheDir().getAbsolutePath() + "/"
                + "video.ffconcat";
        File concatFile = new File(listPath);
        int totalDur = 0;
        // Saved so that a failed write leaves the seek as it was.
        int seekBefore = pendingSeek;
        FileWriter fw = null;
        try {
            fw = new FileWriter(concatFile);
            fw.write("ffconcat version 1.0\r\n");
            for (int idx = 0; idx < urls.length; idx++) {
                // Entries refer to segments by index, not by URL.
                fw.append("file ").append("ijksegment:").append(String.valueOf(idx)).append("\r\n");
                // Unknown durations are probed here, one segment at a time; a probe without info
                // leaves 0.
                if (durations[idx] == 0) {
                    VideoDuration vd = ProbeLogic.probeDuration(urls[idx], headers);
                    durations[idx] = (null == vd.info) ? 0 : (int) (vd.info.seconds * 1000);
                }
                // Durations are written in whole seconds, truncating: 45500 ms becomes "duration
                // 45".
                fw.append("duration ").append(String.valueOf(durations[idx] / 1000))
                        .append("\r\n");
                // With durations {30000, 45000, 20000}, currentIndex 2 and pendingSeek 5000,
                // totalDur ends at 95000 and pendingSeek at 5000+30000+45000=80000.
                totalDur += durations[idx];
                if (idx < currentIndex) {
                    pendingSeek += durations[idx];
                }
            }
            fw.close();
        } catch (IOException e) {
            Log.w(TAG, "Unable to write concat file: " + listPath, e);
            // Probed durations stay in the durations array even though the write failed.
            pendingSeek = seekBefore;
            return;
        } finally {
            FileUtils.closeQuietly(fw);
        }
        // The list file replaces the playlist, so openSource plays it as one source from index 0.
        urls = new String[]{listPath};
        currentUrl = listPath;
        durations = new int[]{totalDur};
        currentIndex = 0;
        // The listener learns the merged list, its total length and the seek that lands inside the
        // original segment.
        if (this.callback instanceof PlaylistListener) {
            ((PlaylistListener) this.callback).setPlaylist(urls, durations, currentIndex,
                    pendingSeek);
        }
    }

    /**
     * Holds the player weakly; once the player has been collected, its messages are dropped.
     */
    private static class WeakPlayerHandler extends Handler {

        private final WeakReference<VideoPlayer> playerRef;

        WeakPlayerHandler(VideoPlayer player, Looper looper) {
            super(looper);
            playerRef = new WeakReference<VideoPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            switch (msg.what) {
                // On this handler the codes mean "open the source" and "build the list, then queue
                // the open".
                case MSG_NOTIFY_VIDEO_SIZE:
                    player.openSource();
                    break;
                case MSG_BIND_PLAYER:
                    player.buildConcatFile();
                    player.scheduleOpen();
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playable; IDLE, PREPARING and
        // ERROR do not.
        return (mediaPlayer != null && playState != MEDIA_STATE_ERROR
                && playState != MEDIA_STATE_IDLE && playState != MEDIA_STATE_PREPARING);
    }

    private void dispatchSizeChange() {
        // Size notices reach the listener only on the main thread. A thread without a looper drops
        // them.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            if (looper == Looper.getMainLooper()) {
                notifyVideoSize();
            } else {
                // A worker thread that calls in also becomes the worker handler's looper.
                bindLooper(looper);
                messageHandler.removeMessages(MSG_NOTIFY_VIDEO_SIZE);
                messageHandler.sendEmptyMessage(MSG_NOTIFY_VIDEO_SIZE);
            }
        }
    }

    private void notifyVideoSize() {
        // Both dimensions must be known, so a 0x720 size is not reported.
        if (videoWidth != 0 && videoHeight != 0) {
            if (renderView != null) {
                if (this.callback != null) {
                    this.callback.onVideoSizeChanged(videoWidth, videoHeight);
                }
                this.renderView.setVideoSampleAspectRatio(sarNum, sarDen);
            }
        }

    }

    /**
     * Null urls are ignored. Missing or too short durations become zeros, to be probed later.
     * Missing or too short start positions become zeros. An out-of-range startIndex falls back to 0.
     */
    public void setDataSource(int type, String[] urls, int[] durations, int startIndex,
                               HashMap<String, String> headers, int[] startPositions, int seek) {
        if (urls != null) {
            this.startPositions = startPositions;
            if (durations == null) {
                this.durations = new int[urls.length];
            } else {
                // A long enough array is kept by reference, not copied. A short one is replaced
                // rather than padded: three URLs with two durations give {0,0,0}.
                this.durations =
                        (durations.length < urls.length) ? new int[urls.length] : durations;
            }
            if (this.startPositions == null || this.startPositions.length < urls.length) {
                this.startPositions = new int[urls.length];
            }
            this.headers = headers;
            // Milliseconds within the starting entry; buildConcatFile later adds the lengths of
            // the earlier entries.
            pendingSeek = seek;
            this.urls = urls;
            this.currentIndex =
                    (startIndex < 0 || startIndex >= this.urls.length) ? 0 : startIndex;
            this.currentUrl = this.urls[this.currentIndex];
            startPosition = this.startPositions[this.currentIndex];
            // The type change releases any current player and starts the build-and-open sequence.
            setPlayerType(type);
        }

    }

    @Override
    public void onCompletion(Player player) {
        // Completion also resets the target, so a later surface change does not restart playback.
        targetState = playState = MEDIA_STATE_PLAYBACK_COMPLETED;
        if (this.callback != null) {
            this.callback.onCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(Player player, int i) {
        // Updates from a player other than the current one are dropped.
        if ((mediaPlayer != null) && (mediaPlayer == player) && (callback != null)) {
            callback.onBuffering(i);
        }
    }

    @Override
    public void onVideoSizeChanged(Player player, int width, int height, int num, int den) {
        // The size and aspect parts are read back from the player, not from the arguments.
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        sarNum = player.getVideoSarNum();
        sarDen = player.getVideoSarDen();
        dispatchSizeChange();
    }

    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    /**
     * The display is detached before reset and release. stop after reset may throw and is ignored.
     * true also clears the target state, as stop does. Audio focus is abandoned only when a
     * player existed.
     */
    public synchronized void releasePlayer(boolean state) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.reset();
            try {
                mediaPlayer.stop();
            } catch (Exception e) {

            }
            mediaPlayer.release();
            mediaPlayer = null;
            playState = MEDIA_STATE_IDLE;
            if (state) {
                targetState = MEDIA_STATE_IDLE;
            }
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    @Override
    public boolean onError(Player player, int whatError, int extra) {
        Log.d(TAG, "Error: " + whatError + "," + extra);
        // Both states become ERROR, so isInPlaybackState stays false until a new open.
        playState = MEDIA_STATE_ERROR;
        targetState = MEDIA_STATE_ERROR;
        if ((callback != null) && (callback.onError(whatError, extra))) {
        }
        // Always reports the error as handled, whatever the listener returns.
        return true;

    }

    public void pause() {
        if (isInPlaybackState()) {
            // Only a playing player is paused; a failed pause leaves playState as it was.
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.pause();
                    playState = MEDIA_STATE_PAUSED;
                } catch (IllegalStateException e) {
                }
            }
        }
        targetState = MEDIA_STATE_PAUSED;
    }

    public void setPlayerType(int type) {
        // On a thread without a looper nothing changes. A worker thread posts the change to the
        // main thread, replacing any change still pending.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            if (looper == Looper.getMainLooper()) {
                applyPlayerType(type);
            } else {
                bindLooper(looper);
                Message message = messageHandler.obtainMessage(MSG_BIND_PLAYER);
                message.arg1 = type;
                messageHandler.removeMessages(MSG_BIND_PLAYER);
                messageHandler.sendMessage(message);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPrepared(Player player) {
        playState = MEDIA_STATE_PREPARED;
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        // The state is now PREPARED, so seekTo really seeks and clears pendingSeek.
        if (pendingSeek != 0) {
            seekTo(pendingSeek);
        }
        dispatchSizeChange();

        // With a known size, the start waits for a matching surface when the render view asks for
        // one; with an unknown size it starts directly.
        if (videoWidth != 0 && videoHeight != 0) {
            if (renderView != null
                    && (!renderView.shouldWaitForResize() || (surfaceWidth == videoWidth && surfaceHeight == videoHeight))
                    && targetState == MEDIA_STATE_PLAYING) {
                start();
            }
        } else if (targetState == MEDIA_STATE_PLAYING) {
            start();
        }

        if (callback != null) {
            callback.onPrepared();
        }
    }

    public synchronized void seekTo(int msec) {
        // Before the player is playable, the seek is stored for onPrepared or onSurfaceChanged,
        // and a later call overwrites an earlier stored one.
        if (isInPlaybackState()) {
            try {
                mediaPlayer.seekTo(msec);
                pendingSeek = 0;
            } catch (IllegalStateException e) {

            }
        } else {
            pendingSeek = msec;
        }
    }

    public int getCurrentPosition() {
        // Reports 0 until the player is playable; the player's value is cast to int.
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }
        // -1 means the duration is not yet known.
        return -1;
    }

    public boolean isPlaying() {
        return (isInPlaybackState() && mediaPlayer.isPlaying());
    }

    /**
     * targetState is set even when not yet playable, so a start before prepare is honoured later.
     * pause works the same way.
     */
    public void start() {
        if (isInPlaybackState()) {
            try {
                mediaPlayer.start();
                playState = MEDIA_STATE_PLAYING;
            } catch (IllegalStateException e) {
            }
        }
        targetState = MEDIA_STATE_PLAYING;
    }

    public void stop() {
        releasePlayer(true);
    }

    @Override
    public boolean onInfo(Player mp, int what, int extra) {
        // Every info event reaches the listener first; its result is ignored.
        if (this.callback != null) {
            this.callback.onInfo(what, extra);
        }
        switch (what) {
            // The rotation is kept so that setRenderView can reapply it to a new view.
            case 10001:
                videoRotation = extra;
                Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                if (renderView != null) {
                    renderView.setVideoRotation(extra);
                }
                break;
            // The remaining codes are only logged.
            case 3:
                Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                break;
            case 700:
                Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            case 701:
                Log.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                break;
            case 702:
                Log.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                break;
            case 703:
                Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                break;
            case 800:
                Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                break;
            case 801:
                Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                break;
            case 802:
                Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                break;
            case 901:
                Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                break;
            case 902:
                Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                break;
            case 10002:
                Log.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                break;
            default:
                break;
        }
        // Always reports the event as handled.
        return true;
    }

    @Override
    public void onSeekComplete(Player mp) {
        if (this.callback != null) {
            this.callback.onSeekComplete();
        }
    }

    public boolean hasPrevious() {
        // After segments are merged, urls holds one entry at index 0, so both this and hasNext
        // return false.
        return urls != null && currentIndex > 0;
    }

    public boolean hasNext() {
        return urls != null && currentIndex < (urls.length - 1);
    }

    @Override
    public String getMessage(int i) {
        // Titles come only from a PlaylistListener; any other listener yields an empty string.
        if (this.callback instanceof PlaylistListener) {
            return ((PlaylistListener) this.callback).getTitle(i);
        }
        return "";
    }

    /**
     * States are compared only for equality. PREPARING is set in openSource, PREPARED in
     * onPrepared, and PLAYING and PAUSED by start and pause.
     */
    private static final int MEDIA_STATE_IDLE = 0;
    private static final int MEDIA_STATE_PREPARING = 1;
    private static final int MEDIA_STATE_PREPARED = 2;
    private static final int MEDIA_STATE_PLAYING = 3;
    private static final int MEDIA_STATE_PAUSED = 4;
    private static final int MEDIA_STATE_PLAYBACK_COMPLETED = 5;
    private static final int MEDIA_STATE_ERROR = -1;

}
