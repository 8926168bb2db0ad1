/*
 * Turns a SurfaceView's holder events into RenderSurfaceCallback calls, so a player can be bound
 * once its surface exists. The view registers itself on its own holder and records whether the
 * surface is live, with its last format and size. It forwards each create, change and destroy
 * event to the added callbacks. A callback added while the surface is live gets a replayed create
 * and change.
 */
package com.bravovio.player.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bravovio.player.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * RenderView on a SurfaceView. A SurfaceView can neither turn nor stretch its content, so rotation
 * and sample aspect ratio change nothing here; the layout around it sizes the view to the video.
 */
public class VideoSurface extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private final List<RenderSurfaceCallback> callbacks = new ArrayList<>();
    /**
     * The one handle passed to every callback. Binding ignores a null player and otherwise gives
     * the player this view's holder to draw into.
     */
    private final RenderSurface renderSurface = new RenderSurface() {
        @Override
        public RenderView getRenderView() {
            return VideoSurface.this;
        }

        @Override
        public void bindToMediaPlayer(Player player) {
            if (player != null) {
                player.setDisplay(getHolder());
            }
        }
    };
    /**
     * Set on create and cleared on destroy. While it is true, the format and size fields hold what
     * addRenderCallback replays.
     */
    private boolean surfaceReady;
    private int surfaceFormat;
    private int surfaceWidth;
    private int surfaceHeight;

    public VideoSurface(Context context) {
        this(context, null);
    }

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A callback added while the surface exists hears about it at once.
     */
    @Override
    public void addRenderCallback(RenderSurfaceCallback callback) {
        callbacks.add(callback);
        if (surfaceReady) {
            callback.onSurfaceCreated(renderSurface, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(renderSurface, surfaceFormat, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void setVideoRotation(int degrees) {
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The real size only arrives with the next surfaceChanged, so a callback added in between
        // is replayed with width and height 0.
        surfaceWidth = 0;
        surfaceHeight = 0;
        // Iterates over a copy so a callback can add another callback during dispatch without a
        // ConcurrentModificationException. The newcomer gets the replay in addRenderCallback
        // instead.
        for (RenderSurfaceCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(renderSurface, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceFormat = format;
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderSurfaceCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(renderSurface, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        for (RenderSurfaceCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(renderSurface);
        }
    }
}
