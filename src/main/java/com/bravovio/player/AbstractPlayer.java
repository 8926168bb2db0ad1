/*
 * Base player that keeps one listener slot per event kind, each set through the Player setters and
 * replaced by the next call. A subclass's notify calls forward to the listener with this player as
 * the source, and do nothing when the slot is empty. The error and info hooks return the
 * listener's answer, or false when no listener is set. resetListeners empties every slot at once.
 */
package com.bravovio.player;

/**
 * Holds the listeners of a Player and hands each event to the one that is set. Back-ends call the
 * notify methods from their own engine callbacks.
 */
public abstract class AbstractPlayer implements Player {
    /**
     * Only the most recently set listener of each kind is kept; setting null clears that slot.
     */
    private BufferingUpdateListener bufferingUpdateListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private InfoListener infoListener;
    private PreparedListener preparedListener;
    private SeekCompleteListener seekCompleteListener;
    private VideoSizeListener videoSizeListener;

    /**
     * Plays media read through dataSource instead of a url.
     */
    public abstract void setDataSource(PlayerDataSource dataSource);

    @Override
    public void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    /**
     * Drops every listener, so a reset or released player reports nothing more.
     */
    public void resetListeners() {
        // Clears all seven slots, after which every notify call is a no-op and error and info
        // return false.
        bufferingUpdateListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        seekCompleteListener = null;
        videoSizeListener = null;
    }

    /**
     * The percent is forwarded unchanged.
     */
    protected final void notifyOnBufferingUpdate(int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifyOnCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /**
     * Returns false when no listener handled the error.
     */
    protected final boolean notifyOnError(int what, int extra) {
        // Short-circuits: with no listener, false is returned and nothing is called.
        return errorListener != null && errorListener.onError(this, what, extra);
    }

    protected final boolean notifyOnInfo(int what, int extra) {
        // Same rule as errors: false when no info listener is set.
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }

    protected final void notifyOnPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    protected final void notifyOnSeekComplete() {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    /**
     * All four values are forwarded exactly as the back-end gives them.
     */
    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }
}
