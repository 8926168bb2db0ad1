/*
 * Receives player events from page JavaScript through @JavascriptInterface methods. It keeps the
 * playing flag, current second, duration and buffering percent for the getters to poll, and passes
 * events on to an optional listener. Android calls these methods on a WebView background thread,
 * not the main thread, so the listener runs there too.
 */
package com.qx.youtube.bridge;

import android.webkit.JavascriptInterface;

import com.qx.youtube.YoutubeLogger;
import com.qx.youtube.listener.YoutubePlayerListener;

public class PlayerJsBridge {
	private boolean playing = false;
	private int currentSecond = 0;
	private int duration = 0;
	private int bufferingPercent;
	private YoutubePlayerListener listener;
	
	public void setListener(YoutubePlayerListener listener) {
		this.listener = listener;
	}
	
	public boolean isPlaying() {
		return this.playing;
	}
	
	public int getCurrentSeconds() {
		return this.currentSecond;
	}
	
	public int getDuration() {
		return this.duration;
	}
	
	@JavascriptInterface
	public void currentSeconds(String seconds) {
		// The value is parsed as a double and truncated, so "12.7" becomes 12. A non-numeric
		// string makes parseDouble throw NumberFormatException.
		currentSecond = (int)Double.parseDouble(seconds);
		
		if(listener != null) {
			listener.onCurrentSecond(currentSecond);
		}
	}
	
	public int getBufferingPercent() {
		return this.bufferingPercent;
	}

	@JavascriptInterface
	public void logs(String logMsg) {
		YoutubeLogger.debug("logs(" + logMsg + ")");
		if(listener != null) {
			listener.onLog(logMsg);
		}
	}

	@JavascriptInterface
	public void onApiChange(String state) {
		YoutubeLogger.debug("onApiChange(" + state + ")");
		if(listener != null) {
			listener.onApiChange(state);
		}
	}

	@JavascriptInterface
	public void onError(String error) {
		YoutubeLogger.error("onError(" + error + ")");
		if(listener != null) {
			listener.onError(error);
		}
	}

	@JavascriptInterface
	public void onPlaybackQualityChange(String playbackQuality) {
		YoutubeLogger.debug("onPlaybackQualityChange(" + playbackQuality + ")");
		if(listener != null) {
			listener.onPlaybackQualityChange(playbackQuality);
		}
	}

	@JavascriptInterface
	public void onPlaybackRateChange(String playbackRate) {
		YoutubeLogger.debug("onPlaybackRateChange(" + playbackRate + ")");
		if(listener != null) {
			listener.onPlaybackRateChange(playbackRate);
		}
	}

	@JavascriptInterface
	public void onReady(String ret) {
		YoutubeLogger.debug("onReady(" + ret + ")");
		if(listener != null) {
			listener.onReady(ret);
		}
	}
	
	@JavascriptInterface
	public void onStateChange(String newState) {
		YoutubeLogger.debug("onStateChange(" + newState + ")");
		// Only "PLAYING", in any letter case, sets the flag. Every other string clears it, unknown
		// ones included.
		this.playing = "PLAYING".equalsIgnoreCase(newState) ? true : false;
		
		if(listener != null) {
			// Known states are matched in any case and passed on in upper case. An unknown state
			// updates playing but never reaches the listener.
			if("UNSTARTED".equalsIgnoreCase(newState)) {
				listener.onStateChange("UNSTARTED");
			} else if("ENDED".equalsIgnoreCase(newState)) {
				listener.onStateChange("ENDED");
			} else if("PLAYING".equalsIgnoreCase(newState)) {
				listener.onStateChange("PLAYING");
			} else if("PAUSED".equalsIgnoreCase(newState)) {
				listener.onStateChange("PAUSED");
			} else if("BUFFERING".equalsIgnoreCase(newState)) {
				listener.onStateChange("BUFFERING");
			} else if("CUED".equalsIgnoreCase(newState)) {
				listener.onStateChange("CUED");
			}
		}
	}

	@JavascriptInterface
	public void setBufferingPercent(float bufferingPercent) {
		// Expects a fraction from 0 to 1 and truncates it, so 0.456 gives 45. No listener is told.
		this.bufferingPercent = (int)(bufferingPercent * 100);
	}

	@JavascriptInterface
	public void setDuration(String duration) {
		// Parsed and truncated the same way as currentSeconds, and no listener is told.
		this.duration = (int)Double.parseDouble(duration);
	}
}
