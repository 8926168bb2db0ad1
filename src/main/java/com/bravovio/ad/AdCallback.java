package com.bravovio.ad;

/**
 * Result of a one-off ad request, such as a vendor config load or a pre-roll availability check.
 */
public interface AdCallback {

    /** result names what was found: the config key loaded, or the vendor to use. */
    void onSuccess(String result);

    void onFailure();
}
