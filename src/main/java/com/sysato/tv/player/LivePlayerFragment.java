/*
 * Plays a live stream in a resizable container by resolving the fragment's action URL through
 * PlaybackSourceResolver, then driving a VideoPlayer from a dedicated looper thread. onAttach
 * starts that thread, and the thread creates playerHandler; until then every message is skipped.
 * Message 1 plays the resolved URL, 2 stops and 3 starts the prepared player. Player callbacks
 * feed back in: onPrepared queues a start, onVideoSizeChanged posts a resize to the main thread,
 * and onInfo shows or hides the loading message through the shared static listener. onPause queues
 * a stop, and onResume queues play again when a URL is known.
 */
package com.sysato.tv.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sysato.tv.activity.LiveActivity;
import com.sysato.tv.helper.playback.PlaybackSourceResolver;
import com.sysato.tvboy.R;
import com.bravovio.player.VideoPlayer;
import com.bravovio.player.render.RenderView;
import com.bravovio.player.render.VideoSurface;
import com.bravovio.util.MessageDispatcher;

public class LivePlayerFragment extends BasePlayerFragment
		implements PlaybackSourceResolver.SourceCallback, VideoPlayer.PlaybackListener {
	private static final String TAG = LivePlayerFragment.class.getSimpleName();

	/**
	 * Single-entry array passed whole to setDataSource; slot 0 stays null until onSourceUrl
	 * receives a non-empty source, which onResume checks before queuing playback again.
	 */
	private String[] urls = new String[1];
	/**
	 * Created on PlayerThread, so it is null until that thread runs and again after onDetach;
	 * every sender checks for null and skips the message meanwhile.
	 */
	private MessageDispatcher playerHandler;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private PlayerThread playerThread = new PlayerThread();
	private VideoPlayer player;
	/**
	 * Last size reported by the player; both start at 0, and applyScaleMode does nothing until
	 * both are non-zero.
	 */
	private int videoWidth;
	private int videoHeight;
	private long startTime;
	/**
	 * Set by onPause so onResume can tell a return from pause, which needs playback queued again,
	 * from the first resume, where onSourceUrl starts playback.
	 */
	private boolean paused;
	/**
	 * Static, so the listener from the most recent newInstance call is shared by every instance of
	 * this fragment.
	 */
	private static LiveActivity.LiveEventListener listener;

	private FrameLayout container;
	private VideoSurface videoView;

	private static final String ARG_ACTION_URL = "action_url";

	public static LivePlayerFragment newInstance(String actionUrl, LiveActivity.LiveEventListener eventListener) {
		LivePlayerFragment fragment = new LivePlayerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ACTION_URL, actionUrl);
		fragment.setArguments(args);
		listener = eventListener;
		return fragment;
	}

	/**
	 * Leaves player null when no context is available.
	 */
	private void createPlayer(RenderView renderView) {
		if (context != null) {
			player = new VideoPlayer(context, renderView);
			player.setCallback(this);
		}
	}

	// Messages handled on the player thread: 1 = play, 2 = release, 3 = resume
	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startPlayback(false);
				break;
			case 2:
				release();
				break;
			case 3:
				resume();
				break;
			}
			return false;
		}
	};

	/**
	 * liveMode picks 1 rather than 0 as the first setDataSource argument; the message callback,
	 * its only caller, passes false.
	 */
	private void startPlayback(boolean liveMode) {
		if (urls == null) {
			return;
		}
		startTime = System.currentTimeMillis();
		int idx = liveMode ? 1 : 0;
		player.setDataSource(idx, urls, null, 0, null, null, 0);
	}

	/**
	 * Posted through mainHandler because it changes layout params; ratio type 0 falls to the
	 * default branch, which fits the video inside the screen.
	 */
	private Runnable resizeRunnable = new Runnable() {
		@Override
		public void run() {
			applyScaleMode(0);
		}
	};

	// 1 = fill the screen, 2 = original video size, 3 = 4:3, otherwise fit keeping the aspect ratio
	private void applyScaleMode(int ratioType) {
		int width = videoWidth;
		int height = videoHeight;
		if (width == 0 || height == 0) {
			return;
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		if (screenWidth <= 0 || screenHeight <= 0) {
			return;
		}
		// The default branch compares aspect ratios by cross-multiplying: a 1280x720 video on a
		// 1920x1200 screen gives 1920*720=1382400 against 1280*1200=1536000, so height becomes
		// 720*1920/1280=1080 and width 1920. Case 3 on a 1920x1080 screen gives 5760 > 4320, so
		// width becomes 1080*4/3=1440 and height 1080. Case 2 keeps the video's own size.
		switch (ratioType) {
		default:
			if (screenWidth * height > width * screenHeight) {
				width = width * screenHeight / height;
				height = screenHeight;
			} else {
				height = height * screenWidth / width;
				width = screenWidth;
			}
			break;
		case 1:
			width = screenWidth;
			height = screenHeight;
			break;
		case 3:
			if (screenWidth * 3 > screenHeight * 4) {
				width = screenHeight * 4 / 3;
				height = screenHeight;
			} else {
				height = screenWidth * 3 / 4;
				width = screenWidth;
			}
			break;
		case 2:
			break;
		}

		setContainerSize(width, height);
	}

	private void setContainerSize(int width, int height) {
		// Centers the container at the computed size; the VideoSurface inside matches its parent,
		// so it takes this size too.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		container.setLayoutParams(layoutParams);
	}

	private void release() {
		if (player != null) {
			player.stop();
		}
		// The handler stays set so that onResume can queue playback again. The looper thread
		// itself keeps running.
	}

	private void resume() {
		if (player != null) {
			player.start();
		}
	}

	public void onPlayerStop() {
		if (playerHandler != null) {
			// Removing any queued stop before sending one leaves at most one stop pending; onPause
			// does the same.
			playerHandler.removeMessages(2);
			playerHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onBuffering(int percent) {

	}

	@Override
	public boolean onError(int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion() {
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		// Only a real size change triggers a resize, and the resize is posted to the main thread
		// rather than run here.
		if (width != videoWidth || height != videoHeight) {
			videoWidth = width;
			videoHeight = height;
			mainHandler.post(resizeRunnable);
		}
	}

	@Override
	public void onPrepared() {
		if (playerHandler != null) {
			// An earlier pending start is dropped first, so preparation leaves exactly one
			// player.start queued on the player thread.
			playerHandler.removeMessages(3);
			playerHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onSeekComplete() {
	}

	public String getActionUrl() {
		return getArguments().getString(ARG_ACTION_URL);
	}

	// 1 = show the buffering message, 2 = hide it
	protected void handleStatus(int status) {
		switch (status) {
		case 1:
			// Showing needs a context for the string resource; hiding does not.
			if (context != null) {
				String message = context.getString(R.string.player_caching_video);
				listener.showLoading(message);
			}
			break;
		case 2:
			listener.hideLoading();
			break;
		}
	}

	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		// 703 is network bandwidth, which MediaPlayer has no public name for. Returning true marks
		// the info as handled.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			handleStatus(1);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
		case 703:
			handleStatus(2);
			break;
		}
		return true;
	}

	@Override
	public void onSourceUrl(String source) {
		// Empty sources are ignored. Clearing every pending message first means a stale stop or
		// start cannot run after the new play request. If the dispatcher does not exist yet, the
		// URL is only stored, and playback then starts only after a later pause and resume.
		if (!TextUtils.isEmpty(source)) {
			urls[0] = source;
			if (playerHandler != null) {
				playerHandler.removeCallbacksAndMessages(null);
				playerHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The activity must implement OnPlayStatusListener; otherwise attaching fails with a
			// message naming it.
			playStatusListener = (OnPlayStatusListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPlayStatusListener");
		}
		// Starting the thread here means playerHandler is set asynchronously, some time after
		// attach returns.
		playerThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a context there is no view and no player.
		if (context == null) {
			return null;
		}

		// The container's size is set later by applyScaleMode through setContainerSize.
		this.container = new FrameLayout(context.getApplicationContext());

		videoView = new VideoSurface(context);
		this.container.addView(videoView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		createPlayer(videoView);

		// putPending registers this fragment and returns an index that is passed with the action
		// URL to resolveSource.
		int index = PlaybackSourceResolver.putPending(this);
		PlaybackSourceResolver.resolveSource(getActionUrl(), index);

		return this.container;
	}

	@Override
	public String getSegmentUrl(int index) {
		return "";
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// quitSafely lets messages already due finish before the loop ends; nulling both fields
		// makes later sends skip.
		if (playerThread != null && playerThread.looper != null) {
			playerThread.looper.quitSafely();
		}
		playerHandler = null;
		playerThread = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		if (playerHandler != null) {
			playerHandler.removeMessages(2);
			playerHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			if (playerHandler != null && urls[0] != null) {
				playerHandler.sendEmptyMessage(1);
			}
		}
	}

	private class PlayerThread extends Thread {
		/**
		 * Written on this thread and read from onDetach on another, hence volatile.
		 */
		private volatile Looper looper;

		@Override
		public void run() {
			Looper.prepare();
			looper = Looper.myLooper();
			// The dispatcher is created only after Looper.prepare on this thread, so senders see
			// null until this line runs.
			playerHandler = new MessageDispatcher(messageCallback);
			Looper.loop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
