/*
 * Adapts the platform MediaPlayer to the app's player interface by forwarding each call to one
 * MediaPlayer created in the constructor, turning most state errors into neutral values that are
 * either reported or ignored. A single PlayerListener receives every platform callback and
 * forwards it to the base class's notify methods. prepareAsync also queues a UrlOpenTask on the
 * "player" task queue, which probes the current URL over HTTP with OkHttp. That probe is cancelled
 * once the player is prepared, prepared again or released, and if it fails first it raises an
 * error through the same listener. url, headers and startOffset are shared between the setters and
 * that background probe.
 */
package com.bravovio.player;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.bravovio.player.ErrorReporter;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidMediaPlayer extends AbstractPlayer {
    /**
     * Held together with the instance monitor in setDisplay, while release sets released under the
     * instance monitor, so the released check and the release itself do not interleave.
     */
    private final Object lock = new Object();
    /**
     * Set by release and never cleared, after which setDisplay returns without touching the
     * platform player.
     */
    private boolean released = false;

    private final PlayerListener listener;
    private final MediaPlayer mediaPlayer;
    /**
     * Only set by setDataSource(PlayerDataSource). releaseDataSource closes and clears it before a
     * replacement, on reset and on release.
     */
    private MediaDataSource dataSource;
    /**
     * The current URL probe. A fresh instance is made on each prepareAsync because a QueuedTask's
     * cancelled flag is never cleared.
     */
    private UrlOpenTask urlTask;
    /**
     * url, headers and startOffset are read by UrlOpenTask on a task-queue worker thread to build
     * the probe request.
     */
    private String url;
    public Map<String, String> headers;
    public int startOffset;

    /**
     * Creates the platform player with the music stream type and registers the one listener for
     * all seven platform callbacks.
     */
    public AndroidMediaPlayer() {
        synchronized (lock) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        listener = new PlayerListener(this);
        attachListeners();
    }

    /**
     * An IOException on close is only printed. The field is cleared either way, so the same source
     * is not closed twice.
     */
    private void releaseDataSource() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataSource = null;
        }
    }

    /**
     * The same PlayerListener instance serves all seven callbacks. release and reset call this
     * again after resetListeners.
     */
    private void attachListeners() {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
        mediaPlayer.setOnVideoSizeChangedListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnInfoListener(listener);
    }

    /**
     * Records the source for the probe and resets startOffset to 0, so a caller that needs an
     * offset must set it after this call, as setDataSource(String, Map, int) does.
     */
    public void applyDataSource(String source, Map<String, String> headerMap) {
        url = source;
        headers = headerMap;
        startOffset = 0;

        if (mediaPlayer == null) {
            return;
        }

        // Use the header-aware overload when the platform has it, else fall back to the plain one.
        try {
            // The two-argument overload is looked up at runtime. If it is absent, the header map
            // is dropped and only the URL reaches the platform player.
            final Method setDataSource = mediaPlayer.getClass().getMethod("setDataSource", String.class, Map.class);
            setDataSource.invoke(mediaPlayer, source, headerMap);
        } catch (NoSuchMethodException e) {
            try {
                mediaPlayer.setDataSource(source);
            } catch (IOException ex) {
                throw AndroidMediaPlayer.<RuntimeException>sneakyThrow(ex);
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            // Checked failures are rethrown without being declared. For a failure inside the
            // reflected call, the underlying cause reaches the caller, not the
            // InvocationTargetException wrapper.
            throw AndroidMediaPlayer.<RuntimeException>sneakyThrow(
                    e instanceof InvocationTargetException ? ((InvocationTargetException) e).getCause() : e);
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
            return 0;
        }
    }

    @Override
    public int getVideoHeight() {
        try {
            return mediaPlayer.getVideoHeight();
        } catch (IllegalStateException e) {
        }
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoWidth() {
        try {
            return mediaPlayer.getVideoWidth();
        } catch (IllegalStateException e) {
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
        }
        return false;
    }

    @Override
    public synchronized void pause() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
        if (urlTask != null) {
            TaskManager.cancel("player", urlTask);
        }
        urlTask = new UrlOpenTask();
        TaskManager.submit("player", urlTask);
    }

    @Override
    public synchronized void release() {
        released = true;
        mediaPlayer.release();

        if (urlTask != null) {
            TaskManager.cancel("player", urlTask);
        }

        releaseDataSource();
        resetListeners();
        attachListeners();
    }

    @Override
    public void reset() {
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
        }

        releaseDataSource();
        resetListeners();
        attachListeners();
    }

    @Override
    public void seekTo(long msec) {
        try {
            mediaPlayer.seekTo((int) msec);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mediaPlayer.setAudioStreamType(streamtype);
    }

    /**
     * MediaDataSource needs API level 23. The previous wrapper is closed before the new one is
     * installed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void setDataSource(PlayerDataSource dataSource) {
        releaseDataSource();
        this.dataSource = new CallbackDataSource(dataSource);
        mediaPlayer.setDataSource(this.dataSource);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers, int offset) {
        url = path;
        this.headers = headers;
        applyDataSource(url, headers);
        startOffset = offset;
    }

    @Override
    public synchronized void setDisplay(SurfaceHolder sh) {
        synchronized (lock) {
            if (released) {
                return;
            }
            try {
                mediaPlayer.setDisplay(sh);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public void setOnControlMessageListener(Player.ControlMessageProvider listener) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public synchronized void start() {
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public synchronized void stop() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the Throwable leaves unchanged. The RuntimeException return
        // type only lets callers write throw sneakyThrow(...); nothing is ever returned.
        throw (T) thrown;
    }

    // Probes the stream URL and reports an error when it cannot be reached.
    private class UrlOpenTask extends QueuedTask {
        /**
         * Built on the first run and reused, with 3 s to connect and 2 s each to read and write.
         */
        private OkHttpClient client;

        @Override
        protected void onStart() {
            if (client == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(3, TimeUnit.SECONDS);
                builder.readTimeout(2, TimeUnit.SECONDS);
                builder.writeTimeout(2, TimeUnit.SECONDS);
                client = builder.build();
            }

            // A missing URL is reported as an error rather than skipped.
            if (TextUtils.isEmpty(url)) {
                onFailure();
                return;
            }

            // A URL not beginning with http, which covers https, is not probed, and the task ends
            // without error.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return;
            }

            Request.Builder requestBuilder;
            try {
                // OkHttp rejects a malformed URL here with IllegalArgumentException, which counts
                // as a failed probe.
                requestBuilder = new Request.Builder()
                        .url(url)
                        .cacheControl(CacheControl.FORCE_NETWORK);
            } catch (IllegalArgumentException e) {
                onFailure();
                return;
            }

            // Caller headers replace the default set entirely; the defaults are only used when no
            // map was given.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            } else {
                requestBuilder.addHeader("Connection", "keep-alive");
                requestBuilder.addHeader("User-Agent", "stagefright/1.2 (Linux;Android 4.4.2)");
                requestBuilder.addHeader("Accept", "*/*");
            }

            // Identity encoding is always added, plus a Range header for a positive offset; for
            // startOffset 1024 the header is "bytes= 0-1024".
            requestBuilder.addHeader("Accept-Encoding", "identity");
            if (startOffset > 0) {
                requestBuilder.addHeader("Range", "bytes= 0-" + startOffset);
            }

            Request request = requestBuilder.build();
            // Only the status is checked, and the body is closed unread. A status outside 200-299,
            // or any IOException including a timeout, counts as a failure.
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    onFailure();
                }
                response.close();
            } catch (IOException e) {
                onFailure();
            }
        }

        @Override
        protected void onFailure() {
            super.onFailure();
            if (!isCancelled()) {
                listener.onError(mediaPlayer, -1000, -1);
            }
        }
    }

    /**
     * Each callback first checks the weak reference and does nothing once it is cleared, returning
     * false from onError and onInfo. Otherwise the event goes to the base class's notify methods.
     */
    private class PlayerListener implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener {
        public final WeakReference<AndroidMediaPlayer> playerRef;

        public PlayerListener(AndroidMediaPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            AndroidMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            notifyOnBufferingUpdate(percent);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            AndroidMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            notifyOnCompletion();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayer player = playerRef.get();
            if (player == null) {
                return false;
            }

            return notifyOnError(what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayer player = playerRef.get();
            if (player == null) {
                return false;
            }

            return notifyOnInfo(what, extra);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            AndroidMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            // Preparation has finished, so the pending URL probe is cancelled before listeners are
            // told.
            if (urlTask != null) {
                TaskManager.cancel("player", urlTask);
            }
            notifyOnPrepared();
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            AndroidMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            notifyOnSeekComplete();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            AndroidMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            // The trailing 1, 1 match getVideoSarNum and getVideoSarDen.
            notifyOnVideoSizeChanged(width, height, 1, 1);
        }
    }

    /**
     * Adapts a PlayerDataSource to the platform MediaDataSource by forwarding close, getSize and
     * readAt unchanged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static class CallbackDataSource extends MediaDataSource {
        private final PlayerDataSource source;

        public CallbackDataSource(PlayerDataSource source) {
            this.source = source;
        }

        @Override
        public void close() {
            source.close();
        }

        @Override
        public long getSize() {
            return source.getSize();
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) {
            return source.readAt(position, buffer, offset, size);
        }
    }
}
