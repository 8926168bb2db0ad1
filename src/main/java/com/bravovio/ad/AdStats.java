/*
 * Keeps the listeners of intent-started ad screens in a static map under increasing int ids, so a
 * screen that holds only an id can send events back. The notify methods look the id up and drop
 * the event when no listener is registered.
 */
package com.bravovio.ad;

import android.util.SparseArray;

/**
 * Listeners of ad screens started by intent (AdTransitionActivity), kept under the int id the
 * screen gets as "extra_listener_id".
 */
public class AdStats {

    private static final SparseArray<AdListener2> listeners = new SparseArray<>();
    /**
     * Starts at 1 and only grows, so ids are not reused within a process: the first listener gets
     * 1, the second 2, and a removed id stays unused.
     */
    private static int nextId = 1;

    /**
     * Returns the id to pass as "extra_listener_id".
     */
    public static synchronized int addListener(AdListener2 listener) {
        int id = nextId++;
        listeners.put(id, listener);
        return id;
    }

    public static synchronized void removeListener(int id) {
        listeners.remove(id);
    }

    /**
     * The lookup holds the class lock, but the notify methods call the listener only after the
     * lock is released. A listener may therefore add or remove listeners from inside a callback.
     */
    private static synchronized AdListener2 get(int id) {
        return listeners.get(id);
    }

    public static void notifyReceiveAd(int id, int vendor) {
        AdListener2 listener = get(id);
        if (listener != null) {
            listener.onAdReceived(vendor);
        }
    }

    public static void notifyReceiveAdFailed(int id, int vendor, int errorCode) {
        AdListener2 listener = get(id);
        if (listener != null) {
            listener.onAdFailed(vendor, errorCode);
        }
    }

    public static void notifyAdMessage(int id, String message) {
        AdListener2 listener = get(id);
        if (listener != null) {
            listener.onAdMessage(message);
        }
    }

    public static void notifyShowAd(int id, int vendor) {
        AdListener2 listener = get(id);
        if (listener != null) {
            listener.onAdShown(vendor);
        }
    }

    public static void notifyDismissAd(int id, int vendor) {
        AdListener2 listener = get(id);
        if (listener != null) {
            listener.onAdClosed(vendor);
        }
    }

    public static void notifyClickAd(int id, int vendor) {
        AdListener2 listener = get(id);
        if (listener != null) {
            listener.onAdClicked(vendor);
        }
    }
}
