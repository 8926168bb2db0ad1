package com.qx.youtube.model;

/**
 * Playback qualities offered to the user, by the iframe player's names, lowest first.
 */
public enum VideoQuality {
	tiny, medium, large
}
