package com.bravovio.ad;

import android.view.View;

/**
 * One loaded (or loading) ad as an ad view holds it.
 */
public abstract class AdLoader {

    /**
     * When set, a click on the hosting ad view is passed to this view.
     */
    public View clickView;

    /**
     * The view to add to the ad view, or null when the ad draws itself (interstitials).
     */
    public View getView() {
        return null;
    }

    public void show() {
    }

    /**
     * Ends the ad, for example when its time is up.
     */
    public void finish() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
