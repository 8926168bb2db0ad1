package com.bravovio.ad;

import android.os.Bundle;
import android.view.View;

/**
 * Base of the vendor loaders. The vendor reports through eventListener (adDisplay is the same
 * listener); destroy clears it, so callbacks that arrive later are dropped.
 */
public abstract class AdLoader3 extends AdLoader {

    protected AdListener2 eventListener;
    protected AdListener2 adDisplay;
    /** Index of the vendor in AdManager's vendor names, passed with every event. */
    protected int vendor;
    protected int adSlot;
    protected View rootView;
    protected Object adObject;

    public AdLoader3(int vendor, AdListener2 listener) {
        this.vendor = vendor;
        this.adSlot = vendor;
        this.eventListener = listener;
        this.adDisplay = listener;
    }

    /**
     * rootView, or else adObject when the vendor keeps its view there.
     */
    @Override
    public View getView() {
        if (rootView != null) {
            return rootView;
        }
        return adObject instanceof View ? (View) adObject : null;
    }

    /**
     * Reports the ad closed once and stops further events.
     */
    @Override
    public void finish() {
        AdListener2 listener = eventListener;
        destroy();
        if (listener != null) {
            listener.onAdClosed(vendor);
        }
    }

    @Override
    public void destroy() {
        eventListener = null;
        adDisplay = null;
    }

    public void start() {
    }

    public void stop() {
    }

    protected int getIntExtra(Bundle extras, String key, int defaultValue) {
        return extras != null ? extras.getInt(key, defaultValue) : defaultValue;
    }

    protected boolean getBooleanExtra(Bundle extras, String key, boolean defaultValue) {
        return extras != null ? extras.getBoolean(key, defaultValue) : defaultValue;
    }

    protected String getStringExtra(Bundle extras, String key) {
        return extras != null ? extras.getString(key) : null;
    }
}
