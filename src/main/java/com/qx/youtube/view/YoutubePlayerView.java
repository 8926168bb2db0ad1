/*
 * Wraps the iframe player page in a WebView and drives it from Java. initialize fills the PAGE
 * template and loads it; the page script reports events and, once a second, the time and loaded
 * fraction to the bridge object registered under BRIDGE_NAME. The control methods send JavaScript
 * through callPlayer, which does nothing until the page's player object exists. release clears the
 * listener and bridge before blanking the page.
 */
package com.qx.youtube.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qx.youtube.bridge.PlayerJsBridge;
import com.qx.youtube.listener.YoutubePlayerListener;

import org.json.JSONObject;

/**
 * Plays YouTube videos through the iframe player page in a WebView. The page reports to
 * PlayerJsBridge, which passes the events to the listener given to initialize. Times are in
 * seconds.
 */
public class YoutubePlayerView extends WebView {
	private static final String BRIDGE_NAME = "QxYoutube";

	/**
	 * Format template: %1$s is the video id and %2$s the quality, both inserted as quoted
	 * JavaScript strings, and %% becomes a literal percent sign. Unknown state codes reach the
	 * bridge as their number text, so 3 gives "BUFFERING" and 4 gives "4".
	 */
	private static final String PAGE = "<!DOCTYPE html><html><head>"
			+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>"
			+ "<body style=\"margin:0;background:#000\"><div id=\"player\"></div>"
			+ "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
			+ "var player, bridge = window." + BRIDGE_NAME + ";"
			+ "var states = {'-1':'UNSTARTED','0':'ENDED','1':'PLAYING','2':'PAUSED','3':'BUFFERING','5':'CUED'};"
			+ "window.onerror = function(m) { bridge.logs(String(m)); };"
			+ "function onYouTubeIframeAPIReady() {"
			+ " player = new YT.Player('player', {width: '100%%', height: '100%%', videoId: %1$s,"
			+ "  playerVars: {controls: 0, rel: 0, iv_load_policy: 3, suggestedQuality: %2$s},"
			+ "  events: {"
			+ "   onReady: function(e) { player.setPlaybackQuality(%2$s); bridge.onReady('ready'); },"
			+ "   onStateChange: function(e) { bridge.setDuration(String(player.getDuration()));"
			+ "    bridge.onStateChange(states[String(e.data)] || String(e.data)); },"
			+ "   onPlaybackQualityChange: function(e) { bridge.onPlaybackQualityChange(String(e.data)); },"
			+ "   onPlaybackRateChange: function(e) { bridge.onPlaybackRateChange(String(e.data)); },"
			+ "   onError: function(e) { bridge.onError(String(e.data)); },"
			+ "   onApiChange: function(e) { bridge.onApiChange('api'); }}});"
			+ " setInterval(function() { if (player && player.getCurrentTime) {"
			+ "  bridge.currentSeconds(String(player.getCurrentTime()));"
			+ "  bridge.setBufferingPercent(player.getVideoLoadedFraction()); } }, 1000);"
			+ "}</script></body></html>";

	/**
	 * Created with the view so it can be registered in the constructor, before any page runs.
	 */
	private final PlayerJsBridge bridge = new PlayerJsBridge();
	private YoutubePlayerListener listener;

	public YoutubePlayerView(Context context) {
		this(context, null);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public YoutubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		// Must happen before a page loads, or the script's window.QxYoutube would be undefined.
		addJavascriptInterface(bridge, BRIDGE_NAME);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// release loads about:blank, so that load must not report a new initialization.
				if (listener != null && !"about:blank".equals(url)) {
					listener.onInitialized();
				}
			}
		});
	}

	/**
	 * Loads the player page with the video cued at the given quality. The listener hears
	 * onInitialized when the page is loaded and onReady when the player is built.
	 */
	public void initialize(String videoId, String quality, YoutubePlayerListener listener) {
		this.listener = listener;
		bridge.setListener(listener);
		// With id "abc" and quality "medium", the page receives videoId: "abc" and
		// suggestedQuality: "medium".
		String page = String.format(PAGE, JSONObject.quote(videoId), JSONObject.quote(quality));
		// The YouTube base URL gives the inline page that origin for the iframe API.
		loadDataWithBaseURL("https://www.youtube.com", page, "text/html", "utf-8", null);
	}

	/**
	 * Cues another video; play starts it.
	 */
	public void loadVideo(String videoId, String quality) {
		// The 0 is the start time in seconds; cueing does not start playback.
		callPlayer("cueVideoById(" + JSONObject.quote(videoId) + ", 0, " + JSONObject.quote(quality) + ")");
	}

	/**
	 * Loads another video and plays it from startSeconds.
	 */
	public void loadVideoAt(String videoId, float startSeconds) {
		callPlayer("loadVideoById(" + JSONObject.quote(videoId) + ", " + startSeconds + ")");
	}

	public void play() {
		callPlayer("playVideo()");
	}

	public void pause() {
		callPlayer("pauseVideo()");
	}

	public void stop() {
		callPlayer("stopVideo()");
	}

	public void seekTo(int seconds) {
		// true lets the player seek past what is already buffered.
		callPlayer("seekTo(" + seconds + ", true)");
	}

	/**
	 * Stops playback and unloads the page; the listener hears nothing more.
	 */
	public void release() {
		// stop is queued as JavaScript before about:blank replaces the page.
		stop();
		listener = null;
		bridge.setListener(null);
		loadUrl("about:blank");
	}

	public boolean isPlaying() {
		// Returns state the bridge holds from the page's reports, so it lags the player by up to a
		// report.
		return bridge.isPlaying();
	}

	public int getDuration() {
		// The page sends the duration to the bridge on every state change.
		return bridge.getDuration();
	}

	public int getCurrentPosition() {
		// Refreshed by the page's one-second timer.
		return bridge.getCurrentSeconds();
	}

	private void callPlayer(String call) {
		// Guards on both the player and the method named before the first '(', so "seekTo(5,
		// true)" becomes "javascript:if (window.player && player.seekTo) { player.seekTo(5, true);
		// }". Calls made before the player is built are dropped.
		loadUrl("javascript:if (window.player && player." + call.substring(0, call.indexOf('('))
				+ ") { player." + call + "; }");
	}
}
