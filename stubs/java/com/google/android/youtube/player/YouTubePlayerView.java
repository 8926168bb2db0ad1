// Stand-in for the YouTube Android Player API (see YouTubeBaseActivity), as on a device that has the
// YouTube app: initialize hands the listener a plain player (Player below), which draws no video and
// reaches no network.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    /**
     * Keeps what it is told (the cued id, playing or paused, the style, the position in the video) and tells
     * the listeners in order on the main thread, each read when its event is delivered, as the code sets them
     * after its first cue. No video stands behind an id, so each lasts LENGTH_MILLIS of the clock, then ends.
     */
    private static final class Player implements YouTubePlayer {
        private static final long LENGTH_MILLIS = 60000;
        private final Handler events = new Handler(Looper.getMainLooper());
        private PlaybackEventListener playbackListener;
        private PlayerStateChangeListener stateListener;
        private String videoId;
        private boolean playing;
        private boolean started;
        private boolean showFullscreenButton = true;
        private PlayerStyle style = PlayerStyle.DEFAULT;
        private long position;
        private long playingSince;
        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                playing = false;
                position = LENGTH_MILLIS;
                if (stateListener != null) stateListener.onVideoEnded();
            }
        };

        @Override
        public void setShowFullscreenButton(boolean show) {
            showFullscreenButton = show;
        }

        @Override
        public void cueVideo(final String id) {
            events.removeCallbacksAndMessages(null);
            videoId = id;
            playing = false;
            started = false;
            position = 0;
            events.post(() -> {
                if (stateListener != null) stateListener.onLoading();
            });
            events.post(() -> {
                if (stateListener != null) stateListener.onLoaded(id);
            });
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void play() {
            if (videoId == null || playing || position >= LENGTH_MILLIS) {
                return;
            }
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            final boolean first = !started;
            started = true;
            events.post(() -> {
                if (playbackListener != null) playbackListener.onPlaying();
                if (first && stateListener != null) stateListener.onVideoStarted();
            });
            events.postDelayed(end, LENGTH_MILLIS - position);
        }

        @Override
        public void pause() {
            if (!playing) {
                return;
            }
            stop();
            events.post(() -> {
                if (playbackListener != null) playbackListener.onPaused();
            });
        }

        @Override
        public void release() {
            stop();
            events.removeCallbacksAndMessages(null);
        }

        private void stop() {
            if (playing) {
                position += SystemClock.uptimeMillis() - playingSince;
            }
            playing = false;
            events.removeCallbacks(end);
        }
    }
}
