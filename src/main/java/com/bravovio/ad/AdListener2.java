package com.bravovio.ad;

/**
 * Events of one ad, from a vendor loader to the ad view and from the ad view to its owner. vendor
 * is the index in AdManager's vendor names. Every event has an empty default, so a listener
 * implements only the ones it needs.
 */
public interface AdListener2 {

    /** An ad arrived and can be shown. */
    default void onAdReceived(int vendor) {
    }

    /** No ad: a vendor error code, 0 for a timeout or an empty answer, -1 when no vendor was available. */
    default void onAdFailed(int vendor, int errorCode) {
    }

    default void onAdMessage(String message) {
    }

    default void onAdShown(int vendor) {
    }

    /** The ad ended: skipped, closed, completed or timed out. */
    default void onAdClosed(int vendor) {
    }

    default void onAdClicked(int vendor) {
    }

    default void onAdLeftApplication(int vendor) {
    }

    /** A click asks the app to open this link itself (links without the "out" prefix). */
    default void onOpenUrl(String url) {
    }
}
