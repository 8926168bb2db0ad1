/*
 * Drives playback for a player screen. It first looks for a downloaded copy of the episode;
 * otherwise it gets the video info and site list through an EventBus, runs the chosen site's
 * script to get segment URLs, and feeds them to a VideoPlayer. Player commands are numbered
 * messages sent to a Handler on a looper thread that init starts, and MessageCallback dispatches
 * them there; view updates go back to the main thread as Runnables on mainHandler. Time is kept
 * per segment: position is the offset in the current segment and playedBefore the length of the
 * segments before it. playState is -1 after initPlayback, 1 once a data source is set, 2 after
 * doPlay, 3 after doPause and 0 after doStop; a try-watch time caps seeking and playback and leads
 * into the pay flow.
 */
package com.sysato.tv.player.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.tv.PlayerOptionsView;
import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.callback.BundleCallback;
import com.sysato.tv.helper.VideoUnlockHelper;
import com.sysato.tv.helper.payment.PayInfoLoader;
import com.sysato.tv.helper.tracking.TrackingReporter;
import com.sysato.tv.models.api.ad.ApiPlayRecResult;
import com.sysato.tv.models.api.unlock.ApiVideoResult;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tv.player.ad.base.AdController;
import com.sysato.tv.services.TVPlayerService;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.ContentCache;
import com.sysato.tv.util.PlayerHelper;
import com.sysato.tv.util.VideoInfoCache;
import com.sysato.tv.util.VideoSiteCache;
import com.sysato.tv.util.VideoSourcePriority;
import com.sysato.tvboy.R;
import com.bravovio.player.PlayerManager;
import com.bravovio.player.VideoPlayer;
import com.bravovio.player.render.RenderView;
import com.bravovio.player.render.VideoSurface;
import com.bravovio.script.ScriptCallback;
import com.bravovio.script.ScriptResult;
import com.bravovio.script.ScriptUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Typed on the concrete activity so view calls reach its methods. The player's playlist and
 * playback callbacks mostly forward to the player thread as messages rather than acting on the
 * caller's thread.
 */
public class PlaybackPresenter<T extends AbstractPlayerActivity> extends AdController implements
		VideoPlayer.PlaylistListener, VideoPlayer.PlaybackListener {

	protected static final String TAG = PlaybackPresenter.class.getCanonicalName();

	/**
	 * Shared by all instances and used only by getSegmentUrlBlocking. It has no core threads and a
	 * SynchronousQueue, so each task runs on an idle thread or a new one, and idle threads end
	 * after 3 seconds.
	 */
	private static ExecutorService EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 3L, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>());

	protected T view;

	protected VideoPlayer playerCore;

	protected ScriptResult scriptBundle;
	protected DownloadInfo downloadInfo;
	/**
	 * Main-looper handler; all the view Runnables below are posted through it.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	protected Bundle playBundle = new Bundle();
	/**
	 * Bound to PlayerThread's looper. It is null until that thread has started and again after
	 * doExit, which is why every request method checks it before sending.
	 */
	protected PlaybackPresenter<T>.PlayerHandler playerHandler;
	protected EventBus eventBus;
	protected VideoInfo videoInfo;
	protected VideoSite videoSite;
	protected PlayerHelper playerHelper;
	protected VideoSurface surface;

	/**
	 * episodeIndex holds an episode id in most paths, because playEpisode and updateVideoSite
	 * store episodeId in it. siteIndex indexes videoSite.sites, segmentIndex indexes segmentUrls,
	 * and playedBefore is the summed length in milliseconds of the segments before segmentIndex.
	 * definition 0 matches a high-definition download and sets the script's high flag in playSite.
	 */
	protected int videoId, episodeIndex, playerType = -1, playedBefore, siteIndex, lastSiteIndex, segmentIndex,
			segmentBase, definition;
	protected String siteType, segmentUrls[];
	protected int segmentDurations[];
	protected int segmentFlags[];
	protected HashMap<String, String> segmentHeaders;
	protected boolean pausedByUser, hasPrev, hasNext;
	/**
	 * position is milliseconds inside the current segment and totalDuration the length of that
	 * segment, both taken from the player or from segmentDurations.
	 */
	protected int playState = 0, position, totalDuration;
	private int mediaPlayerType = -1;
	/**
	 * pendingInit records an initPlayer call made before the player thread had a handler.
	 * firstStart lets the first onStart pass without calling exit.
	 */
	protected boolean isLocalPlayback, useLocalSource, scriptLoading, stopped, pendingInit = false, firstStart = true;
	/**
	 * seekPosition -1 means no fast-forward or rewind is running; seekStep is the change per tick
	 * of seekRunnable; tryLimit is the try-watch limit relative to the current segment.
	 */
	protected int seekPosition = -1, seekStep, tryLimit, seekTarget;
	protected long startTime = 0;

	private ApiPlayRecResult playRecResult;

	/**
	 * Only sets screenOff; onStart reads it to restart the play-time clock and then clears it.
	 */
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOff = true;
			}
		}

	};
	/**
	 * Built by prepareLocalSegments and swapped into segmentUrls and segmentDurations whenever the
	 * downloaded copy is played.
	 */
	private String localSegmentUrls[];
	private int localSegmentDurations[];
	private boolean screenOff, resumedFromBackground, paused;

	protected int tryWatchTime = 0;
	private PlayerManager playerManager;

	/**
	 * Receives the unlock result that requestPayInfo asks for. A null bundle clears payInfoPending
	 * so that reloadPayInfo can try again, and shows the error event; otherwise the serialized
	 * video result goes to onVideoResult.
	 */
	private BundleCallback payCallback = new BundleCallback() {

		@Override
		public void onResult(Bundle data) {
			if (data == null) {
				payInfoPending = false;
				mainHandler.post(showErrorRunnable);

			} else {
				ApiVideoResult result = (ApiVideoResult) data.getSerializable("extra_type_video_data");
				onVideoResult(result);
			}
		}
	};

	/**
	 * Runs on the main thread with the pay URL and service type that onVideoResult stored; the
	 * result arrives in payResultCallback.
	 */
	private Runnable payRunnable = new Runnable() {

		@Override
		public void run() {
			view.showProgressMessage(R.string.loading_pay_url_data);
			PayInfoLoader.loadPayInfo(payLengthUrl, serviceType, payResultCallback);
		}
	};

	/**
	 * The extra keys are added only to a non-null bundle, but view.showPayInfo is called in every
	 * case, with the payRequired flag and whatever bundle came back.
	 */
	private PayInfoLoader.PayInfoCallback payResultCallback = new PayInfoLoader.PayInfoCallback() {

		@Override
		public void onPayInfo(Bundle bundle) {
			view.hideLoading();

			if (bundle != null && !TextUtils.isEmpty(payLengthUrl)) {
				bundle.putString("pay_length_url", payLengthUrl);
			}
			if (bundle != null && videoInfo != null) {
				bundle.putSerializable("video_info", videoInfo);
				bundle.putString("service_type", serviceType);
				bundle.putInt("episode", episodeIndex);
			}
			view.showPayInfo(payRequired, bundle);
		}
	};

	/**
	 * Set by doSeek and cleared by onSeekComplete; while it is set, doPause skips pausing unless
	 * the player still reports that it is playing.
	 */
	boolean seekPending = false;

	protected ScriptCallback scriptCallback = new ScriptCallback() {

		@Override
		public boolean onScriptLoaded(ScriptResult result, Bundle bundle) {
			if (bundle != null) {
				int pVideoId = bundle.getInt("video_id", -1);
				int pEpisodeId = bundle.getInt("episode_id", -1);
				int pSite = bundle.getInt("site_index", -1);
				int pDef = bundle.getInt("definition", 1);

				// Drops results of stale requests. The bundle echoes the video, episode, site and
				// definition that playSite put in when it started the load, so a result from
				// before an episode, site or definition switch returns false. An episode id of -1
				// in the bundle matches any episode.
				if (videoId == pVideoId && (pEpisodeId == -1 || (episodeIndex == pEpisodeId))
						&& pSite == siteIndex
						&& pDef == definition) {
					scriptLoading = false;
					if (result != null) {
						scriptBundle = result;
						if (!isLocalPlayback) {
							// Sends the result back through MESSAGE_PLAY_SITE, so playSite runs
							// again on the player thread, this time with URLs, and goes on to
							// playUrl.
							requestPlaySite(siteIndex, result);
						}
					} else {
						if (!isLocalPlayback) {
							requestError();
						}
					}

					// true tells the loader the result was taken; it is returned even when the
					// result was null.
					return true;
				}
			}

			return false;
		}

	};

	protected boolean payRequired = false;
	protected String payLengthUrl = null;
	protected String serviceType = null;
	/**
	 * Indexed by message.what for logging, so the order must match the MESSAGE_ constants 0 to 21
	 * below.
	 */
	public static final String MESSAGE_NAMES[] = { "MESSAGE_INIT", "MESSAGE_UPDATE_INFO", "MESSAGE_UPDATE_SITE",
			"MESSAGE_PLAY_SITE", "MESSAGE_PLAY_URL", "MESSAGE_PLAY_SEGMENT", "MESSAGE_PREPARE_NEXT_SEGMENT",
			"MESSAGE_PRE", "MESSAGE_NEXT", "MESSAGE_SEGMENT_CHANGED", "MESSAGE_SEGMENT_STARTED", "MESSAGE_COMPLETED",
			"MESSAGE_ERROR", "MESSAGE_PLAY", "MESSAGE_PAUSE", "MESSAGE_SEEK", "MESSAGE_SEEK_OFF", "MESSAGE_STOP",
			"MESSAGE_RE_PLAY_URL", "MESSAGE_EXIT", "MESSAGE_GET_CUR_TIME", "MESSAGE_TRY_SEE_PAY_TIPS" };

	protected boolean payInfoPending = false;

	/**
	 * Runs on the player thread, so every do/play method it calls runs there, one message at a
	 * time.
	 */
	protected class MessageCallback implements android.os.Handler.Callback {

		@Override
		public boolean handleMessage(Message message) {
			if (playerHandler == null) {
				return false;
			}

			// The presenter comes from the handler's SoftReference; if it has been cleared, the
			// message is left unhandled.
			PlaybackPresenter playback = playerHandler.callbackRef.get();
			if (playback == null) {
				return false;
			}

			// message.what must be within 0 to 21 here, since it indexes MESSAGE_NAMES before the
			// switch is reached.
			Log.e(TAG, "message--" + MESSAGE_NAMES[message.what]);
			// Hook for subclasses; returning true consumes the message before the default
			// dispatch.
			if (interceptMessage(message)) {
				return true;
			}
			switch (message.what) {
			case MESSAGE_INIT:
				playback.initPlayback();
				break;
			case MESSAGE_UPDATE_INFO:
				playback.updateVideoInfo();
				break;
			case MESSAGE_UPDATE_SITE:
				playback.updateVideoSite();
				break;
			case MESSAGE_PLAY_SITE:
				playback.playSite(message.arg1, (ScriptResult) message.obj);
				break;
			case MESSAGE_PLAY_URL:
				playback.playUrl(message.arg1 == 1);
				break;
			case MESSAGE_PLAY_SEGMENT:
				playback.playSegment();
				break;
			// Accepted and counted as handled, with no work done.
			case MESSAGE_PREPARE_NEXT_SEGMENT:
				break;
			case MESSAGE_PRE:
				playback.playPrevious();
				break;
			case MESSAGE_NEXT:
				playback.playNext();
				break;
			case MESSAGE_SEGMENT_CHANGED:
				playback.onSegmentChanged(message.arg1);
				break;
			case MESSAGE_SEGMENT_STARTED:
				playback.onSegmentStarted();
				break;
			case MESSAGE_COMPLETED:
				playback.onCompleted();
				break;
			case MESSAGE_ERROR:
				playback.onPlayError();
				break;
			case MESSAGE_PLAY:
				playback.doPlay();
				break;
			case MESSAGE_PAUSE:
				playback.doPause();
				break;
			case MESSAGE_SEEK:
				playback.doSeek(message.arg1);
				break;
			case MESSAGE_SEEK_OFF:
				// Only valid while playing or paused. arg1 is a signed offset in milliseconds, so
				// -15000 from onSkipToggle at position 40000 becomes doSeek(25000).
				if (playback.playState != 2 && playback.playState != 3) {
					break;
				}
				playback.doSeek(playback.playerCore.getCurrentPosition() + message.arg1);
				break;
			case MESSAGE_STOP:
				playback.doStop();
				break;
			case MESSAGE_RE_PLAY_URL:
				playback.rePlayUrl();
				break;
			case MESSAGE_EXIT:
				playback.doExit();
				break;
			// A self-rescheduling one-second poll while playState is 2; doPause removes it.
			// Example: tryWatchTime 360000 and playedBefore 300000 give tryLimit 60000, so once
			// the position in this segment reaches 60000, onTryWatchEnd runs instead of the
			// reschedule, and the poll stops.
			case MESSAGE_GET_CUR_TIME:
				playback.view.onPositionUpdate(playback.position);
				if (playback.playState == 2) {
					playback.position = playback.playerCore.getCurrentPosition();
					playback.tryLimit = playback.tryWatchTime - playback.playedBefore;
					if (playback.position >= playback.tryLimit && playback.tryWatchTime > 0
							&& playback.tryLimit != 0) {
						// the try-watch limit is reached
						playback.onTryWatchEnd();
					} else {
						playback.mainHandler.post(playback.refreshProgressRunnable);
						if (playerHandler != null) {

						}
						playerHandler.sendEmptyMessageDelayed(MESSAGE_GET_CUR_TIME, 1000);
					}
					playback.notifyAdReady();
				}
				break;
			// Posted by requestTrySeePayTips and hideRunnable; it disables the next button and
			// starts a new pay-info request.
			case MESSAGE_TRY_SEE_PAY_TIPS:
				playback.disableNext();
				playback.reloadPayInfo();
				break;
			default:
				return false;
			}

			return true;
		}
	}

	/**
	 * Values index MESSAGE_NAMES, so a new code needs a name at the same position.
	 */
	public static final int MESSAGE_INIT = 0, MESSAGE_UPDATE_INFO = 1, MESSAGE_UPDATE_SITE = 2, MESSAGE_PLAY_SITE = 3,
			MESSAGE_PLAY_URL = 4, MESSAGE_PLAY_SEGMENT = 5, MESSAGE_PREPARE_NEXT_SEGMENT = 6, MESSAGE_PRE = 7,
			MESSAGE_NEXT = 8, MESSAGE_SEGMENT_CHANGED = 9, MESSAGE_SEGMENT_STARTED = 10, MESSAGE_COMPLETED = 11,
			MESSAGE_ERROR = 12, MESSAGE_PLAY = 13, MESSAGE_PAUSE = 14, MESSAGE_SEEK = 15, MESSAGE_SEEK_OFF = 16,
			MESSAGE_STOP = 17, MESSAGE_RE_PLAY_URL = 18, MESSAGE_EXIT = 19, MESSAGE_GET_CUR_TIME = 20,
			MESSAGE_TRY_SEE_PAY_TIPS = 21;

	/**
	 * The handler is created inside synchronized on the presenter, the same lock as the
	 * synchronized initPlayer. Whichever runs first, the init request is not lost: initPlayer
	 * either finds the handler or sets pendingInit, which is honoured here.
	 */
	protected class PlayerThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			MessageCallback msgCallback = new MessageCallback();
			synchronized (PlaybackPresenter.this) {
				playerHandler = new PlayerHandler(msgCallback, PlaybackPresenter.this);
				if (pendingInit) {
					pendingInit = false;
					initPlayer(surface);
				}
			}
			// Blocks until doExit quits this looper.
			Looper.loop();
		}
	}

	/**
	 * Holds the presenter only through a SoftReference, so MessageCallback checks for null before
	 * each dispatch.
	 */
	public class PlayerHandler extends Handler {
		protected SoftReference<PlaybackPresenter> callbackRef;

		public PlayerHandler(Handler.Callback callback, PlaybackPresenter playback) {
			super(callback);
			callbackRef = new SoftReference<PlaybackPresenter>(playback);
		}
	}

	protected AudioManager audioManager;

	/**
	 * Has an empty body, so gaining or losing audio focus does not change playback.
	 */
	protected AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	/**
	 * Posted after an episode change. initPlayer sends MESSAGE_INIT again, so initPlayback runs
	 * for the new episode.
	 */
	protected Runnable applySiteRunnable = new Runnable() {

		@Override
		public void run() {
			initAdSlot(videoId);
			initPlayer(surface);
		}
	};
	/**
	 * Copies the current site's website and icon URL into playBundle, or the download's icon when
	 * the site index is not valid. It removes any queued updateUiRunnable first, so only one
	 * refresh is pending.
	 */
	protected Runnable updateSiteRunnable = new Runnable() {

		@Override
		public void run() {
			int siteIndex = PlaybackPresenter.this.siteIndex;
			if (videoSite != null && siteIndex >= 0 && siteIndex < videoSite.sites.length) {
				VideoSite.Site currentSite = videoSite.sites[siteIndex];
				playBundle.putString("extra_player_web_site", currentSite.website);
				playBundle.putString("extra_player_site_icon_url", currentSite.iconUrl);

				mainHandler.removeCallbacks(updateUiRunnable);
				mainHandler.post(updateUiRunnable);
			} else {
				if (downloadInfo != null) {
					playBundle.putString("extra_player_site_icon_url", downloadInfo.siteIconUrl);
				}
				mainHandler.removeCallbacks(updateUiRunnable);
				mainHandler.post(updateUiRunnable);
			}
		}
	};
	/**
	 * Shows seekPosition while a fast seek runs and position otherwise, clamped to 0..duration.
	 * Example: duration 120000 with seekPosition 130000 shows 120000.
	 */
	protected Runnable refreshProgressRunnable = new Runnable() {

		@Override
		public void run() {
			int overall, duration;

			if (seekPosition >= 0) {
				overall = seekPosition;
			} else {
				overall = position;
			}
			duration = playerCore.getDuration();

			if (overall < 0) {
				overall = 0;
			}
			if (overall > duration) {
				overall = duration;
			}
			view.updateProgress(duration, overall);
		}
	};

	/**
	 * Adds seekStep every 100 ms and stops rescheduling at either end of the segment. With
	 * totalDuration 600000 each tick moves 6000 ms. stopSeek commits the result.
	 */
	protected Runnable seekRunnable = new Runnable() {

		@Override
		public void run() {
			mainHandler.removeCallbacks(seekRunnable);
			seekPosition += seekStep;
			if (seekPosition < 0) {
				seekPosition = 0;
				mainHandler.post(refreshProgressRunnable);
			} else if (seekPosition > totalDuration) {
				seekPosition = totalDuration;
				mainHandler.post(refreshProgressRunnable);
			} else {
				mainHandler.post(refreshProgressRunnable);
				mainHandler.postDelayed(seekRunnable, 100);
			}
		}
	};

	/**
	 * Sets a section title only when there is more than one segment, using the 1-based index and
	 * the segment count; with one segment or none the title is set to null.
	 */
	protected Runnable updateTitleRunnable = new Runnable() {

		@Override
		public void run() {
			String title = null;
			if (segmentUrls != null && segmentUrls.length > 1) {
				title = view.getString(R.string.video_section, (segmentIndex + 1), segmentUrls.length);
			}
			view.setSectionTitle(title);
		}
	};

	protected Runnable updateUiRunnable = new Runnable() {

		@Override
		public void run() {
			view.updateSiteInfo(playBundle);
		}
	};

	protected Runnable updateNameRunnable = new Runnable() {

		@Override
		public void run() {
			view.setVideoTitle(getVideoName());
		}
	};

	protected Runnable updateTimeRunnable = new Runnable() {

		@Override
		public void run() {
			view.showPlayTime(playerHelper.getProgress());
		}
	};

	/**
	 * Reports a fixed error event code to the view.
	 */
	protected Runnable showErrorRunnable = new Runnable() {

		@Override
		public void run() {
			view.onPlayerEvent(119, null);
		}
	};

	/**
	 * Resets playCount and hands the view the current site list, video info and site position
	 * along with the event.
	 */
	protected Runnable exitRunnable = new Runnable() {

		@Override
		public void run() {
			playCount = 0;
			playBundle.putSerializable("extra_player_video_site", videoSite);
			playBundle.putSerializable("extra_player_video_info", videoInfo);
			playBundle.putInt("extra_player_web_site_position", siteIndex);
			view.onPlayerEvent(114, playBundle);
		}
	};

	/**
	 * Coalesces to a single queued MESSAGE_TRY_SEE_PAY_TIPS.
	 */
	protected Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (playerHandler != null) {
				playerHandler.removeMessages(MESSAGE_TRY_SEE_PAY_TIPS);
				playerHandler.sendEmptyMessage(MESSAGE_TRY_SEE_PAY_TIPS);
			}
		}
	};

	private Runnable refreshAllRunnable = new Runnable() {
		@Override
		public void run() {
			refreshControls();
			displaySeekPanel();
		}
	};

	private boolean seekActive = false;

	protected int playCount;

	/**
	 * Once posted, it calls checkDuration and reposts itself every second.
	 */
	private Runnable durationTickRunnable = new Runnable() {

		@Override
		public void run() {
			checkDuration();
			mainHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Reposts itself on the main thread with no delay until the player reports a positive
	 * duration, then stores it in totalDuration.
	 */
	private Runnable durationRunnable = new Runnable() {

		@Override
		public void run() {
			int duration = playerCore.getDuration();
			if (duration > 0) {
				totalDuration = duration;
			} else {
				mainHandler.post(durationRunnable);
			}
		}
	};

	/**
	 * Cleared by onTryWatchEnd; the next buffering end in onBufferingStateChanged then pauses
	 * again and sets it back to true.
	 */
	private boolean autoResume = true;

	private int playedSeconds;

	public PlaybackPresenter(T view) {
		super();
		this.view = view;
	}

	/**
	 * Maps an episode id to its array position and falls back to returning the id when there is no
	 * match or no list. With ids {101, 102}, id 102 gives 1 and id 7 gives 7.
	 */
	protected static int findEpisodeIndex(VideoInfo info, int id) {
		if (info != null && info.episodes != null) {
			for (int i = 0, m = info.episodes.length; i < m; i++) {
				if (info.episodes[i].episodeId == id) {
					return i;
				}
			}
		}

		return id;
	}

	/**
	 * Returns -1 when either argument is null; otherwise matches the type ignoring case, and
	 * returns 0 when none matches, so an unknown type falls back to the first site.
	 */
	protected static int findSiteIndex(VideoSite siteInfo, String sourceCode) {
		if (siteInfo == null || sourceCode == null) {
			return -1;
		}

		for (int i = 0; i < siteInfo.sites.length; i++) {
			if (sourceCode.equalsIgnoreCase(siteInfo.sites[i].type)) {
				return i;
			}
		}

		return 0;
	}

	private long playStartTime;

	/**
	 * Chooses the unlock call by whether the video has episodes; both report to payCallback.
	 */
	private void requestPayInfo(VideoInfo info) {
		if (info != null) {
			view.showProgressMessage(R.string.loading_pay_data);
			if (info.episodesCount > 0) {
				VideoUnlockHelper.unlockVideo(info, episodeIndex, payCallback);
			} else {
				VideoUnlockHelper.unlockByVideoInfo(info, videoId, payCallback);
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void prepareLocalSegments() {
		if (downloadInfo == null || downloadInfo.segmentCount <= 0) {
			return;
		}

		int numFiles;

		if ("m3u8".equals(downloadInfo.format)) {
			numFiles = 1;
		} else {
			numFiles = downloadInfo.segmentCount;
		}

		localSegmentUrls = new String[numFiles];
		localSegmentDurations = new int[numFiles];
		scriptBundle = new ScriptResult();
		scriptBundle.urls = new String[numFiles];
		String ext = TextUtils.isEmpty(downloadInfo.format) ? "mp4" : downloadInfo.format;
		scriptBundle.format = ext;
		// When the file on disk is m3u8, only one URL is built, whatever the recorded format; the
		// duration array keeps its earlier length.
		if ("m3u8".equals(detectLocalExtension())) {
			localSegmentUrls = new String[1];
			numFiles = 1;
		}
		// The extension of a file found on disk replaces the recorded format, so a folder with no
		// usable file yields names ending in a bare dot.
		ext = detectLocalExtension();
		scriptBundle.format = ext;
		for (int i = 0; i < numFiles; i++) {
			// No separator is inserted, so directory must end with one for the path to point
			// inside it.
			localSegmentUrls[i] = String.format("%s%d.%s", downloadInfo.directory, i, ext);
			scriptBundle.urls[i] = localSegmentUrls[i];
			localSegmentDurations[i] = 0;
		}
	}

	/**
	 * Returns the text after the last dot of the first listed file not ending in "torrent" or
	 * "tmp". listFiles has no set order, so with mixed files any of them may decide. It returns ""
	 * for a missing or empty folder, "mp4" only when downloadInfo is null, and a whole name when
	 * there is no dot.
	 */
	private String detectLocalExtension() {
		if (downloadInfo == null) {
			return "mp4";
		}

		File authFolder = new File(downloadInfo.directory);
		if (authFolder.exists() && authFolder.isDirectory()) {
			File files[] = authFolder.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File folder, String filename) {
					if (TextUtils.isEmpty(filename)) {
						return false;
					}
					if (filename.endsWith("torrent") || filename.endsWith("tmp")) {
						return false;
					}
					return true;
				}
			});
			if (files != null && files.length > 0) {
				String filename = files[0].getName();
				return filename.substring(filename.lastIndexOf(".") + 1);
			}
		}

		return "";
	}

	/**
	 * Called from the one-second position poll, so the view is told about an ad about once a
	 * second while playing.
	 */
	private void notifyAdReady() {
		if (playRecResult != null) {
			view.updateAd();
		}
	}

	@Override
	protected void onAdDataLoaded(ApiPlayRecResult playRecResult) {
		this.playRecResult = playRecResult;
		if (this.playRecResult != null) {
			view.showAdData(this.playRecResult);
		}
	}

	@Override
	protected void onAdLoadError(String message) {
		view.showAdError(message, videoId);
	}

	/**
	 * The long difference is cast to int before the division by 1000, so 95400 ms reports 95
	 * seconds. A report is sent only when videoInfo is loaded. Both fields are reset either way,
	 * so the next start sets a new clock.
	 */
	private void reportPlayTime() {
		if (playStartTime > 0) {
			long playEndTime = System.currentTimeMillis();
			playedSeconds = (int) (playEndTime - playStartTime) / 1000;
			if (videoInfo != null) {
				TrackingReporter.postPlayTrack(TrackingReporter.buildPlaybackJson(context, String.valueOf(videoId),
						siteType, AppUtils.isVipUser(context), playedSeconds));
			}
			playStartTime = 0;
			playedSeconds = 0;
		}
	}

	private void checkDuration() {

		if (videoInfo == null && downloadInfo == null) {
			return;
		}

		if (segmentUrls != null) {
			int numberOfSegments = segmentUrls.length;
		}

		int recordedDuration = totalDuration / 1000;
	}

	/**
	 * Runs on the player thread before the switch; the base version lets every message through.
	 */
	protected boolean interceptMessage(Message message) {
		return false;
	}

	public void onSeekTimeUpdate(int seekTime) {
		playCount = 0;
		this.seekTarget = seekTime;
	}

	/**
	 * The player thread is started first, but its handler may not exist yet when initPlayer runs,
	 * which the pendingInit path covers. readArguments must run before initAdSlot and initPlayer
	 * so that videoId and tryWatchTime are set.
	 */
	public void init(Bundle bundle, RenderView view) {
		this.surface = (VideoSurface) view;
		new PlayerThread().start();
		if (eventBus == null) {
			eventBus = new EventBus();
		}
		// The bus is passed to the info and site caches, whose results come back through the
		// @Subscribe methods below.
		eventBus.register(this);

		playerManager = PlayerManager.getInstance();
		definition = playerManager.getDefinition();
		playerHelper = new PlayerHelper(this.view);
		mediaPlayerType = AppPrefs.getMediaPlayerType(context);

		readArguments(bundle);

		initAdSlot(videoId);
		initPlayer(surface);

		mainHandler.post(updateNameRunnable);
		mainHandler.post(refreshProgressRunnable);
		mainHandler.post(updateTimeRunnable);
	}

	/**
	 * The try-watch length arrives in seconds and is kept in milliseconds: 300 becomes 300000, and
	 * a positive value also forces the start position to 0.
	 */
	protected void readArguments(Bundle savedInstanceState) {
		Bundle bundle = savedInstanceState;
		if (bundle != null) {
			videoId = bundle.getInt("video_id");
			episodeIndex = bundle.getInt("episode_id", 0);
			siteType = bundle.getString("site_type");
			position = bundle.getInt("cur_position", 0);
			int videoLimitLen = bundle.getInt("extra_player_try_see_time", 0);
			if (videoLimitLen > 0) {
				// a try-watch always starts from the beginning
				position = 0;
			}
			tryWatchTime = videoLimitLen * 1000;
		}
	}

	/**
	 * payRequired takes fullPlayAllowed. When it is true, an episodic video resolves its site
	 * again and a single video drops the try-watch and plays. When it is false, an episodic video
	 * that is playing or paused is paused, the pay screen loads and navigation is disabled.
	 * videoInfo must already be loaded here.
	 */
	protected void onVideoResult(ApiVideoResult result) {
		if (result != null) {
			payRequired = result.videoStatus.fullPlayAllowed;
			payLengthUrl = result.videoStatus.payLinkUrl;
			serviceType = result.videoStatus.serviceType;

			String message = context.getString(R.string.loading_video_data);
			view.showLoadingMessage(message);

			if (payRequired) {
				payInfoPending = false;
				if (videoInfo.episodesCount > 0) {
					if (playerHandler != null) {
						playerHandler.sendEmptyMessage(MESSAGE_UPDATE_SITE);
					}
				} else {
					tryWatchTime = 0;
					view.hideLoading();
					view.hideTrySeeHint();
					requestPlay();
				}
			} else {
				if (videoInfo.episodesCount > 0 && (playState == 2 || playState == 3)) {
					requestPause();
				}
				mainHandler.removeCallbacks(payRunnable);
				mainHandler.post(payRunnable);
				clearNavigation();
			}
		}
	}

	/**
	 * Synchronized with PlayerThread. The player is created only once. Removing queued INIT and
	 * PLAY_SITE messages lets this re-init replace a pending site play.
	 */
	protected synchronized void initPlayer(RenderView renderView) {
		if (playerCore == null && renderView != null) {
			playerCore = new VideoPlayer(context, renderView);
			playerCore.setCallback(this);
		}
		if (playerHandler == null) {
			pendingInit = true;
		} else {
			if (tryWatchTime > 0) {
				view.showTrySeeHint();
			}
			playerHandler.removeMessages(MESSAGE_INIT);
			playerHandler.removeMessages(MESSAGE_PLAY_SITE);
			playerHandler.sendEmptyMessage(MESSAGE_INIT);
		}
	}

	/**
	 * Stores into adLoading, which makes playUrl return early and keeps onStart from
	 * auto-starting.
	 */
	public void setAutoPlay(Boolean resumeAfterCall) {
		adLoading = resumeAfterCall;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Called by the player with its segment list; playedBefore goes back to 0 whatever the given
	 * position.
	 */
	@Override
	public void setPlaylist(String[] urls, int[] durations, int position, int playerSegmentsLength) {
		segmentIndex = position;
		segmentDurations = durations;
		playedBefore = 0;
		segmentUrls = urls;
		mainHandler.post(updateTitleRunnable);
	}

	public boolean isAdLoading() {
		return adLoading;
	}

	/**
	 * Hands the error to the player thread and returns false to the caller.
	 */
	@Override
	public boolean onError(int arg1, int arg2) {
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(MESSAGE_ERROR);
		}
		return false;
	}

	/**
	 * The result becomes playUrl's isLocal flag and so playerType 1. Type 0 never uses it. Type 2
	 * with decode mode 0 or 1 uses it in auto mode only for multi-segment local-HTTP downloads,
	 * and in manual mode not for "mp4" or an unknown format. Modes 2 and 3 refuse only a single
	 * "mp4" or unformatted segment. Every other type uses it.
	 */
	protected boolean shouldUseLocal(DownloadInfo downloadInfo) {
		boolean shouldUseLocal = true;
		switch (mediaPlayerType) {
		case 0:
			shouldUseLocal = false;
			break;
		case 2:
			boolean isLocalHttp = false;
			String extension = null;

			int hardDecodeMode = playerManager.getDecodeMode();
			switch (hardDecodeMode) {
			case 0:
			case 1:
				boolean isAutoMode = playerManager.isAutoMode();
				if (downloadInfo != null) {
					extension = downloadInfo.format;
					isLocalHttp = downloadInfo.isLocalHttp();
				}
				if (isAutoMode) {
					shouldUseLocal = (segmentUrls != null && segmentUrls.length > 1 && isLocalHttp);
				} else {
					if (("mp4".equals(extension) || TextUtils.isEmpty(extension))) {
						shouldUseLocal = false;
					}

				}
				break;
			case 2:
			case 3:
				if (downloadInfo != null) {
					extension = downloadInfo.format;
				}
				if (segmentUrls != null && segmentUrls.length == 1 && ("mp4".equals(extension) || TextUtils.isEmpty(extension))) {
					shouldUseLocal = false;
				}
				break;

			default:

				break;
			}
			break;
		default:
			break;
		}
		return shouldUseLocal;

	}

	/**
	 * The same decision for streamed script results: type 0 needs segment flags, auto mode needs
	 * more than one segment, and manual mode needs flags or a format other than "mp4" or empty.
	 */
	protected boolean canPlayWithScript(ScriptResult result) {
		boolean canPlay = true;
		switch (mediaPlayerType) {
		case 0:
			canPlay = segmentFlags != null && segmentFlags.length > 0;
			break;
		case 2:
			int hardDecodeMode = playerManager.getDecodeMode();
			switch (hardDecodeMode) {
			case 0:
			case 1:
				boolean hasFlags = segmentFlags != null && segmentFlags.length > 0;
				boolean isAutoMode = playerManager.isAutoMode();
				String extension = null;
				if (result != null) {
					extension = result.format;
				}
				if (isAutoMode) {
					canPlay = (segmentUrls != null && segmentUrls.length > 1);
				} else {
					canPlay = hasFlags || !("mp4".equals(extension) || TextUtils.isEmpty(extension));
				}
				break;
			case 2:
			case 3:
				String format = null;
				if (result != null) {
					format = result.format;
				}
				if (segmentUrls != null && segmentUrls.length == 1 && ("mp4".equals(format) || TextUtils.isEmpty(format))) {
					canPlay = false;
				} else {
					canPlay = true;
				}
				break;

			default:

				break;
			}
			break;
		default:
			break;
		}
		return canPlay;
	}

	/**
	 * Commits the fast-seek target unless adFailed is set. During a try-watch, playback resumes
	 * only when the target is below the limit. seekPosition goes back to -1 so that another fast
	 * seek can start.
	 */
	public void stopSeek() {
		mainHandler.removeCallbacks(seekRunnable);
		if (!adFailed) {
			requestSeek(seekPosition);

			tryLimit = tryWatchTime - playedBefore;
			if (seekPosition < tryLimit && tryWatchTime > 0 && tryLimit != 0) {
				resumePlay();
			}
			seekPosition = -1;
			dismissSeekPanel();
			refreshControls();
		}
	}

	@Override
	protected void startAdPlayback() {
		view.startAd(videoId, episodeIndex, adLoading);
	}

	/**
	 * Pauses at once unless a fast seek is running; clearing autoResume makes the next buffering
	 * end pause again.
	 */
	public void onTryWatchEnd() {
		requestTrySeePayTips();
		autoResume = false;
		if (!seekActive) {
			requestPause();
		}
	}

	public void resumePlay() {
		requestPlay();
	}

	/**
	 * Also writes a "headsetowner" system setting, which abandonAudioFocus clears; writing system
	 * settings needs the WRITE_SETTINGS permission on the platform.
	 */
	protected void requestAudioFocus() {
		if (audioManager == null) {
			audioManager = (AudioManager) view.getSystemService(Context.AUDIO_SERVICE);
		}
		if (audioManager != null) {
			audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			Settings.System.putString(view.getContentResolver(), "headsetowner",
					"com.sysato.kankan.activity.PlayerActivity");
		}
	}

	protected void abandonAudioFocus() {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusListener);
			audioManager = null;
			Settings.System.putString(view.getContentResolver(), "headsetowner", "");
		}
	}

	/**
	 * A downloaded title is used when there is no info. Episodic videos use "title episode-title"
	 * or the formatted title with episodeIndex + 1, and fall through to the plain title when the
	 * index lookup is negative.
	 */
	protected String getVideoName() {
		String name;

		if (videoInfo == null) {
			name = downloadInfo != null ? downloadInfo.showTitle : "";
		} else {
			if (videoInfo.episodesCount > 0) {
				VideoInfo.Episode[] episodes = videoInfo.episodes;
				if (episodes == null) {
					return view.getString(R.string.video_title_episode, videoInfo.title, (episodeIndex + 1));
				}

				int index = AppUtils.findEpisodeIndex(videoInfo, episodeIndex);
				if (index >= 0) {
					if (episodes[index].title != null) {
						return String.format("%s %s", videoInfo.title, episodes[index].title);
					} else {
						return view.getString(R.string.video_title_episode, videoInfo.title, (episodeIndex + 1));
					}
				}
			}
			name = videoInfo.title;
		}

		return name;
	}

	/**
	 * Does nothing unless playing or paused.
	 */
	protected void refreshControls() {
		if (playState == 2 || playState == 3) {
			mainHandler.post(refreshProgressRunnable);
			mainHandler.post(updateTimeRunnable);
			view.showController();
		}
	}

	protected void displaySeekPanel() {
		view.showSeekPanel();
	}

	protected void dismissSeekPanel() {
		view.hideSeekPanel();
	}

	public void seekToPosition(int position) {
		requestSeek(position);
	}

	/**
	 * Also removes a queued MESSAGE_INIT, so initPlayback does not run again after this site play.
	 */
	protected void requestPlaySite(int siteIndex, ScriptResult scriptResult) {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_INIT);
			playerHandler.removeMessages(MESSAGE_PLAY_SITE);
			Message msg = playerHandler.obtainMessage(MESSAGE_PLAY_SITE);
			msg.arg1 = siteIndex;
			msg.obj = scriptResult;
			playerHandler.sendMessage(msg);
		}
	}

	/**
	 * Stores into adFailed, the same flag that blocks playUrl, stopSeek, onStart auto-play and
	 * showOptions.
	 */
	public void setFullscreen(Boolean isFullscreen) {
		adFailed = isFullscreen;
	}

	/**
	 * pausedByUser is remembered so that onResume and onPlayToggle do not restart what the user
	 * paused.
	 */
	public void onPlayPauseToggle(boolean toggle) {
		if (toggle) {
			if (playState == 2) {
				pausedByUser = true;
				requestPause();
				refreshControls();
			} else if (playState == 3) {
				pausedByUser = false;
				requestPlay();
				refreshControls();
			}
		}
	}

	public boolean isFullscreen() {
		return adFailed;
	}

	/**
	 * Rendering start and buffering end are both taken as buffering done. If setPaused was set,
	 * doPause runs directly on this callback's thread rather than through a message.
	 */
	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			onBufferingStateChanged(2);
			if (paused) {
				doPause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			onBufferingStateChanged(1);
			break;
		}
		return true;
	}

	@Override
	public String getSegmentUrl(int position) {
		return ScriptUtils.getSegmentUrl(scriptBundle, position);
	}

	@Override
	public void onBuffering(int percent) {
	}

	@Override
	public void onCompletion() {
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(MESSAGE_COMPLETED);
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		view.setVideoSize(width, height);
	}

	/**
	 * Skips 15 seconds either way as a relative seek on the player thread.
	 */
	public void onSkipToggle(boolean backward) {
		if (backward) {
			requestSeekOffset(-15 * 1000);
		} else {
			requestSeekOffset(15 * 1000);
		}
	}

	/**
	 * Starting a prepared segment happens on the player thread through MESSAGE_SEGMENT_STARTED.
	 */
	@Override
	public void onPrepared() {
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(MESSAGE_SEGMENT_STARTED);
		}
		if (view != null) {
			view.onVideoPrepared();
		}
	}

	/**
	 * The argument is an array position, turned into an episode id when it is in range and used as
	 * the id otherwise. Nothing happens if it equals the current episode. Otherwise the state is
	 * reset and applySiteRunnable re-runs initPlayback. videoInfo must be non-null.
	 */
	public void playEpisode(int episodeIndex) {
		int episodeId = episodeIndex;
		if (videoInfo.episodes != null && episodeId >= 0 && episodeId < videoInfo.episodes.length
				&& videoInfo.episodes[episodeId] != null) {
			episodeId = videoInfo.episodes[episodeId].episodeId;
		}
		if (this.episodeIndex != episodeId) {
			saveRecord();
			requestStop();
			clearNavigation();

			ScriptUtils.releaseScriptInfo(scriptBundle);
			scriptLoading = false;
			scriptBundle = null;
			segmentUrls = null;
			segmentDurations = null;
			segmentHeaders = null;
			segmentFlags = null;
			segmentIndex = 0;
			this.episodeIndex = episodeId;
			videoSite = null;
			position = 0;
			totalDuration = 0;
			seekTarget = 0;
			payRequired = false;

			mainHandler.post(refreshProgressRunnable);
			mainHandler.post(updateNameRunnable);
			mainHandler.post(updateTitleRunnable);
			isLocalPlayback = false;
			mainHandler.post(applySiteRunnable);
			mainHandler.post(refreshAllRunnable);
		}
	}

	/**
	 * Returns early while adLoading, adFailed or stopped is set. It checks that a download or a
	 * valid site exists and that segments are present, then sets playState 1 and starts the player
	 * at segmentIndex with the leftover position.
	 */
	protected void playUrl(boolean isLocal) {
		startTime = System.currentTimeMillis();
		if (adLoading ||
				adFailed ||
				stopped) {
			return;
		}
		if (isLocalPlayback) {
			if (downloadInfo == null) {
				onPlayError();
				return;
			}
		} else {
			if (videoSite == null || videoSite.sites == null || siteIndex < 0 || siteIndex >= videoSite.sites.length) {
				onPlayError();
				return;
			}
			VideoSite.Site currentSite = videoSite.sites[siteIndex];
			String name = currentSite.name == null ? currentSite.type : currentSite.name;
			String desc = TextUtils.isEmpty(currentSite.description) ? currentSite.website : currentSite.description;
			view.showLoadingMessage(String.format(view.getString(R.string.loading_connect), name, desc));
		}

		if (segmentUrls == null || segmentUrls.length <= 0) {
			onPlayError();
			return;
		}

		playState = 1;
		if (segmentIndex < 0 || segmentIndex >= segmentUrls.length) {
			segmentIndex = 0;
		}
		// skip the segments that lie before the start position
		while (segmentIndex < segmentUrls.length - 1
				&& (segmentDurations[segmentIndex] > 0 && position >= segmentDurations[segmentIndex])) {
			playedBefore += segmentDurations[segmentIndex];
			position -= segmentDurations[segmentIndex];
			segmentIndex++;
		}
		mainHandler.post(refreshProgressRunnable);
		view.hideSeekPanel();
		totalDuration = segmentDurations[segmentIndex];
		// playerType is kept for the later restarts in playSegment, rePlayUrl, playNext and
		// playPrevious.
		playerType = isLocal ? 1 : 0;
		playerCore.setDataSource(playerType, segmentUrls, segmentDurations, segmentIndex, segmentHeaders, segmentFlags,
				position);

		updateNavigation();
	}

	@Override
	public void onSeekComplete() {
		seekPending = false;
		view.setPlaybackReady(true);
	}

	public void setKeepPlaying(boolean isKeepPlaying) {
		resumedFromBackground = isKeepPlaying;
	}

	/**
	 * Does nothing before the first load of a streamed video; otherwise resumes only when
	 * playState is 2 and the user did not pause.
	 */
	public void onResume() {
		boolean canResume = playState != -1 || isLocalPlayback;
		if (!canResume) {
			return;
		}

		if (playState == 2 && !pausedByUser) {
			requestPlay();
		}
	}

	/**
	 * Adding playedBefore to position keeps the absolute time, so a new segment split still
	 * resumes at the same moment. Example: playedBefore 300000 and position 45000 become position
	 * 345000, and playUrl's skip loop finds the segment again. A null script makes playSite load
	 * the script again with the new definition.
	 */
	public void switchDefinition(int defIndex) {
		switch (defIndex) {
		case 0:
			defIndex = 0;
			break;
		case 1:
			defIndex = 1;
			break;
		}

		if (defIndex == definition || videoSite == null || videoSite.sites == null) {
			return;
		}

		definition = defIndex;
		playerManager.setDefinition(definition);
		saveRecord();
		requestStop();
		lastSiteIndex = -1;
		position += playedBefore;
		playedBefore = 0;
		totalDuration = 0;
		segmentIndex = 0;
		segmentUrls = null;
		segmentDurations = null;
		segmentHeaders = null;
		segmentFlags = null;
		mainHandler.post(refreshProgressRunnable);
		mainHandler.post(updateTitleRunnable);
		clearNavigation();
		requestPlaySite(siteIndex, null);

		mainHandler.post(refreshAllRunnable);
	}

	/**
	 * Before anything has played, replays the cached script if there is one; otherwise it only
	 * resumes a pause the user did not cause.
	 */
	public void onPlayToggle() {
		if (playState == -1 && !isLocalPlayback) {
			if (scriptBundle == null && downloadInfo == null) {
				view.showLoadingMessage(null);
			} else {
				requestPlaySite(siteIndex, scriptBundle);
			}
		} else {
			if (playState == 3) {
				if (!pausedByUser) {
					requestPlay();
				}
			}
		}
	}

	/**
	 * Index 0 sets decode mode 1; indexes 1 and 2 set 2 above API 18 and 3 below. Local playback
	 * swaps the local segments back in and calls playUrl directly on the caller's thread. A stream
	 * with sites reloads its script from scratch; otherwise playUrl restarts the current segments.
	 */
	public void switchPlayerType(int index) {
		if (mediaPlayerType == index) {
			return;
		}
		switch (index) {
		case 0:
			AppPrefs.setMediaPlayerType(context, 0);
			playerManager.setDecodeMode(1);

			break;
		case 1:
			AppPrefs.setMediaPlayerType(context, 1);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				playerManager.setDecodeMode(2);
			} else {
				playerManager.setDecodeMode(3);
			}

			break;
		case 2:
			AppPrefs.setMediaPlayerType(context, 2);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				playerManager.setDecodeMode(2);
			} else {
				playerManager.setDecodeMode(3);
			}

			break;

		default:
			break;
		}
		mediaPlayerType = AppPrefs.getMediaPlayerType(context);
		if (isLocalPlayback) {
			useLocalSource = shouldUseLocal(downloadInfo);
			segmentUrls = localSegmentUrls;
			segmentDurations = localSegmentDurations;
			segmentHeaders = null;
			segmentFlags = null;
			clearNavigation();
			mainHandler.post(refreshProgressRunnable);
			mainHandler.post(updateTitleRunnable);
			mainHandler.post(refreshAllRunnable);
		} else {
			if (videoSite != null && videoSite.sites != null) {
				saveRecord();
				requestStop();
				lastSiteIndex = -1;
				position += playedBefore;
				playedBefore = 0;
				totalDuration = 0;
				segmentIndex = 0;
				segmentUrls = null;
				segmentDurations = null;
				segmentHeaders = null;
				segmentFlags = null;
				mainHandler.post(refreshProgressRunnable);
				mainHandler.post(updateTitleRunnable);
				requestPlaySite(siteIndex, null);

				mainHandler.post(refreshAllRunnable);
				return;
			}
		}

		playUrl(useLocalSource);

	}

	/**
	 * Uses the cached script when present, so no new script load is needed.
	 */
	public void retryPlay() {
		if (scriptBundle == null && downloadInfo == null) {
			view.showLoadingMessage(null);
		} else {
			requestPlaySite(siteIndex, scriptBundle);
		}
	}

	/**
	 * Removes both kinds of queued seek so that only the latest request runs.
	 */
	protected void requestSeek(int position) {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_SEEK);
			playerHandler.removeMessages(MESSAGE_SEEK_OFF);
			Message msg = playerHandler.obtainMessage(MESSAGE_SEEK);
			msg.arg1 = position;
			playerHandler.sendMessage(msg);
		}
	}

	/**
	 * position 0 makes a previous segment or episode start from its beginning.
	 */
	public void skipToPrevious() {
		position = 0;
		requestPrevious();
		refreshControls();
	}

	/**
	 * Shares the queue rule of requestSeek: a relative seek replaces any absolute seek still
	 * queued.
	 */
	protected void requestSeekOffset(int seekPosition) {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_SEEK);
			playerHandler.removeMessages(MESSAGE_SEEK_OFF);
			Message msg = playerHandler.obtainMessage(MESSAGE_SEEK_OFF);
			msg.arg1 = seekPosition;
			playerHandler.sendMessage(msg);
		}
	}

	public void skipToNext() {
		position = 0;
		requestNext();
		refreshControls();
	}

	/**
	 * Only acts once a source has been set. playState drops back to 1 until the new segment
	 * reports it has started.
	 */
	protected void onSegmentChanged(int newSegmentIndex) {
		if (playState > 0) {
			playState = 1;
			int direction = newSegmentIndex < segmentIndex ? -1 : 1;
			segmentIndex = newSegmentIndex;
			seekTarget = 0;
			// playedBefore moves by the length of the segment crossed, signed by direction.
			// Going from a 300000 ms segment 1 to segment 2 adds 300000; going back subtracts the
			// length of the segment being entered.
			playedBefore += direction < 0 ? -segmentDurations[segmentIndex] : totalDuration;
			totalDuration = segmentDurations[segmentIndex];
			updateNavigation();
			mainHandler.post(refreshProgressRunnable);
			mainHandler.post(updateTitleRunnable);

			// The site name falls back to its type and the description to its website.
			if (videoSite != null) {
				VideoSite.Site currentSite = videoSite.sites[siteIndex];
				String name = currentSite.name == null ? currentSite.type : currentSite.name;
				String desc = TextUtils.isEmpty(currentSite.description) ? currentSite.website : currentSite.description;
				view.showLoadingMessage(String.format(view.getString(R.string.loading_connect), name, desc));
			}

			refreshControls();
		}
	}

	/**
	 * Auto-play needs no ad state, no pause, a cached script and no try-watch. On every onStart
	 * after the first, exit is called unless full play was allowed. After screen-off or a return
	 * from the background, the play-time clock restarts if it was not running.
	 */
	public void onStart() {
		stopped = false;
		requestAudioFocus();
		if (!adLoading && !adFailed && playState != 3) {
			if (scriptBundle != null) {
				if (tryWatchTime <= 0) {
					requestPlaySite(siteIndex, scriptBundle);
				}
			} else {
				view.showLoadingMessage(null);
			}
		}

		if (!firstStart && !payRequired) {
			exit();
		}
		firstStart = false;
		if (screenOff || resumedFromBackground) {
			if (playStartTime <= 0) {
				playStartTime = System.currentTimeMillis();
			}
			screenOff = false;
			resumedFromBackground = false;
		}
	}

	/**
	 * pos is relative to the current segment. During a try-watch it is capped at tryLimit:
	 * tryWatchTime 180000, playedBefore 0 and a seek to 200000 give 180000. An
	 * IllegalStateException from the player is caught and ignored, and the state fields stay as
	 * already set.
	 */
	protected void doSeek(int pos) {
		if (playState == 2 || playState == 3) {
			try {
				seekTarget = 0;
				position = pos;
				seekPending = true;
				tryLimit = tryWatchTime - playedBefore;
				if (position > tryLimit && tryWatchTime != 0) {
					position = tryLimit;
				}

				playerCore.seekTo(position);
				mainHandler.post(refreshProgressRunnable);
			} catch (IllegalStateException e) {

			}
		}
	}

	/**
	 * Waits up to 5 seconds for the URL and returns null on timeout or failure.
	 */
	@Override
	public String getTitle(int index) {
		return getSegmentUrlBlocking(index, 5);
	}

	/**
	 * The record is saved before pausing, while playState still reads 2 or 3; the play time is
	 * reported last.
	 */
	public void onStop() {

		stopped = true;
		if (playState == 2 || playState == 3) {
			saveRecord();
		}

		if (playState > 0 && stopped) {
			requestPause();
		}

		abandonAudioFocus();
		reportPlayTime();
	}

	public void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		view.registerReceiver(screenOffReceiver, filter);
	}

	/**
	 * 1 is buffering start and 2 is buffering end; other values are ignored.
	 */
	protected void onBufferingStateChanged(int stateFlag) {

		switch (stateFlag) {
		case 1:
			String message = view.getString(R.string.player_caching_video);
			view.showLoadingMessage(message);
			break;
		case 2:
			view.hideLoading();
			view.setPlaybackReady(true);
			if (!autoResume) {
				autoResume = true;
				requestPause();
			}
			seekActive = false;

			break;
		}
	}

	public void releaseService() {
		ServiceBoundActivity.setPlayerCallback((TVPlayerService.PlayerListener) null);
	}

	/**
	 * exit sends MESSAGE_EXIT, which ends the player thread's looper. unregisterReceiver expects
	 * registerScreenReceiver to have been called earlier.
	 */
	public void onDestroy() {
		if (eventBus != null) {
			eventBus.unregister(this);
		}
		exit();
		ScriptUtils.releaseScriptInfo(scriptBundle);
		scriptBundle = null;

		playerHelper.release();

		if (view != null) {
			view.unregisterReceiver(screenOffReceiver);
		}
		playRecResult = null;
	}

	/**
	 * A null result exits only when nothing local is playing and playback has not started. A
	 * matching id makes updateVideoInfo run again on the player thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGettingVideoInfo(VideoInfo video) {
		if (video == null) {
			if (!isLocalPlayback && playState == -1) {
				mainHandler.post(exitRunnable);
			}
			return;
		}
		if (videoId == video.id && playerHandler != null) {
			playerHandler.sendEmptyMessage(MESSAGE_UPDATE_INFO);
		}
	}

	/**
	 * Any non-null site list triggers a new site resolution; an empty siteType is filled from the
	 * stored source priority first.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGettingVideoSite(VideoSite site) {
		if (site != null && playerHandler != null) {
			if (TextUtils.isEmpty(siteType)) {
				siteType = VideoSourcePriority.getTopSource(context);
			}
			playerHandler.sendEmptyMessage(MESSAGE_UPDATE_SITE);
		} else if (!isLocalPlayback && playState == -1) {
			mainHandler.post(exitRunnable);
		}
	}

	/**
	 * Blocked during ads and when adFailed is set; the definition is shown as 0 or 1.
	 */
	public void showOptions() {
		if (!adLoading && !adFailed) {
			if (videoInfo != null && videoSite != null && videoSite.sites.length > 0) {
				PlayerOptionsView vp = new PlayerOptionsView(context);
				vp.bind(context, videoInfo, findEpisodeIndex(videoInfo, episodeIndex), videoSite, siteIndex,
						playerManager.getDefinition() == 0 ? 0 : 1, downloadInfo, mediaPlayerType);
				view.setOptionPanel(vp);
			}
		}
	}

	public void togglePlayPause() {
		if (playState == 2) {
			requestPause();
			refreshControls();
		} else if (playState == 3) {
			requestPlay();
			refreshControls();
		}
	}

	/**
	 * Skipped during a try-watch. Multi-segment videos store the absolute time: playedBefore
	 * 300000 plus position 20000 stores 320000. segmentUrls must be non-null while playing or
	 * paused.
	 */
	public void saveRecord() {
		if (tryWatchTime > 0) {
			return;
		}

		if ((playState == 2 || playState == 3)
				&& (videoInfo != null || downloadInfo != null)) {
			String name = getVideoName();
			String picUrl = videoInfo != null ? videoInfo.image : downloadInfo.imageUrl;
			int recordPosition = segmentUrls.length > 1 ? playedBefore + position : position;
			VideoDao.savePlayRecord(videoId, episodeIndex, siteType, picUrl, name, recordPosition,
					segmentIndex, position);
		}
	}

	/**
	 * The activity is finished before the player thread is told to stop and quit.
	 */
	public void exit() {
		ServiceBoundActivity.setPlayerCallback((TVPlayerService.PlayerListener) null);
		view.finish();
		if (playerHandler != null) {
			playerHandler.sendEmptyMessage(MESSAGE_EXIT);
		}
	}

	/**
	 * Pauses while playing, then raises the try-over event when the state is playing or paused; in
	 * any other state the screen exits.
	 */
	public void onTrySeeFinished() {
		if (playState == 2) {
			requestPause();
		}
		if (playState == 2 || playState == 3) {
			refreshControls();
			view.onPlayerEvent(109, null);
		} else {
			exit();
		}
	}

	/**
	 * payInfoPending keeps overlapping requests out; onVideoResult clears it when full play is
	 * allowed, and payCallback clears it on a null result.
	 */
	public void reloadPayInfo() {
		if (!payInfoPending) {
			payInfoPending = true;
			mainHandler.removeCallbacks(reloadRunnable);
			mainHandler.post(reloadRunnable);
		}
	}

	private Runnable reloadRunnable = new Runnable() {

		@Override
		public void run() {
			requestPayInfo(videoInfo);
		}
	};

	/**
	 * Removes a queued copy first, so repeated taps leave a single MESSAGE_PLAY; requestPause and
	 * requestStop do the same.
	 */
	protected void requestPlay() {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_PLAY);
			playerHandler.sendEmptyMessage(MESSAGE_PLAY);
		}
	}

	/**
	 * The pause ad shows when ad data has loaded and adFailed is false.
	 */
	protected void requestPause() {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_PAUSE);
			playerHandler.sendEmptyMessage(MESSAGE_PAUSE);
			if (playRecResult != null && !adFailed) {
				view.showPauseAd();
			}
		}
	}

	protected void requestStop() {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_STOP);
			playerHandler.sendEmptyMessage(MESSAGE_STOP);
		}
	}

	protected void requestTrySeePayTips() {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_TRY_SEE_PAY_TIPS);
			playerHandler.sendEmptyMessage(MESSAGE_TRY_SEE_PAY_TIPS);
		}
	}

	/**
	 * A download found for the episode plays at once from local segments. The info is still
	 * fetched afterwards so that the site list and episode navigation become available.
	 */
	protected void initPlayback() {
		playState = -1;
		String message = context.getString(R.string.loading_video_data);
		view.showLoadingMessage(message);
		downloadInfo = VideoDownloadManager.findByEpisode(videoId, episodeIndex);
		if (downloadInfo != null) {
			siteType = downloadInfo.siteType;
			prepareLocalSegments();
			mainHandler.post(updateSiteRunnable);
			definition = downloadInfo.highDefinition ? 0 : 1;
			playerManager.setDefinition(definition);
			isLocalPlayback = true;
			saveRecord();
			playSite(0, null);
		}
		updateVideoInfo();
	}

	/**
	 * On a cache miss a load task is started and the method returns; the answer arrives later
	 * through onGettingVideoInfo.
	 */
	protected void updateVideoInfo() {
		if (videoInfo == null) {
			videoInfo = VideoInfoCache.loadVideoInfo(eventBus, videoId);
			if (videoInfo == null) {
				ContentCache.newVideoInfoTask(eventBus, videoId);
				return;

			} else {
				VideoDao.clearUpdateMark(videoId);
				mainHandler.post(updateNameRunnable);

			}
		}
		updateVideoSite();
	}

	/**
	 * Runs only while videoSite is null, so at most once per episode. A null from the async
	 * resolver means a VideoSite will arrive through onGettingVideoSite. For local playback only
	 * the matching site index is recorded; for streams a site is chosen and played.
	 */
	protected void updateVideoSite() {
		if (videoInfo != null && videoSite == null) {
			if (episodeIndex < 0 && videoInfo.episodesCount > 0) {
				// A negative episode on an episodic video becomes the first episode's id, or 0
				// without a list.
				episodeIndex = videoInfo.episodes != null ? videoInfo.episodes[0].episodeId : 0;
			}
			videoSite = VideoSiteCache.resolveSiteAsync(eventBus, videoInfo, episodeIndex, false);
			if (videoSite == null) {
				return;
			}
			int index = findSiteIndex(videoSite, siteType);
			if (isLocalPlayback) {
				if (index >= 0) {
					siteIndex = index;
					lastSiteIndex = index;
					mainHandler.post(updateSiteRunnable);
				}
			} else {
				index = index >= 0 ? index : 0;
				siteType = videoSite.sites[index].type;
				lastSiteIndex = index;
				saveRecord();
				if (videoSite != null
						&& !TextUtils.isEmpty(videoSite.sites[index].type)
						&& videoSite.sites[index].type.equals("qiyi")) {
					// One specific site type always forces player type 1 and the local source.
					mediaPlayerType = 1;
					useLocalSource = true;
				}

				playSite(index, null);
			}
		}
	}

	/**
	 * playCount is the number of retries onPlayError allows per segment.
	 */
	protected void playSegment() {
		startTime = System.currentTimeMillis();
		playCount += 1;
		playerCore.setDataSource(playerType, segmentUrls, segmentDurations, segmentIndex, segmentHeaders,
				segmentFlags, position);
	}

	/**
	 * Stores the measured duration in segmentDurations. If the target position is beyond this
	 * segment, the remainder moves on: duration 300000 and position 350000 leave position and
	 * segmentBase at 50000, and playNext starts the next segment there.
	 */
	protected void onSegmentStarted() {

		if (playState > 0) {

			if (!TextUtils.isEmpty(siteType)) {
				VideoSourcePriority.moveSourceToFront(context, siteType);
			}
			view.hideLoading();

			int duration = playerCore.getDuration();
			if (duration > 0) {
				totalDuration = duration;
				segmentDurations[segmentIndex] = duration;

				Log.e("duration_tag", "doSegmentStarted: mPlayDurations=" + segmentDurations);
			} else {
				mainHandler.post(durationRunnable);
			}
			segmentBase = 0;
			if (segmentDurations != null && position > segmentDurations[segmentIndex]) {
				position -= segmentDurations[segmentIndex];
				segmentBase = position;
				playNext();
			} else {
				updateNavigation();
				requestPlay();
				mainHandler.post(refreshProgressRunnable);
				if (playStartTime <= 0) {
					playStartTime = System.currentTimeMillis();
				}
			}
		}
	}

	protected void onCompleted() {
		playNext();
	}

	/**
	 * Two recovery paths. While the current site has a non-empty type and the player type is not
	 * 1, playback state is reset and the same site is requested again with player type forced to
	 * 1. Otherwise the current segment is retried up to 3 times (counted by playCount). After that
	 * the next sites are tried in turn, and finally the screen exits.
	 */
	protected void onPlayError() {
		if ((videoSite != null && videoSite.sites != null && !TextUtils.isEmpty(videoSite.sites[siteIndex].type))
				&& mediaPlayerType != 1) {

			saveRecord();
			requestStop();
			lastSiteIndex = -1;
			// Folding playedBefore into position lets the reloaded script resume at the same
			// absolute time.
			position += playedBefore;
			playedBefore = 0;
			totalDuration = 0;
			segmentIndex = 0;
			segmentUrls = null;
			segmentDurations = null;
			segmentHeaders = null;
			segmentFlags = null;
			mainHandler.post(refreshProgressRunnable);
			mainHandler.post(updateTitleRunnable);
			clearNavigation();

			mediaPlayerType = 1;
			playState = 1;
			requestPlaySite(siteIndex, null);
			return;
		} else {
			if (segmentUrls != null && playCount < 3) {
				playSegment();
				return;
			}
			// try the next site until the starting one comes round again
			if (lastSiteIndex >= 0 && videoSite != null) {
				// With 3 sites, lastSiteIndex 0 and siteIndex 0, sites 1 and then 2 are tried, and
				// the next step returns to 0 and falls through. When lastSiteIndex is -1, no other
				// site is tried.
				int newSiteIndex = (siteIndex + 1) % videoSite.sites.length;
				if (newSiteIndex != lastSiteIndex) {
					playSite(newSiteIndex, null);
					return;
				}
			}
			if (!adLoading) {
				mainHandler.post(exitRunnable);
			}

		}

	}

	/**
	 * Plays the next segment, otherwise the next episode through the applySiteRunnable reset,
	 * otherwise saves and exits. segmentBase carries leftover time from onSegmentStarted into the
	 * next segment.
	 */
	protected void playNext() {
		updateNavigation();
		int next = segmentIndex + 1;
		if (!isPlaylistEnd(next)) {
			playCount = 0;
			position = 0;
			if (segmentBase > 0) {
				position = segmentBase;
			}
			playerCore.setDataSource(playerType, segmentUrls, segmentDurations, next, segmentHeaders,
					segmentFlags, position);
			onSegmentChanged(next);
		} else {
			playedBefore = 0;
			int newEpisodeIndex = getNextEpisode();
			if (newEpisodeIndex >= 0) {
				saveRecord();
				doStop();

				ScriptUtils.releaseScriptInfo(scriptBundle);
				scriptLoading = false;
				scriptBundle = null;
				segmentUrls = null;
				segmentDurations = null;
				segmentHeaders = null;
				segmentFlags = null;
				segmentIndex = 0;
				episodeIndex = newEpisodeIndex;
				videoSite = null;
				position = 0;
				segmentBase = 0;
				totalDuration = 0;
				seekTarget = 0;

				mainHandler.post(refreshProgressRunnable);
				mainHandler.post(updateNameRunnable);
				mainHandler.post(updateTitleRunnable);
				isLocalPlayback = false;
				payRequired = false;
				mainHandler.post(applySiteRunnable);
				mainHandler.post(refreshAllRunnable);

			} else {
				playedBefore = -1;
				position = 0;
				segmentBase = 0;
				segmentIndex = 0;

				saveRecord();
				exit();
			}
		}
	}

	/**
	 * Unlike playNext, the current position is passed on unchanged, and nothing happens when there
	 * is no earlier segment or episode.
	 */
	protected void playPrevious() {
		updateNavigation();
		int prev = (segmentIndex - 1);
		if (!isPlaylistEnd(prev)) {
			playCount = 0;
			playerCore.setDataSource(playerType, segmentUrls, segmentDurations, prev, segmentHeaders,
					segmentFlags, position);
			onSegmentChanged(prev);
		} else {
			playedBefore = 0;
			int newEpisodeIndex = getPreviousEpisode();
			if (newEpisodeIndex >= 0) {

				doStop();

				ScriptUtils.releaseScriptInfo(scriptBundle);
				scriptLoading = false;
				scriptBundle = null;
				segmentUrls = null;
				segmentDurations = null;
				segmentHeaders = null;
				segmentFlags = null;
				segmentIndex = 0;
				episodeIndex = newEpisodeIndex;
				videoSite = null;
				position = 0;
				segmentBase = 0;
				totalDuration = 0;
				seekTarget = 0;

				mainHandler.post(refreshProgressRunnable);
				mainHandler.post(updateNameRunnable);
				mainHandler.post(updateTitleRunnable);
				isLocalPlayback = false;
				payRequired = false;
				mainHandler.post(applySiteRunnable);
				mainHandler.post(refreshAllRunnable);
			}
		}
	}

	/**
	 * Starts the one-second position poll after playState becomes 2.
	 */
	protected void doPlay() {
		startTime = System.currentTimeMillis();
		playerCore.start();

		playState = 2;

		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_GET_CUR_TIME);
			playerHandler.sendEmptyMessage(MESSAGE_GET_CUR_TIME);
		}
		view.onPlayStarted();
	}

	/**
	 * The position is read after pausing, so a later resume or saveRecord uses where playback
	 * actually stopped.
	 */
	protected void doPause() {
		if (!seekPending || playerCore.isPlaying()) {
			playerCore.pause();
		}
		position = playerCore.getCurrentPosition();
		playState = 3;
		playerHandler.removeMessages(MESSAGE_GET_CUR_TIME);
		view.onPlayPaused();
		mainHandler.post(refreshProgressRunnable);
	}

	/**
	 * The player is stopped only when a source was set, so a second call does nothing.
	 */
	protected void doStop() {
		if (playState > 0) {
			playState = 0;
			playerCore.stop();
		}
	}

	/**
	 * Quits the looper of the calling thread, which is the player thread when this runs from
	 * MESSAGE_EXIT; playerHandler is then null, so later requests are dropped.
	 */
	protected void doExit() {
		doStop();
		Looper looper = Looper.myLooper();
		if (looper != null) {
			looper.quit();
		}
		playerHandler = null;
	}

	/**
	 * Restarts the current segment at the stored position with the last player type.
	 */
	protected void rePlayUrl() {
		Log.e("play_tag", "doRePlayUrl: mStartTime=" + startTime + "---mLastPlayerType=" + playerType);
		startTime = System.currentTimeMillis();
		playerCore.setDataSource(playerType, segmentUrls, segmentDurations, segmentIndex, segmentHeaders,
				segmentFlags, position);
		updateNavigation();
	}

	protected void updateNavigation() {
		hasPrev = canPlayPrevious();
		hasNext = canPlayNext();
		view.setNavigationState(hasPrev, hasNext);
	}

	protected void clearNavigation() {
		hasPrev = false;
		hasNext = false;
		view.setNavigationState(hasPrev, hasNext);
	}

	protected void disableNext() {
		hasNext = false;
		view.setNextEnabled(hasNext);
	}

	/**
	 * Inside a multi-segment list, next is allowed once the segment's duration is known. Otherwise
	 * only categories 1, 2 and 3 with an episode after the current one allow it.
	 */
	protected boolean canPlayNext() {
		boolean canNext = true;

		if (playerCore.hasNext()) {
			canNext = totalDuration > 0;
		} else {
			if (videoInfo == null
					|| !(videoInfo.category == 3 || videoInfo.category == 1 || videoInfo.category == 2)
					|| episodeIndex >= videoInfo.episodesCount - 1) {
				canNext = false;
			}
		}

		return canNext;
	}

	protected boolean canPlayPrevious() {
		boolean canPrev = true;
		if (playerCore.hasPrevious()) {
			canPrev = totalDuration > 0;
		} else {
			if (videoInfo == null
					|| !(videoInfo.category == 3 || videoInfo.category == 1 || videoInfo.category == 2)
					|| episodeIndex <= 0) {
				canPrev = false;
			}
		}

		return canPrev;
	}

	/**
	 * Assumes lostEpisodes is ascending. With current 3 and holes {4, 5, 9}, 4 becomes 5, then 6,
	 * and 9 stops the loop, giving 6. The result is not checked against episodesCount again.
	 */
	protected int getNextEpisode() {
		int newEpisodeIndex = -1;

		if (videoInfo != null
				&& (videoInfo.category == 3 || videoInfo.category == 1 || videoInfo.category == 2)
				&& episodeIndex < videoInfo.episodesCount - 1) {
			newEpisodeIndex = episodeIndex + 1;
			if (videoInfo.lostEpisodes != null) {
				// step over episodes that are missing
				for (int hole : videoInfo.lostEpisodes) {
					if (newEpisodeIndex < hole) {
						break;
					}
					if (newEpisodeIndex == hole) {
						newEpisodeIndex++;
					}
				}
			}
		}

		return newEpisodeIndex;
	}

	/**
	 * Walks the holes from the end. With current 6 and holes {4, 5, 9}, the start is 5, which
	 * becomes 4 and then 3. It can reach -1, which playPrevious treats as no earlier episode.
	 */
	protected int getPreviousEpisode() {
		int newEpisodeIndex = -1;

		if (videoInfo != null
				&& (videoInfo.category == 3 || videoInfo.category == 1 || videoInfo.category == 2)
				&& episodeIndex > 0) {
			newEpisodeIndex = episodeIndex - 1;
			if (videoInfo.lostEpisodes != null) {
				for (int i = videoInfo.lostEpisodes.length - 1; i >= 0; i--) {
					if (newEpisodeIndex > videoInfo.lostEpisodes[i]) {
						break;
					}
					if (newEpisodeIndex == videoInfo.lostEpisodes[i]) {
						newEpisodeIndex--;
					}
				}
			}
		}

		return newEpisodeIndex;
	}

	protected void checkPendingSegments() {
		if (playerManager.isAutoMode() && segmentUrls != null && segmentUrls.length != 1) {
			for (int i = 0; i < segmentUrls.length && !"{{PENDING}}".equals(segmentUrls[i]); i++) {
			}
		}
	}

	/**
	 * Cancels both directions, so only the last request runs.
	 */
	protected void requestPrevious() {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_PRE);
			playerHandler.removeMessages(MESSAGE_NEXT);
			playerHandler.sendEmptyMessage(MESSAGE_PRE);
		}
	}

	protected void requestNext() {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_PRE);
			playerHandler.removeMessages(MESSAGE_NEXT);
			playerHandler.sendEmptyMessage(MESSAGE_NEXT);
		}
	}

	protected void requestError() {
		if (playerHandler != null) {
			playerHandler.removeMessages(MESSAGE_ERROR);
			playerHandler.sendEmptyMessage(MESSAGE_ERROR);
		}
	}

	/**
	 * Starts only when no fast seek is running. The step is 1% of the current segment: 600000 ms
	 * and position 100000 give step 6000 and target 106000. The try-watch cap is applied only
	 * here, and ticks begin after 500 ms.
	 */
	public void startFastForward() {
		if ((playState == 2 || playState == 3) && seekPosition < 0) {
			seekActive = true;
			seekStep = totalDuration / 100;
			seekPosition = position + seekStep;
			tryLimit = tryWatchTime - playedBefore;
			if (seekPosition >= tryLimit && tryWatchTime > 0 && tryLimit != 0) {
				// do not seek past the try-watch limit
				seekPosition = tryLimit;
			}
			mainHandler.removeCallbacks(seekRunnable);
			mainHandler.postDelayed(seekRunnable, 500);

			refreshControls();
			displaySeekPanel();
		}
	}

	/**
	 * Same as startFastForward with a negative step; no try-watch cap is needed going back.
	 */
	public void startRewind() {
		if ((playState == 2 || playState == 3) && seekPosition < 0) {
			seekActive = true;
			seekStep = -totalDuration / 100;
			seekPosition = position + seekStep;
			mainHandler.removeCallbacks(seekRunnable);
			mainHandler.postDelayed(seekRunnable, 500);

			refreshControls();
			displaySeekPanel();
		}
	}

	/**
	 * Runs in two passes. Without URLs it starts the script load and returns, and scriptCallback
	 * brings it back through requestPlaySite. With URLs it copies the segments, headers and flags,
	 * chooses the source and calls playUrl. The downloaded copy plays when its site type matches
	 * the site and its definition matches.
	 */
	protected void playSite(int siteIndex, ScriptResult scriptResult) {
		startTime = System.currentTimeMillis();
		if (downloadInfo == null && (videoInfo == null || videoSite == null)) {
			return;
		}

		this.siteIndex = siteIndex;
		if (siteIndex >= 0 && videoSite != null && downloadInfo != null
				&& downloadInfo.siteType != null && downloadInfo.siteType.equals(videoSite.sites[siteIndex].type)) {
			isLocalPlayback = true;
		}

		if (downloadInfo != null) {
			int downloadDefinition = downloadInfo.highDefinition ? 0 : 1;
			// A download in the other definition is not used, even for its own site.
			if (downloadDefinition != definition) {
				isLocalPlayback = false;
			}
		}

		if (videoSite != null && videoSite.sites != null && siteIndex >= 0) {
			siteType = videoSite.sites[siteIndex].type;
		}

		mainHandler.post(updateSiteRunnable);

		if (isLocalPlayback) {
			segmentUrls = localSegmentUrls;
			segmentDurations = localSegmentDurations;
			segmentHeaders = null;
			segmentFlags = null;

			onSiteTypeChanged(null);
			checkPendingSegments();

			useLocalSource = shouldUseLocal(downloadInfo);
		} else if (videoSite != null) {
			VideoSite.Site site = null;
			String message;

			if (videoSite.sites != null) {
				site = videoSite.sites[siteIndex];
			}

			if (scriptResult == null || scriptResult.urls == null) {
				scriptLoading = true;
				Bundle bundle = new Bundle();
				bundle.putInt("video_id", videoId);
				bundle.putInt("episode_id", episodeIndex);
				bundle.putInt("site_index", this.siteIndex);
				bundle.putInt("definition", definition);
				message = context.getString(R.string.loading_video_data);
				String second = context.getString(R.string.loading_video_url_data);
				view.showLoadingMessage(message + "\n" + second);
				if (site != null) {
					// The high flag is true only when definition is 0.
					ScriptUtils.loadScriptInBackground(site.script, definition != 0 ? false : true, scriptCallback, bundle);
				}

				// The previous list is cleared while the script loads, so it is not used for the
				// new site.
				segmentUrls = null;

				return;
			}

			segmentUrls = scriptResult.urls;
			segmentDurations = scriptResult.durations;

			Log.e("duration_tag", "doPlaySite: mPlayDurations = " + segmentDurations);

			message = context.getString(R.string.loading_video_data);
			view.showLoadingMessage(message);
			if (scriptResult.headers != null) {
				int len = scriptResult.headers.length;
				segmentHeaders = new HashMap<String, String>();
				// headers come as name/value pairs
				for (int i = 0; i < len - 1; i += 2) {
					segmentHeaders.put(scriptResult.headers[i], " ".concat(scriptResult.headers[i + 1]));
				}
			} else {
				segmentHeaders = null;
			}

			if (scriptResult.flags != null) {
				segmentFlags = scriptResult.flags;
			} else {
				segmentFlags = null;
			}

			useLocalSource = canPlayWithScript(scriptResult);
			onSiteTypeChanged(siteType);
			checkPendingSegments();
		}
		mainHandler.post(updateTitleRunnable);
		playCount = 0;
		playUrl(useLocalSource);
	}

	/**
	 * Runs resolveSegmentUrl on EXECUTOR and waits up to timeoutSeconds. It returns null when
	 * there is no player, on timeout, on interrupt or when the task fails; Future.get does not
	 * cancel the task, so it may still finish later.
	 */
	private String getSegmentUrlBlocking(final int index, int timeoutSeconds) {
		try {
			if (playerCore != null) {
				Callable<String> getter = new Callable<String>() {

					@Override
					public String call() throws Exception {
						return resolveSegmentUrl(index);
					}
				};
				return EXECUTOR.submit(getter).get(timeoutSeconds, TimeUnit.SECONDS);
			}
		} catch (InterruptedException | ExecutionException | TimeoutException e) {

		}
		return null;
	}

	/**
	 * A single-segment list always counts as the end, and so does an index outside the list; no
	 * list at all does not.
	 */
	private boolean isPlaylistEnd(int index) {
		if (segmentUrls != null && segmentUrls.length >= 1) {
			if (segmentUrls.length == 1) {
				return true;
			} else if (index < 0 || index >= segmentUrls.length) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The "{{PENDING}}" placeholder is resolved through ScriptUtils; any other URL is returned as
	 * is, and "" when there is no script.
	 */
	private String resolveSegmentUrl(int index) {
		if (scriptBundle != null && scriptBundle.urls != null) {
			String url = scriptBundle.urls[index];
			if ("{{PENDING}}".equals(url)) {
				return ScriptUtils.getSegmentUrl(scriptBundle, index);
			} else {
				return url;
			}
		}
		return "";
	}

	private void onSiteTypeChanged(String ext) {
	}

}
