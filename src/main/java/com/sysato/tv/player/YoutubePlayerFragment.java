/*
 * Shows an embedded video view for an action URL that parses to a YoutubeLink. onCreateView builds
 * the view and loadVideo initializes it with the video id, the stored quality and the shared
 * listener, then reports a status message to the activity. When the player is ready it hides the
 * loading indicator through the static callback and plays; on error it reloads from the start
 * after a second. onPause pauses and stops, and onDestroyView drops pending reloads.
 */
package com.sysato.tv.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.tv.activity.LiveActivity;
import com.sysato.tv.link.ActionItem;
import com.sysato.tv.link.LinkParser;
import com.sysato.tv.link.YoutubeLink;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tvboy.R;
import com.qx.youtube.listener.YoutubePlayerListener;
import com.qx.youtube.view.YoutubePlayerView;

public class YoutubePlayerFragment extends BasePlayerFragment {
	/**
	 * Static, so it holds the listener from the most recent newInstance call for every instance.
	 */
	private static LiveActivity.LiveEventListener callback;

	private static final String ARG_ACTION_URL = "action_url";

	private YoutubePlayerView youtubeView;
	private String videoId;
	private Handler handler = new Handler();
	private YoutubePlayerListener listener = new YoutubePlayerListener() {
		@Override
		public void onError(String error) {
			// retry loading the video from the start after a second
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					youtubeView.loadVideoAt(videoId, 0.0F);
				}
			}, 1000);
		}

		@Override
		public void onStateChange(String state) {

		}

		@Override
		public void onCurrentSecond(double second) {

		}

		@Override
		public void onPlaybackQualityChange(String quality) {

		}

		@Override
		public void onPlaybackRateChange(String rate) {

		}

		@Override
		public void onApiChange(String api) {

		}

		@Override
		public void onInitialized() {

		}

		@Override
		public void onLog(String log) {

		}

		@Override
		public void onReady(String s) {
			// Ready hides the activity's loading indicator and starts playback at once.
			callback.hideLoading();
			youtubeView.play();
		}
	};

	public static YoutubePlayerFragment newInstance(String actionUrl, LiveActivity.LiveEventListener listener) {
		YoutubePlayerFragment fragment = new YoutubePlayerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ACTION_URL, actionUrl);
		fragment.setArguments(args);
		callback = listener;
		return fragment;
	}

	private void loadVideo() {
		String url = getActionUrl();
		ActionItem item = LinkParser.parseString(url);
		// A URL that does not parse to a YoutubeLink loads nothing and sends no status message.
		if (item != null && item instanceof YoutubeLink) {
			YoutubeLink link = (YoutubeLink) item;
			videoId = link.videoId;

			Log.e("youtube", "doPlay: " + videoId);
			// When no quality has been stored, AppPrefs returns the medium quality name.
			String quality = AppPrefs.getYoutubeQuality(getContext());
			youtubeView.initialize(videoId, quality, listener);
			playStatusListener.onStatusMessage(getResources().getString(R.string.live_youtube_tv_load_success));
		}
	}

	public String getActionUrl() {
		return getArguments().getString(ARG_ACTION_URL);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			playStatusListener = (OnPlayStatusListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPlayStatusListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		youtubeView = new YoutubePlayerView(getContext());
		youtubeView.setBackgroundColor(Color.BLACK);
		youtubeView.setFocusable(false);

		loadVideo();

		return youtubeView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// The view is null if onCreateView has not run.
		if (youtubeView != null) {
			youtubeView.pause();
			youtubeView.stop();
		}
	}

	@Override
	public void onDestroyView() {
		// Drops pending reloads so none calls loadVideoAt after the view is torn down.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
}
