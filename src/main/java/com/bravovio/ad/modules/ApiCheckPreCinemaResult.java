package com.bravovio.ad.modules;

/**
 * Whether a pre-roll is available for a video.
 */
public class ApiCheckPreCinemaResult {

    public boolean available;
    public String adType;
}
