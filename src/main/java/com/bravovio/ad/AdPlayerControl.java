package com.bravovio.ad;

/**
 * The player of an in-player ad, as the hosting player screen drives it.
 */
public interface AdPlayerControl {

    void stop();

    void seekTo(long position);
}
