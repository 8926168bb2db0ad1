package com.bravovio.player.render;

import android.view.View;

import com.bravovio.player.Player;

/**
 * A view that shows a player's video. Its surface comes and goes with the view, and each change
 * is reported to the callbacks added here.
 */
public interface RenderView {
    View getView();

    void addRenderCallback(RenderSurfaceCallback callback);

    void setVideoRotation(int degrees);

    /**
     * True when playback should wait until the surface has been resized to the video size.
     */
    boolean shouldWaitForResize();

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    interface RenderSurface {
        RenderView getRenderView();

        void bindToMediaPlayer(Player player);
    }

    interface RenderSurfaceCallback {
        void onSurfaceCreated(RenderSurface surface, int width, int height);

        void onSurfaceChanged(RenderSurface surface, int format, int width, int height);

        void onSurfaceDestroyed(RenderSurface surface);
    }
}
