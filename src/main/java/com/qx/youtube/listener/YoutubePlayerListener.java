package com.qx.youtube.listener;

/**
 * Events of the YouTube web player. States and qualities are the iframe player's names in upper
 * case for states ("PLAYING", "CUED", ...) and as given for qualities ("medium", ...).
 */
public interface YoutubePlayerListener {
	/**
	 * The player page has loaded; the player itself reports onReady once it is built.
	 */
	void onInitialized();

	void onReady(String ret);

	void onStateChange(String state);

	void onCurrentSecond(double second);

	void onPlaybackQualityChange(String quality);

	void onPlaybackRateChange(String rate);

	void onError(String error);

	void onApiChange(String api);

	void onLog(String log);
}
