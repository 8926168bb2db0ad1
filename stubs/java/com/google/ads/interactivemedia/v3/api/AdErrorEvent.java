/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia, an ad service
 * that is not rebuilt): requests no ad from any network; an ads request ends in an ad error ("no
 * fill") through the error listeners the code adds. Only the members the project calls.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
