/*
 * Declares the playback contract that AndroidMediaPlayer implements: lifecycle calls, data source
 * and display setters, position and size queries, and one single-method listener interface per
 * event. Each callback receives the Player itself, so one listener can serve several players.
 */
package com.bravovio.player;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public interface Player {
    long getCurrentPosition();

    long getDuration();

    int getVideoHeight();

    int getVideoSarDen();

    int getVideoSarNum();

    int getVideoWidth();

    boolean isPlaying();

    void pause();

    void prepareAsync();

    void release();

    void reset();

    void seekTo(long pos);

    void setAudioStreamType(int streamtype);

    /**
     * AndroidMediaPlayer keeps offset and uses it as the end of its probe's byte range.
     */
    void setDataSource(String path, Map<String, String> headers, int offset) throws IOException;

    void setDisplay(SurfaceHolder sh);

    void setOnBufferingUpdateListener(BufferingUpdateListener listener);

    void setOnCompletionListener(CompletionListener listener);

    void setOnControlMessageListener(ControlMessageProvider listener);

    void setOnErrorListener(ErrorListener listener);

    void setOnInfoListener(InfoListener listener);

    void setOnPreparedListener(PreparedListener listener);

    void setOnSeekCompleteListener(SeekCompleteListener listener);

    void setOnVideoSizeChangedListener(VideoSizeListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    void start();

    void stop();

    interface BufferingUpdateListener {
        void onBufferingUpdate(Player mp, int percent);
    }

    interface CompletionListener {
        void onCompletion(Player mp);
    }

    interface ControlMessageProvider {
        /**
         * Maps an integer key to a string; AndroidMediaPlayer ignores any provider set.
         */
        String getMessage(int key);
    }

    interface ErrorListener {
        boolean onError(Player mp, int what, int extra);
    }

    interface InfoListener {
        boolean onInfo(Player mp, int what, int extra);
    }

    interface PlayerCallback {
        void onEvent(Player mp, PlayerMessage msg);
    }

    interface PreparedListener {
        void onPrepared(Player mp);
    }

    interface SeekCompleteListener {
        void onSeekComplete(Player mp);
    }

    interface VideoSizeListener {
        /**
         * AndroidMediaPlayer always sends 1 and 1 for sarNum and sarDen.
         */
        void onVideoSizeChanged(Player mp, int width, int height, int sarNum, int sarDen);
    }
}
