/*
 * Plays a video from a URL inside a full-size VideoView, with a loading spinner centred at a
 * quarter of the view's size. load records the URL, its type and whether to autoplay, then posts
 * loadTask on a main-looper handler. Direct URLs go straight to urlLoader. Remote ones are parsed
 * by LinkParser and, if they are TvLiveLink actions, resolved through PlaybackSourceResolver with
 * urlLoader registered under a token. A non-empty resolved URL is handed to the VideoView through
 * handler messages, and the prepared listener then starts or pauses according to playWhenReady.
 * Error, info and polling messages decide when the spinner shows.
 */
package com.sysato.tv.view.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.sysato.tv.helper.playback.PlaybackSourceResolver;
import com.sysato.tv.link.ActionItem;
import com.sysato.tv.link.LinkParser;
import com.sysato.tv.link.TvLiveLink;
import com.sysato.tvboy.R;

public class VideoPlayerView extends ViewGroup {
	private Context context;
	private VideoView videoView;
	private ProgressBar progressBar;

	/**
	 * Set true by the prepared listener and not cleared anywhere in this class, so after the first
	 * prepare startPlayback calls start directly.
	 */
	private boolean prepared;
	private Rect videoRect;
	private Rect progressRect;

	private int measuredWidth;
	private int measuredHeight;
	private int videoWidth;
	private int videoHeight;
	private int progressWidth;
	private int progressHeight;

	private final int MSG_LOAD_URL = 100;
	private final int MSG_LOAD_FAILED = 101;
	private final int MSG_ERROR = 102;
	private final int MSG_SHOW_PROGRESS = 103;
	private final int MSG_SET_URL = 104;
	private final int MSG_RESET = 105;

	private final int TYPE_NONE = 0;
	private final int TYPE_DIRECT = 1;
	/**
	 * Only TYPE_DIRECT and TYPE_REMOTE lead to a load in loadTask; TYPE_NONE or any other value
	 * does nothing.
	 */
	private final int TYPE_REMOTE = 3;

	private int urlType;
	private String url;
	/**
	 * Holds the resolved URL between setVideoUrl and MSG_SET_URL. If two URLs arrive before the
	 * message is handled, both messages read the later one.
	 */
	private String pendingUrl;
	private boolean playWhenReady;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_URL:
				ActionItem action = LinkParser.parseString(url);
				// Strings that do not parse to a TvLiveLink are reported as null, which urlLoader
				// ignores because of its empty check.
				if (action == null || !(action instanceof TvLiveLink)) {
					urlLoader.onSourceUrl(null);
				} else {
					// The pending token ties the asynchronous resolution result back to this
					// view's urlLoader.
					int token = PlaybackSourceResolver.putPending(urlLoader);
					PlaybackSourceResolver.resolveSource(url, token);
				}
				break;
			case MSG_SET_URL:
				if (!TextUtils.isEmpty(pendingUrl)) {
					videoView.setVideoURI(Uri.parse(pendingUrl));
					videoView.requestFocus();
				}
				break;
			case MSG_ERROR:
				this.removeMessages(MSG_SHOW_PROGRESS);
				progressBar.setVisibility(View.GONE);
				break;
			case MSG_SHOW_PROGRESS:
				// While the video is not playing, the spinner is shown and this message re-posts
				// itself every 500 ms. It stops once playback starts, or when MSG_ERROR or
				// pausePlayback removes it.
				if (videoView != null && !videoView.isPlaying()) {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					this.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 500);
				} else {
					progressBar.setVisibility(View.GONE);
					this.removeMessages(MSG_SHOW_PROGRESS);
				}
				break;
			}
		}
	};

	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			if (!TextUtils.isEmpty(url)) {
				switch (urlType) {
				case TYPE_DIRECT:
					urlLoader.onSourceUrl(url);
					break;
				case TYPE_REMOTE:
					handler.sendEmptyMessage(MSG_LOAD_URL);
					break;
				}
			}
		}
	};

	private PlaybackSourceResolver.SourceCallback urlLoader = new PlaybackSourceResolver.SourceCallback() {
		@Override
		public void onSourceUrl(String sourceUrl) {
			if (!TextUtils.isEmpty(sourceUrl)) {
				setVideoUrl(sourceUrl);
			}
		}
	};

	public VideoPlayerView(Context context) {
		super(context);
		this.context = context;
		initViews();
		initRects();
	}

	private void initRects() {
		videoRect = new Rect();
		progressRect = new Rect();
	}

	private void initViews() {
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.progressbar_loading));
		videoView = new VideoView(context);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnErrorListener(errorListener);
		// VideoView.setOnInfoListener exists only from API 17, so older devices get no
		// buffering-driven spinner updates.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(infoListener);
		}
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		addView(videoView);
		addView(progressBar);
	}

	private void setVideoUrl(String pendingUrl) {
		// Polling starts before the URI is set, so the spinner appears during preparation and
		// hides itself once playback begins.
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		this.pendingUrl = pendingUrl;
		handler.sendEmptyMessage(MSG_SET_URL);
	}

	protected void measureExactly(View child, int width, int height) {
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	protected void layoutChild(View child, Rect r) {
		child.layout(r.left, r.top, r.right, r.bottom);
	}

	/**
	 * Before the video is prepared this only records the flag, and the prepared listener applies
	 * it later.
	 */
	public void startPlayback(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
		if (videoView != null && prepared) {
			videoView.start();
		}
	}

	public void load(boolean playWhenReady, String url, int type) {
		this.playWhenReady = playWhenReady;
		this.url = url;
		this.urlType = type;
		progressBar.setVisibility(View.VISIBLE);
		handler.post(loadTask);
	}

	public void pausePlayback(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
		// Clears every queued message and posted callback, including a loadTask not yet run, a
		// pending MSG_SET_URL and the spinner polling.
		handler.removeCallbacksAndMessages(null);
		if (videoView != null) {
			videoView.pause();
		}
	}

	public boolean getVideoStatus() {
		return prepared;
	}
	
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.e("qx_prepared", "onPrepared: ......");
			prepared = true;
			if (playWhenReady) {
				mp.start();
			} else {
				mp.pause();
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error as handled, so VideoView's own error handling does
			// not run. Playback is stopped and the spinner hidden through MSG_ERROR.
			videoView.stopPlayback();
			handler.sendEmptyMessage(MSG_ERROR);
			return true;
		}
	};

	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			boolean handled = true;
			// 702: buffering ended, 701: buffering started
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				progressBar.setVisibility(View.GONE);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				handled = false;
			}
			return handled;
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChild(videoView, videoRect);
		layoutChild(progressBar, progressRect);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are taken from the specs whatever their mode. For a 1280 by 720 view the spinner
		// is 320 by 180 at left 480 and top 270, and onLayout reuses these Rects, which rely on
		// measure having run first.
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		videoWidth = measuredWidth;
		videoHeight = measuredHeight;

		progressWidth = measuredWidth / 4;
		progressHeight = measuredHeight / 4;

		measureExactly(videoView, videoWidth, videoHeight);
		measureExactly(progressBar, progressWidth, progressHeight);

		videoRect.left = 0;
		videoRect.top = 0;
		videoRect.right = videoRect.left + videoWidth;
		videoRect.bottom = videoRect.top + videoHeight;

		progressRect.left = (measuredWidth - progressWidth) / 2;
		progressRect.top = (measuredHeight - progressHeight) / 2;
		progressRect.right = progressRect.left + progressWidth;
		progressRect.bottom = progressRect.top + progressHeight;

		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
