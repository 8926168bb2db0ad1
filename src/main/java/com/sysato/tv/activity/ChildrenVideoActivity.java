/*
 * Shows the details of one children's video with a row of related videos, and lets the user play
 * it or switch to a related one. createContentView builds the layout, registers a private EventBus
 * and a broadcast receiver, then loads the video named by the "video_id" extra from VideoInfoCache
 * or requests it through ContentCache. Results arrive either as EventBus events or as broadcasts,
 * and both paths post runnables to a main-thread handler. loadState tracks failed (0), loading (1)
 * and shown (2), and decides what the reload view and the confirm key do. releaseResources removes
 * both registrations.
 */
package com.sysato.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tv.activity.base.BaseVideoPlayActivity;
import com.sysato.tv.helper.playback.VideoDetailLoader;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoRelated;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.ContentCache;
import com.sysato.tv.util.VideoInfoCache;
import com.sysato.tv.view.StateErrorView;
import com.sysato.tv.view.item.RelatedVideoItemView;
import com.sysato.tv.view.item.VideoDetailBtnItem;
import com.sysato.tv.view.layout.DirectionLinearLayout;
import com.sysato.tv.view.layout.VideoDetailLayout;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 少儿视频详情界面.
 * 
 */
public class ChildrenVideoActivity extends BaseVideoPlayActivity implements BaseVideoPlayActivity.PlayCallback {

	public static final String TAG = ChildrenVideoActivity.class.getCanonicalName();

	private VideoDetailLayout v_detail;

	private VideoDetailBtnItem btn_play;
	private VideoDetailBtnItem btn_download;
	private VideoDetailBtnItem btn_collect;

	/**
	 * The video currently shown. The play, related and detail code read it, and all of them expect
	 * it to be non-null once loading has succeeded.
	 */
	private VideoInfo videoInfo2;
	private VideoRelated relatedVideos;

	private Context appContext;

	/**
	 * Id of the video this screen is showing or loading. Results for any other id are dropped, so
	 * it must be updated before a new request starts.
	 */
	private int videoId;

	private ImageView iv_cover;
	private TextView tv_title;
	private TextView tv_rateNum;
	private TextView tv_director;
	private TextView tv_duration;
	private TextView tv_actors;
	private TextView tv_playTimes;
	private TextView tv_description;

	private HorizontalScrollView hsv_related;
	private DirectionLinearLayout dllt_related;

	/** 视频加载状态：默认加载中 */
	private int loadState = 1;
	private TextView tv_relatedState;
	private StateErrorView sev_state;
	private StateErrorView sev_relatedState;

	private EventBus eventBus;

	private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Info broadcasts for another video are ignored, so a late answer for a previous video
			// cannot replace the current one.
			if ("com.sysato.tv.intent.action.get_video_info".equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					int id = bundle.getInt("video_id", -1);
					if (id != videoId) {
						return;
					}
					boolean success = bundle.getBoolean("success", false);
					if (success) {
						handler.post(videoLoadedRunnable);
					} else {
						handler.post(loadFailedRunnable);
					}
				}

			} else if ("com.sysato.tv.intent.action.get_also_likes_finish".equals(action)) {
				// Related-list broadcasts have no id check, so any finished related request
				// redraws from relatedVideos.
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					boolean success = bundle.getBoolean("success", false);
					if (success) {
						handler.post(new ShowRelatedRunnable(true));
					} else {
						handler.post(new ShowRelatedRunnable(false));
					}
				}
			}
		}
	};

	private Runnable videoLoadedRunnable = new Runnable() {
		@Override
		public void run() {
			// The cache is read again here instead of using the delivered object; a cache miss
			// switches to the error state.
			if (videoId > 0) {
				videoInfo2 = VideoInfoCache.getCachedVideo(videoId);
			}
			if (videoInfo2 == null) {
				loadState = 0;
				v_detail.showError();
			} else {
				showVideoDetail();
			}
		}
	};

	private Runnable loadFailedRunnable = new Runnable() {
		@Override
		public void run() {
			loadState = 0;
			v_detail.showError();
		}
	};

	/**
	 * Bound to the main looper, so the posted runnables touch views on the UI thread whether the
	 * trigger came from a broadcast or from the bus.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Delays showRelated so that the caller's success flag is applied on the main thread.
	 */
	private class ShowRelatedRunnable implements Runnable {
		private boolean show;

		public ShowRelatedRunnable(boolean show) {
			this.show = show;
		}

		@Override
		public void run() {
			showRelated(show);
		}
	}

	private View.OnClickListener reloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry only acts after a failure; clicks while loading or after success are ignored,
			// which avoids duplicate requests.
			if (loadState == 0) {
				loadState = 1;
				v_detail.showLoading();
				ContentCache.newVideoInfoTask(eventBus, videoId);
			}
		}
	};

	private View.OnClickListener relatedReloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadRelated();
		}
	};

	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks before the details load do nothing. VIP titles go through the login and VIP
			// checks; others play at once with -1 as the last argument.
			if (videoInfo2 != null) {
				if (videoInfo2.vipMovie) {
					requireLoginThenPlay(v);
				} else {
					playChildrenVideo(v, videoInfo2.id, -1);
				}
			}
		}
	};

	private View.OnClickListener relatedItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VideoRelated.VideoRelatedItem videoInfo = (VideoRelated.VideoRelatedItem) v.getTag();

			// 缓存中已有该视频时直接显示，否则发起网络请求
			VideoInfo cachedVideo = VideoInfoCache.getCachedVideo(videoInfo.id);

			// In both branches the screen switches to the tapped video in place instead of opening
			// a new activity. videoId is updated first so that the later result passes the id
			// checks.
			if (cachedVideo != null) {
				ChildrenVideoActivity.this.videoId = videoInfo.id;
				ChildrenVideoActivity.this.videoInfo2 = cachedVideo;
				reloadVideo();
			} else {
				ChildrenVideoActivity.this.videoId = videoInfo.id;
				loadState = 1;
				ContentCache.newVideoInfoTask(eventBus, videoInfo.id);
				v_detail.showLoading();
			}
		}
	};

	/**
	 * 已登录则检测VIP后播放当前视频资源，否则等待登录后重试
	 * 
	 * @param v
	 */
	private void requireLoginThenPlay(final View v) {
		// When not logged in nothing plays yet. Instead a PlayCallback is installed whose onRetry
		// repeats this check and then sends message 7 to messageHandler.
		if (AppPrefs.isLoggedIn(this)) {
			checkVipThenPlay(v);
		} else {
			setPlayCallback(new BaseVideoPlayActivity.PlayCallback() {
				@Override
				public void onMessage(String message) {
				}

				@Override
				public void onRetry(int retryMessage) {
					requireLoginThenPlay(v);
					// 发送空消息
					messageHandler.sendEmptyMessage(7);
				}

				@Override
				public void onDone() {
				}
			});
		}
	}

	/**
	 * 检测VIP，并播放视频资源
	 * @param v
	 */
	private void checkVipThenPlay(View v) {
		ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(this);
		// The user counts as VIP only while the stored expiry time is in the future, and missing
		// user info counts as not VIP. In that case showLoading is called with the VIP service
		// string instead of playing.
		boolean isVip = userInfo != null ? AppUtils.isFutureTimestamp(userInfo.vipExpireTime) : false;
		if (isVip) {
			playChildrenVideo(v, this.videoInfo2.id, -1);
		} else {
			showLoading("truecolor-kankan://vip_service/千寻VIP");
		}
	}

	private void showRelated(boolean success) {
		VideoRelated.VideoRelatedItem[] relatedItems = relatedVideos != null ? relatedVideos.items : null;
		// An empty list shows the empty text on success; on failure the error view offers a
		// reload.
		if (relatedItems == null || relatedItems.length == 0) {
			if (success) {
				tv_relatedState.setVisibility(View.VISIBLE);
				tv_relatedState.setText(R.string.related_empty);
			} else {
				tv_relatedState.setVisibility(View.GONE);
				sev_relatedState.setVisibility(View.VISIBLE);
			}
			return;
		}
		// With items present the empty text is hidden, and the error view shows only when the
		// caller reported failure.
		tv_relatedState.setVisibility(View.GONE);
		if (success) {
			sev_relatedState.setVisibility(View.GONE);
		} else {
			sev_relatedState.setVisibility(View.VISIBLE);
		}

		// Old item views are removed first, so repeated calls replace the row instead of adding to
		// it.
		dllt_related.removeAllViews();

		// 增加下边距
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int marginBottom = getResources().getDimensionPixelSize(R.dimen.padding_large);
		params.setMargins(0, 0, 0, marginBottom);

		// Both the item view and its image carry the item as tag. The image tag feeds
		// relatedItemClickListener, and the view tag feeds the play/pause key in handleKeyEvent.
		for (VideoRelated.VideoRelatedItem relatedItem : relatedItems) {
			RelatedVideoItemView view = new RelatedVideoItemView(this);
			ImageLoader.loadImage(relatedItem.coverUrl, view.videoImage, R.drawable.default_cover);
			view.videoImage.setTag(relatedItem);
			view.titleText.setText(relatedItem.title);
			view.setTag(relatedItem);
			view.videoImage.setOnClickListener(relatedItemClickListener);
			dllt_related.addView(view, params);
		}
		// Scrolls back to the first item after each rebuild.
		hsv_related.scrollTo(0, 0);
	}

	/**
	 * Collect and download are hidden on this screen, and the layout starts in its loading state
	 * until the details arrive.
	 */
	private void bindViews() {
		v_detail = new VideoDetailLayout(ChildrenVideoActivity.this);
		v_detail.setChildrenTag(true);
		iv_cover = v_detail.img;
		tv_title = v_detail.title;
		tv_rateNum = v_detail.rateNum;
		tv_director = v_detail.director;
		tv_duration = v_detail.duration;
		tv_actors = v_detail.actors;
		tv_playTimes = v_detail.playTimes;
		tv_description = v_detail.description;

		btn_play = v_detail.playButton;
		btn_collect = v_detail.collectButton;
		btn_collect.setVisibility(View.GONE);
		btn_download = v_detail.downloadButton;
		btn_download.setVisibility(View.GONE);

		tv_relatedState = v_detail.relatedState;
		sev_state = v_detail.stateError;
		sev_relatedState = v_detail.relatedStateError;

		hsv_related = v_detail.relatedScroll;
		dllt_related = v_detail.relatedContainer;

		v_detail.showLoading();

		btn_play.setOnClickListener(playClickListener);
		sev_relatedState.setOnClickListener(relatedReloadListener);
		sev_state.setOnClickListener(reloadListener);
	}

	private void loadVideoFromIntent() {
		Intent intent = getIntent();
		// A bundle without a positive video_id closes the screen before any cache lookup or
		// request.
		videoId = -1;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				videoId = bundle.getInt("video_id", -1);
				if (videoId <= 0) {
					finish();
					return;
				}
				videoInfo2 = VideoInfoCache.getCachedVideo(videoId);
			} else {
				finish();
				return;
			}
		}

		// A cache hit shows the details at once. Otherwise the result is picked up by
		// onGettingVideoRecommends or by the info broadcast.
		if (videoInfo2 == null) {
			ContentCache.newVideoInfoTask(eventBus, videoId);
		} else {
			showVideoDetail();
		}
	}

	private void reloadVideo() {
		showVideoDetail();
	}

	/**
	 * Does nothing when videoInfo2 is null. Otherwise it marks the state as shown, fills every
	 * field and ends by loading the related list.
	 */
	private void showVideoDetail() {
		if (videoInfo2 != null) {
			loadState = 2;
			// An innerType of 5 or 1 is passed to showDetail as the serial flag.
			boolean isSerial = videoInfo2.innerType == 5 || videoInfo2.innerType == 1;
			v_detail.showDetail(false, isSerial, true);
			v_detail.clearContent();
			// 更新封面
			ImageLoader.loadImage(videoInfo2.image, iv_cover, R.drawable.default_cover);
			// 追剧状态
			v_detail.setFollowing(videoInfo2.following);
			// 标题
			tv_title.setText(videoInfo2.title);
			// 评分
			AppUtils.setFormattedText(tv_rateNum, videoInfo2.score);

			// 更新播放次数
			tv_playTimes.setText(getString(R.string.play_count, Integer.valueOf(videoInfo2.playCount)));
			// 更新集数
			if (videoInfo2.category == 0) {
				// Category 0 shows the duration. Category 3 shows the title of episodes[0], so
				// that array must not be empty. Every other category shows the episode count.
				tv_duration.setText(getString(R.string.duration, Integer.valueOf(videoInfo2.duration)));
			} else if (videoInfo2.category == 3) {
				tv_duration.setText(getString(R.string.last_episode, videoInfo2.episodes[0].title));
			} else {
				tv_duration.setText(getString(R.string.episode_num, Integer.valueOf(videoInfo2.episodesCount)));
			}
			// 更新导演
			if (videoInfo2.category == 3) {
				// Category 3 labels directors with R.string.host and hides the actors. Category 4
				// hides the director line and labels actors with R.string.athlete. Other
				// categories use the director and actor labels.
				tv_director.setText(AppUtils.formatPersonNames(this, R.string.host, videoInfo2.directors));
			} else if (videoInfo2.category == 4) {
				tv_director.setVisibility(View.GONE);
			} else {
				tv_director.setText(AppUtils.formatPersonNames(this, R.string.director, videoInfo2.directors));
			}

			// 更新演员
			if (videoInfo2.category == 4) {
				tv_actors.setVisibility(View.VISIBLE);
				tv_actors.setText(AppUtils.formatPersonNames(this, R.string.athlete, videoInfo2.actors));
			} else if (videoInfo2.category == 3) {
				tv_actors.setVisibility(View.GONE);
			} else {
				tv_actors.setVisibility(View.VISIBLE);
				tv_actors.setText(AppUtils.formatPersonNames(this, R.string.actor, videoInfo2.actors));
			}
			// 更新简介
			tv_description.setText(videoInfo2.description);

			v_detail.invalidate();

			// The related list is refreshed every time details are shown, including after
			// switching to a related video.
			loadRelated();
		}
	}

	/**
	 * Expects videoInfo2 to be set, since it reads both its related items and its id.
	 */
	private void loadRelated() {
		// If videoInfo2 already carries related items, the list is redrawn from them
		// without a request.
		if (videoInfo2.relatedItems != null) {
			relatedVideos = new VideoRelated();
			relatedVideos.items = videoInfo2.relatedItems;
			handler.post(new ShowRelatedRunnable(true));
		} else {
			// While the request runs, the error view is hidden and the loading text shown. The
			// answer returns through onGettingVideoRelatedRecommends, the finish broadcast or
			// error code 1013.
			sev_relatedState.setVisibility(View.GONE);
			tv_relatedState.setVisibility(View.VISIBLE);
			tv_relatedState.setText(R.string.loading_data);
			dllt_related.removeAllViews();
			VideoDetailLoader.requestRelated(eventBus, videoInfo2.id);
		}
	}

	private void registerVideoReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sysato.tv.intent.action.get_video_info");
		filter.addAction("com.sysato.tv.intent.action.get_also_likes_finish");
		registerReceiver(videoReceiver, filter);
	}

	@Override
	protected View createContentView(Bundle savedInstanceState) {
		// Order matters here. The bus is registered and the views bound before
		// loadVideoFromIntent, because a cache hit fills the views at once and a miss starts a
		// request whose result needs a subscriber.
		appContext = getApplicationContext();
		if (eventBus == null) {
			eventBus = new EventBus();
		}
		eventBus.register(this);
		bindViews();
		registerVideoReceiver();
		loadVideoFromIntent();
		return v_detail;
	}

	@Override
	protected boolean handleKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// Only key-down events are handled; key-up events and unlisted keys return false.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				openSearch();
				return true;
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			// Confirm leaves the switch and runs the shared confirm logic below it.
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
			// Play/pause on a focused related item plays it directly with the id from its tag;
			// anywhere else it acts like the confirm key.
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				View currentFocusView = v_detail.getCurrentFocusView();
				if (currentFocusView instanceof RelatedVideoItemView) {
					VideoRelated.VideoRelatedItem videoInfo = (VideoRelated.VideoRelatedItem) currentFocusView.getTag();
					if (videoInfo != null) {
						playVideo(currentFocusView, videoInfo.id, -1);
					}
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				v_detail.KeyTop();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				v_detail.KeyBottom();
				return true;
			// Left and right are consumed without effect here.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return true;
			default:
				return false;
			}
			// 确认键：重新加载、重新加载相关视频或点击当前焦点
			if (loadState == 0) {
				loadState = 1;
				v_detail.showLoading();
				ContentCache.newVideoInfoTask(eventBus, videoId);
				return true;
			}
			if (sev_relatedState.isShown()) {
				loadRelated();
				return true;
			}
			// A related item is clicked through its image, which holds relatedItemClickListener;
			// that path returns false after the click, while other views return performClick's
			// result.
			View currentView = v_detail.getCurrentFocusView();
			if (!(currentView instanceof RelatedVideoItemView)) {
				return currentView.performClick();
			}
			((RelatedVideoItemView) currentView).videoImage.performClick();
		}
		return false;
	}

	@Override
	protected void releaseResources() {
		// Unregisters both result channels so that late answers are no longer delivered here.
		if (eventBus != null) {
			eventBus.unregister(this);
		}
		unregisterSafely(videoReceiver);
	}

	/**
	 * 视频的基本信息
	 * 
	 * @param video
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGettingVideoRecommends(VideoInfo video) {
		// Only the event's id is used; the runnable then reads the video from the cache.
		if (videoId == video.id && handler != null) {
			handler.post(videoLoadedRunnable);
		} 
	}

	/**
	 * 相关视频
	 * 
	 * @param related
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGettingVideoRelatedRecommends(VideoRelated related) {
		// There is no id check here: any related result replaces relatedVideos and is shown as a
		// success.
		relatedVideos = related;
		Log.e(TAG, "onGettingVideoRelatedRecommends: children ... ...");
		handler.post(new ShowRelatedRunnable(true));
	}

	/**
	 * 错误回调
	 * 
	 * @param error
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRequestError(RequestError error) {
		// Error code 1011 is handled as a failed detail request and 1013 as a failed related
		// request; other codes are ignored.
		switch (error.errorCode) {
			case 1011:
				if (handler != null) {
					handler.post(loadFailedRunnable);
				}
				break;
			case 1013:
				if (handler != null) {
					handler.post(new ShowRelatedRunnable(false));
				}
				break;
			default:
				break;
		}
	}

}
