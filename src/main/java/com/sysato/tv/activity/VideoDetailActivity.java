/*
 * Shows the detail page for one video on a TV screen, along with its related videos, play,
 * favourite and unlock actions. createContentView registers the activity on its own EventBus,
 * builds the views and reads video_id from the intent. A cached VideoInfo is bound at once;
 * otherwise ContentCache is asked for it, and the reply arrives in onGettingVideoRecommends and is
 * handled by loadVideoRunnable. bindVideoInfo fills the views and then calls loadRelated, whose
 * reply or error 1013 is rendered by renderRelated through RelatedRenderTask. History records and
 * unlock status arrive later, through onGettingHistoryVideo and unlockStatusCallback, and fill
 * fields that the play actions and the base player class read.
 */
package com.sysato.tv.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.activity.base.BaseVideoPlayActivity;
import com.sysato.tv.callback.BundleCallback;
import com.sysato.tv.helper.FavouritesSync;
import com.sysato.tv.helper.VideoUnlockHelper;
import com.sysato.tv.helper.playback.VideoDetailLoader;
import com.sysato.tv.models.api.unlock.ApiTvStatusResult;
import com.sysato.tv.models.api.unlock.ApiVideoResult;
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
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.RequestError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the state of the single video on screen; choosing a related video reuses this same
 * activity instance by changing videoId and binding again.
 */
public class VideoDetailActivity extends BaseVideoPlayActivity {
	public static final String TAG = VideoDetailActivity.class.getCanonicalName();

	/**
	 * Id shown or awaited, -1 when the intent gave none; onGettingVideoRecommends drops replies
	 * for other ids, so this must be set before a request is sent.
	 */
	private int videoId;
	private VideoInfo videoInfo;
	/**
	 * Reply from the separate related request; kept null while the related list comes inside
	 * videoInfo, so renderRelated then keeps relatedItems as they are.
	 */
	private VideoRelated videoRelated;
	/**
	 * Items in the related row, also handed to the player as the list that follows the current
	 * video.
	 */
	private VideoRelated.VideoRelatedItem[] relatedItems;

	private VideoDetailLayout detailView;

	/**
	 * First history record returned for the current video, or null; when set, the play button
	 * resumes that video and episode.
	 */
	private HistoryRecord historyRecord;

	private ImageView posterView;
	private TextView titleView;
	private TextView infoView;
	private TextView directorView;
	private TextView episodeView;
	private TextView actorView;
	private TextView playCountView;
	private TextView descriptionView;
	private VideoDetailBtnItem playButton;
	private VideoDetailBtnItem playMovieButton;
	private VideoDetailBtnItem buyButton;
	private VideoDetailBtnItem favoriteButton;
	private VideoDetailBtnItem unlockButton;
	private HorizontalScrollView relatedScroll;
	private DirectionLinearLayout relatedContainer;
	private TextView relatedEmptyView;
	private StateErrorView errorView;
	private StateErrorView relatedErrorView;

	private EventBus eventBus;

	// 0 = loading failed, 1 = loading, 2 = loaded
	private int loadState = 1;
	/**
	 * Runs after a video info reply: it reads the cache again for videoId, then either shows the
	 * page error or clears the per-video state and binds, doing the same steps as reloadVideo.
	 */
	private Runnable loadVideoRunnable = new Runnable() {
		@Override
		public void run() {
			if (VideoDetailActivity.this.videoId > 0) {
				VideoDetailActivity.this.videoInfo = VideoInfoCache
						.getCachedVideo(VideoDetailActivity.this.videoId);
			}
			if (VideoDetailActivity.this.videoInfo == null) {
				VideoDetailActivity.this.detailView.showError();
			} else {
				// History and unlock state still belong to the previous video, so they are cleared
				// before the new requests fill them again.
				VideoDetailActivity.this.historyRecord = null;
				VideoDetailActivity.this.tvStatusList = null;
				VideoDetailActivity.this.videoResult = null;
				VideoDetailActivity.this.canPlayFull = false;
				ContentCache.newVideoDbTask(VideoDetailActivity.this.eventBus,
						VideoDetailActivity.this.videoInfo.id);
				VideoDetailActivity.this.bindVideoInfo();
				VideoDetailActivity.this.refreshUserProfile();
			}
		}
	};
	/**
	 * Posted for error 1011; setting the failed state is what lets the retry click and the confirm
	 * key send the request again.
	 */
	private Runnable videoErrorRunnable = new Runnable() {
		@Override
		public void run() {
			VideoDetailActivity.this.loadState = 0;
			VideoDetailActivity.this.detailView.showError();
		}
	};
	/**
	 * Handler on the main looper; renders and activity starts are posted through it so they run on
	 * the UI thread after the current event finishes.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Acts only in the failed state, so clicks while loading or after loading send no duplicate
	 * request.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (VideoDetailActivity.this.loadState == 0) {
				VideoDetailActivity.this.loadState = 1;
				VideoDetailActivity.this.detailView.showLoading();
				ContentCache.newVideoInfoTask(VideoDetailActivity.this.eventBus,
						VideoDetailActivity.this.videoId);
			}
		}
	};

	private View.OnClickListener relatedRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VideoDetailActivity.this.loadRelated();
		}
	};
	/**
	 * Chooses where playback starts: a history record resumes its video and episode; otherwise a
	 * movie starts with episode -1 and a series with the id of episodes[0], or 0 when there is no
	 * episode list. Example: a series whose episodes[0].episodeId is 12 starts at 12.
	 */
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (VideoDetailActivity.this.historyRecord != null) {
				VideoDetailActivity.this.playVideo(v,
						VideoDetailActivity.this.historyRecord.videoId,
						VideoDetailActivity.this.historyRecord.episodeId);
			} else if (VideoDetailActivity.this.videoInfo != null) {
				if (VideoDetailActivity.this.videoInfo.type.equals("movie"))
					VideoDetailActivity.this.playVideoWithRelated(v,
							VideoDetailActivity.this.videoInfo.id, -1,
							VideoDetailActivity.this.relatedItems);
				else {
					VideoDetailActivity.this
							.playVideoWithRelated(
									v,
									VideoDetailActivity.this.videoInfo.id,
									VideoDetailActivity.this.videoInfo.episodes != null
											&& VideoDetailActivity.this.videoInfo.episodes.length != 0 ? VideoDetailActivity.this.videoInfo.episodes[0].episodeId
											: 0,
									VideoDetailActivity.this.relatedItems);
				}
			}
		}
	};

	/**
	 * Always passes episode -1 with the related list, whatever the type of the video.
	 */
	private View.OnClickListener playMovieClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (VideoDetailActivity.this.videoInfo != null)
				VideoDetailActivity.this.playVideoWithRelated(v,
						VideoDetailActivity.this.videoInfo.id, -1,
						VideoDetailActivity.this.relatedItems);
		}
	};

	private View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VideoDetailActivity.this.showSourcePanel(VideoDetailActivity.this.videoInfo);
		}
	};

	/**
	 * When the video is not a favourite, a record that hasFavorite finds is restored with
	 * restoreFavorite rather than added a second time with addFavorite.
	 */
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (VideoDetailActivity.this.videoInfo != null) {
				if (VideoDao.isFavorite(VideoDetailActivity.this.videoInfo.id)) {
					VideoDao.removeFavorite(VideoDetailActivity.this,
							VideoDetailActivity.this.videoInfo.id);
					Toast.makeText(VideoDetailActivity.this,
							R.string.favorite_del_one, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (VideoDao.hasFavorite(VideoDetailActivity.this.videoInfo.id))
						VideoDao.restoreFavorite(VideoDetailActivity.this,
								VideoDetailActivity.this.videoInfo.id);
					else
						VideoDao.addFavorite(VideoDetailActivity.this.videoInfo);
					Toast.makeText(VideoDetailActivity.this,
							R.string.favorite_add_one, Toast.LENGTH_SHORT)
							.show();
				}
				// The label comes from a fresh isFavorite read made after the change, not from the
				// branch that was taken.
				if (VideoDao.isFavorite(VideoDetailActivity.this.videoInfo.id))
					VideoDetailActivity.this.favoriteButton
							.setContent(
									R.string.favorited,
									R.drawable.video_detail_btn_item_collected_selector);
				else
					VideoDetailActivity.this
							.favoriteButton
							.setContent(
									R.string.favorite,
									R.drawable.video_detail_btn_item_no_collect_selector);
				VideoDetailActivity.this
						.sendBroadcast(new Intent(
								"com.sysato.tv.intent.action.update_favorite"));
				// When not logged in, the login prompt gets loginDialogListener, which installs
				// loginCallback, whose onRetry syncs favourites through FavouritesSync.
				if (!AppPrefs.isLoggedIn(VideoDetailActivity.this))
					VideoDetailActivity.this
							.checkLoginThen(VideoDetailActivity.this.loginDialogListener);
			}
		}
	};

	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VideoDetailActivity.this
					.messageHandler.sendEmptyMessage(7);
		}
	};

	private View.OnClickListener unlockClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (VideoDetailActivity.this.videoInfo != null) {
				VideoDetailActivity.this.showLoading();
				// Asks about the last episode index: an episodesCount of 10 gives 9, and a count
				// of 0 gives -1.
				int epiNum = VideoDetailActivity.this.videoInfo.episodesCount > 0 ? VideoDetailActivity.this.videoInfo.episodesCount - 1
						: -1;
				VideoUnlockHelper.loadVideoStatus(VideoDetailActivity.this.videoInfo.id,
						epiNum, VideoDetailActivity.this.unlockCallback);
			}
		}
	};

	/**
	 * hideLoading runs first, so the spinner started by unlockClickListener goes away on every
	 * reply, including a null one. A null bundle opens nothing. Otherwise BuyTipsActivity starts,
	 * with the pay link and service type updated when video data came back and left unchanged when
	 * it did not.
	 */
	private BundleCallback unlockCallback = new BundleCallback() {
		@Override
		public void onResult(Bundle data) {
			VideoDetailActivity.this.hideLoading();
			if (data != null) {
				ApiVideoResult vi = (ApiVideoResult) data
						.getSerializable("extra_type_video_data");
				if (vi != null) {
					VideoDetailActivity.this.payLinkUrl = vi.videoStatus.payLinkUrl;
					VideoDetailActivity.this.serviceType = vi.videoStatus.serviceType;
				}
				// Posted so the activity start runs on the main thread, whatever thread delivered
				// the callback.
				VideoDetailActivity.this.mainHandler
						.post(VideoDetailActivity.this.startBuyTipsRunnable);
			}
		}
	};

	/**
	 * Reads serviceType and payLinkUrl at the moment it runs, so it must be posted after those
	 * fields are set.
	 */
	private Runnable startBuyTipsRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(VideoDetailActivity.this,
					BuyTipsActivity.class);
			intent.putExtra("service_type",
					VideoDetailActivity.this.serviceType);
			intent.putExtra("pay_length_url",
					VideoDetailActivity.this.payLinkUrl);
			intent.putExtra("purchased_service", true);
			intent.putExtra("extra_tv_pay_from", "detail");
			VideoDetailActivity.this.startActivity(intent);
		}
	};

	/**
	 * showEmpty is true for a normal render and false when the related request failed (error
	 * 1013). A fresh videoRelated replaces relatedItems, and when it is null the last list stays.
	 * With no items, a true flag shows the empty text and a false one the error view. With items,
	 * the list is rebuilt and relatedErrorView is shown only for a false flag.
	 */
	private void renderRelated(boolean showEmpty) {
		if (this.videoRelated != null)
			this.relatedItems = this.videoRelated.items;
		if ((this.relatedItems == null) || (this.relatedItems.length == 0)) {
			if (showEmpty) {
				this.relatedEmptyView.setVisibility(View.VISIBLE);
				this.relatedEmptyView.setText(R.string.related_empty);
			} else {
				this.relatedEmptyView.setVisibility(View.GONE);
				this.relatedErrorView.setVisibility(View.VISIBLE);
			}
		} else {
			this.relatedEmptyView.setVisibility(View.GONE);
			if (showEmpty)
				this.relatedErrorView.setVisibility(View.GONE);
			else
				this.relatedErrorView.setVisibility(View.VISIBLE);
			this.relatedContainer.removeAllViews();

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0,
					getResources().getDimensionPixelSize(
							R.dimen.padding_large));
			for (VideoRelated.VideoRelatedItem item : this.relatedItems) {
				RelatedVideoItemView itemView = new RelatedVideoItemView(this);
				ImageLoader.loadImage(item.coverUrl, itemView.videoImage,
						R.drawable.default_cover);
				itemView.videoImage.setTag(item);
				itemView.titleText.setText(item.title);
				itemView.setTag(item);
				itemView.videoImage.setOnClickListener(this.relatedItemClickListener);
				this.relatedContainer.addView(itemView, lp);
			}
			this.relatedScroll.scrollTo(0, 0);
		}
	}

	/**
	 * Switches this screen to the clicked video. videoId is set first so that the later reply
	 * matches in onGettingVideoRecommends. A cached video binds at once; otherwise the page shows
	 * loading until the reply or error 1011 arrives.
	 */
	private View.OnClickListener relatedItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VideoRelated.VideoRelatedItem item = (VideoRelated.VideoRelatedItem) v
					.getTag();
			VideoInfo vi = VideoInfoCache.getCachedVideo(item.id);
			VideoDetailActivity.this.videoId = item.id;
			if (vi != null) {
				VideoDetailActivity.this.videoInfo = vi;
				VideoDetailActivity.this.reloadVideo();
			} else {
				VideoDetailActivity.this.loadState = 1;
				ContentCache.newVideoInfoTask(VideoDetailActivity.this.eventBus, item.id);
				VideoDetailActivity.this.detailView.showLoading();
			}
		}
	};

	/**
	 * Stores the unlock result in fields shared with the base player class. With extra_type_video
	 * it fills the single-video flags, pay link and service type; with extra_type_tv it fills
	 * tvStatusList with one status per entry, in reply order. tryWatchTime falls back to 0 when
	 * missing, and any other type leaves the other fields unchanged.
	 */
	private BundleCallback unlockStatusCallback = new BundleCallback() {
		@Override
		public void onResult(Bundle data) {
			if (data != null) {
				VideoDetailActivity.this.unlockType = data
						.getString("extra_type_unlock_video_status");
				VideoDetailActivity.this.tryWatchTime = data.getInt(
						"extra_player_try_see_time", 0);

				if (VideoDetailActivity.this.unlockType != null) {
					if (VideoDetailActivity.this.unlockType
							.equals("extra_type_video")) {
						VideoDetailActivity.this.videoResult = ((ApiVideoResult) data
								.getSerializable("extra_type_video_data"));

						if (VideoDetailActivity.this.videoResult != null) {
							VideoDetailActivity.this.canPlayFull = VideoDetailActivity.this.videoResult.videoStatus.fullPlayAllowed;
							VideoDetailActivity.this.canDownload = VideoDetailActivity.this.videoResult.videoStatus.canDownload;
							VideoDetailActivity.this.payLinkUrl = VideoDetailActivity.this.videoResult.videoStatus.payLinkUrl;
							VideoDetailActivity.this.serviceType = VideoDetailActivity.this.videoResult.videoStatus.serviceType;
						}
					} else if (VideoDetailActivity.this.unlockType
							.equals("extra_type_tv")) {
						ApiTvStatusResult ts = (ApiTvStatusResult) data
								.getSerializable("extra_type_tv_data");
						if (ts != null) {
							// A new list is built for each reply, so statuses from an earlier
							// reply are never mixed in.
							VideoDetailActivity.this.tvStatusList = new ArrayList<>();
							for (ApiTvStatusResult.TvStatus s : ts.statuses)
								VideoDetailActivity.this.tvStatusList
										.add(Integer.valueOf(s.status));
						}
					}
				}
			}
		}
	};

	// set again on every resume so the play button text follows the latest history
	private boolean historyPending = false;

	/**
	 * Runs for any dialog button; if the user is still not logged in, loginCallback is installed
	 * so its onRetry later syncs favourites.
	 */
	DialogInterface.OnClickListener loginDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!AppPrefs.isLoggedIn(VideoDetailActivity.this)) {
				VideoDetailActivity.this.setPlayCallback(VideoDetailActivity.this.loginCallback);
			}
		}
	};

	BaseVideoPlayActivity.PlayCallback loginCallback = new BaseVideoPlayActivity.PlayCallback() {
		@Override
		public void onMessage(String message) {
		}

		@Override
		public void onRetry(int code) {
			FavouritesSync.syncFavourites(VideoDetailActivity.this);
		}

		@Override
		public void onDone() {
		}
	};

	/**
	 * Maps the fields onto the child views that VideoDetailLayout exposes and attaches the
	 * listeners. buyButton and unlockButton both refer to purchaseButton, so the unlock listener,
	 * set after the buy listener, is the one that stays on that view.
	 */
	private void initViews() {
		this.detailView = new VideoDetailLayout(this);

		this.posterView = this.detailView.img;
		this.titleView = this.detailView.title;
		this.infoView = this.detailView.rate;
		this.directorView = this.detailView.director;
		this.episodeView = this.detailView.duration;
		this.actorView = this.detailView.actors;
		this.playCountView = this.detailView.playTimes;
		this.descriptionView = this.detailView.description;
		this.playButton = this.detailView.playButton;
		this.playMovieButton = this.detailView.episodeButton;
		this.buyButton = this.detailView.purchaseButton;
		this.favoriteButton = this.detailView.collectButton;
		this.unlockButton = this.detailView.purchaseButton;
		// The buy button stays hidden even though a listener is attached below.
		this.buyButton.setVisibility(View.GONE);

		this.relatedEmptyView = this.detailView.relatedState;
		this.errorView = this.detailView.stateError;
		this.relatedErrorView = this.detailView.relatedStateError;
		this.relatedScroll = this.detailView.relatedScroll;
		this.relatedContainer = this.detailView.relatedContainer;

		// The page starts in the loading state; bindVideoInfo or the error runnable moves it on.
		this.detailView.showLoading();
		this.playButton.setOnClickListener(this.playClickListener);
		this.playMovieButton.setOnClickListener(this.playMovieClickListener);
		this.detailView.downloadButton.setOnClickListener(this.downloadClickListener);
		this.favoriteButton.setOnClickListener(this.favoriteClickListener);
		this.buyButton.setOnClickListener(this.buyClickListener);
		this.unlockButton.setOnClickListener(this.unlockClickListener);
		this.relatedErrorView.setOnClickListener(this.relatedRetryListener);
		this.errorView.setOnClickListener(this.retryClickListener);

		this.detailView.setBackgroundResource(R.drawable.main_bg);
	}

	/**
	 * Reads video_id from the extras, and a non-positive id finishes the activity. With a cached
	 * VideoInfo the page binds at once and requests history and unlock status; otherwise a video
	 * info request is sent and its reply comes to onGettingVideoRecommends.
	 */
	private void loadVideoFromIntent() {
		this.videoInfo = null;
		Intent intent = getIntent();
		this.videoId = -1;
		if (intent != null) {
			Bundle extra = intent.getExtras();

			if (extra != null) {
				this.videoId = extra.getInt("video_id", -1);
				if (this.videoId > 0)
					this.videoInfo = VideoInfoCache.getCachedVideo(this.videoId);
				else {
					finish();
					return;
				}
			} else {
				finish();
			}
		}
		if (this.videoInfo == null) {
			ContentCache.newVideoInfoTask(this.eventBus, this.videoId);
		} else {
			ContentCache.newVideoDbTask(this.eventBus, this.videoInfo.id);
			bindVideoInfo();
			refreshUserProfile();
		}
	}

	/**
	 * Needs videoInfo already set; it clears the previous video's history and unlock state before
	 * requesting new ones and binding.
	 */
	private void reloadVideo() {
		this.historyRecord = null;
		this.tvStatusList = null;
		this.videoResult = null;
		this.canPlayFull = false;
		ContentCache.newVideoDbTask(this.eventBus, this.videoInfo.id);
		bindVideoInfo();
		refreshUserProfile();
	}

	/**
	 * Status 5 and 8 turn download off, while 1, 5 and 8 turn play on. For example, status 1
	 * allows both, status 5 allows play but not download, and status 2 allows download but not
	 * play. Any type other than movie passes true as the third flag to showDetail, and payType
	 * above 0 passes true as the second.
	 */
	private void bindVideoInfo() {
		if (this.videoInfo == null)
			return;
		this.loadState = 2;

		boolean dlEnabled = (this.videoInfo.status != 5)
				&& (this.videoInfo.status != 8);
		boolean playEnabled = (this.videoInfo.status == 5)
				|| (this.videoInfo.status == 1) || (this.videoInfo.status == 8);
		boolean changeEnabled = !this.videoInfo.type.equals("movie");

		this.detailView.showDetail(dlEnabled, this.videoInfo.payType > 0, changeEnabled);
		this.playButton.setEnabled(playEnabled);

		ImageLoader.loadImage(this.videoInfo.image, this.posterView,
				R.drawable.default_cover);
		this.detailView.setFollowing(this.videoInfo.following);
		this.titleView.setText(this.videoInfo.title);
		AppUtils.setFormattedText(this.infoView, this.videoInfo.score);
		this.playCountView.setText(getString(R.string.play_count,
				new Object[] { Integer.valueOf(this.videoInfo.playCount) }));

		// After a reset historyRecord is null here, so the label reads Play until a history reply
		// arrives while historyPending is set.
		if (this.historyRecord == null) {
			this.playButton.setContent(R.string.play,
					R.drawable.video_detail_btn_item_play_selector);
		} else {
			this.playButton.setContent(R.string.continue_play,
					R.drawable.video_detail_btn_item_play_selector);
		}
		if (VideoDao.isFavorite(this.videoInfo.id))
			this.favoriteButton
					.setContent(R.string.favorited,
							R.drawable.video_detail_btn_item_collected_selector);
		else {
			this.favoriteButton
					.setContent(R.string.favorite,
							R.drawable.video_detail_btn_item_no_collect_selector);
		}

		// Category 0 shows the duration, and category 3 with episodes shows the title of
		// episodes[0] as the latest episode. Every other case, including category 3 with no
		// episodes, shows the episode count.
		if ((this.videoInfo.category == 0)) {
			this.episodeView.setText(getString(R.string.duration,
					new Object[] { Integer.valueOf(this.videoInfo.duration) }));
		} else if (this.videoInfo.category == 3 && this.videoInfo.episodes != null
				&& this.videoInfo.episodes.length > 0) {
			this.episodeView.setText(getString(R.string.last_episode,
					new Object[] { this.videoInfo.episodes[0].title }));
		} else {
			this.episodeView.setText(getString(R.string.episode_num,
					new Object[] { Integer.valueOf(this.videoInfo.episodesCount) }));
		}

		// Directors are labelled host for category 3, hidden for category 4, and labelled director
		// for every other category.
		if (this.videoInfo.category == 3) {
			this.directorView.setVisibility(View.VISIBLE);
			this.directorView.setText(AppUtils.formatLabel(this, R.string.host,
					this.videoInfo.directors));
		} else if (this.videoInfo.category == 4)
			this.directorView.setVisibility(View.GONE);
		else {
			this.directorView.setVisibility(View.VISIBLE);
			this.directorView.setText(AppUtils.formatLabel(this, R.string.director,
					this.videoInfo.directors));
		}

		// Actors are labelled athletes for category 4, hidden for category 3, and labelled actors
		// for every other category.
		if (this.videoInfo.category == 4) {
			this.actorView.setVisibility(View.VISIBLE);
			this.actorView.setText(AppUtils.formatLabel(this, R.string.athlete,
					this.videoInfo.actors));
		} else if (this.videoInfo.category == 3) {
			this.actorView.setVisibility(View.GONE);
		} else {
			this.actorView.setVisibility(View.VISIBLE);
			this.actorView.setText(AppUtils.formatLabel(this, R.string.actor,
					this.videoInfo.actors));
		}

		this.descriptionView.setText(this.videoInfo.description);
		this.detailView.invalidate();
		// Every bind refreshes the related row, so changing videos also replaces the row.
		loadRelated();
	}

	/**
	 * Needs videoInfo. When related data came with the video, those items are rendered;
	 * otherwise the area shows loading text and a related request is sent.
	 */
	private void loadRelated() {
		if (this.videoInfo.relatedItems != null) {
			// the related videos that came with the video are the ones rendered
			this.videoRelated = null;
			this.relatedItems = this.videoInfo.relatedItems;
			// The render is posted rather than run inline, so it runs after the current bind
			// returns.
			this.mainHandler
					.post(new RelatedRenderTask(true));
		}
		else {
			// videoRelated is cleared so that renderRelated does not render an earlier video's
			// reply again before the new reply arrives.
			this.videoRelated = null;
			this.relatedItems = null;
			this.relatedErrorView.setVisibility(View.GONE);
			this.relatedEmptyView.setVisibility(View.VISIBLE);
			this.relatedEmptyView.setText(R.string.loading_data);
			this.relatedContainer.removeAllViews();
			VideoDetailLoader.requestRelated(this.eventBus, this.videoInfo.id);
		}
	}

	/**
	 * Requests the unlock status of the current video, which comes back to unlockStatusCallback;
	 * it does nothing until videoInfo is loaded.
	 */
	private void refreshUserProfile() {
		if (this.videoInfo != null) {
			int videoId = this.videoInfo.id;
			VideoUnlockHelper.unlockByVideoInfo(this.videoInfo, videoId,
					this.unlockStatusCallback);
		}
	}

	@Override
	protected View createContentView(Bundle savedInstanceState) {
		// Registration comes first so no reply is missed. initViews must build the views before
		// loadVideoFromIntent, which may bind data into them straight away.
		if (this.eventBus == null) {
			this.eventBus = new EventBus();
		}
		this.eventBus.register(this);
		initViews();
		loadVideoFromIntent();
		return this.detailView;
	}

	@Override
	protected boolean handleKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// Key-up events always return false.
		if (action == KeyEvent.ACTION_DOWN) {
			// Back finishes the activity, the D-pad moves focus through the layout's key methods,
			// the volume keys are consumed, and menu opens search. The confirm keys, and the play
			// key when no related item is focused, fall through to the shared handling below.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				this.detailView.KeyTop();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				this.detailView.KeyBottom();
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				this.detailView.KeyLeft();
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				this.detailView.KeyRight();
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			case KeyEvent.KEYCODE_MENU:
				openSearch();
				return true;
			// The play key on a focused related item plays that item at once with episode -1,
			// without opening its detail page.
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				View v = this.detailView.getCurrentFocusView();
				if ((v instanceof RelatedVideoItemView)) {
					VideoRelated.VideoRelatedItem item = (VideoRelated.VideoRelatedItem) v.getTag();
					if (item != null) {
						playVideo(v, item.id, -1);
					}
					return true;
				}
				break;
			}
			default:
				return false;
			}
			// confirm keys, and the play key when no related item is focused
			if (this.loadState == 0) {
				this.loadState = 1;
				this.detailView.showLoading();
				ContentCache.newVideoInfoTask(this.eventBus, this.videoId);
				return true;
			}
			if (this.relatedErrorView.isShown()) {
				loadRelated();
				return true;
			}
			View v = this.detailView.getCurrentFocusView();
			if (!(v instanceof RelatedVideoItemView)) {
				return v.performClick();
			}
			((RelatedVideoItemView) v).videoImage.performClick();
		}
		return false;
	}

	@Override
	public void onDone() {
	}

	/**
	 * Unregisters from the bus, so replies that arrive after release no longer reach this
	 * activity.
	 */
	@Override
	protected void releaseResources() {
		if (this.eventBus != null)
			this.eventBus.unregister(this);
	}

	/**
	 * Keeps the first record of the list as the history for this video, and a null or empty list
	 * means none. The play label changes only while historyPending is set, so only the first reply
	 * after each resume changes the label; later replies update only the record.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGettingHistoryVideo(ArrayList<HistoryRecord> records) {
		if ((records == null) || (records.size() == 0)) {
			this.historyRecord = null;
		} else {
			Log.e(TAG,
					"onGettingHistoryVideo: records.size:" + records.size()
							+ "--" + records.get(0).toString());
			this.historyRecord = records.get(0);
		}
		if (this.historyPending) {
			this.historyPending = false;
			if (this.historyRecord == null)
				this.playButton.setContent(R.string.play,
						R.drawable.video_detail_btn_item_play_selector);
			else
				this.playButton
						.setContent(R.string.continue_play,
								R.drawable.video_detail_btn_item_play_selector);
		}
	}

	/**
	 * Replies for any id other than the awaited videoId are ignored, such as one for a video the
	 * user left by choosing a related item; a matching reply is handled by loadVideoRunnable.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGettingVideoRecommends(VideoInfo v) {
		int id = v.id;
		if ((this.videoId == id) && (this.mainHandler != null))
			this.mainHandler.post(this.loadVideoRunnable);
	}

	/**
	 * Every related reply is stored and rendered as a normal result, with no check of which video
	 * it belongs to.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGettingVideoRelatedRecommends(VideoRelated related) {
		this.videoRelated = related;
		if (this.mainHandler != null) {
			this.mainHandler.post(new RelatedRenderTask(true));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Code 1011 marks the video load as failed and shows the page error; code 1013 renders the
	 * related row with its error view. Other codes are ignored here.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRequestError(RequestError error) {
		switch (error.errorCode) {
		case 1011:
			if (this.mainHandler != null)
				this.mainHandler.post(this.videoErrorRunnable);
			break;
		case 1013:
			if (this.mainHandler != null)
				this.mainHandler.post(new RelatedRenderTask(false));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new history request is sent only once videoInfo exists; before that,
		// loadVideoFromIntent or loadVideoRunnable sends it.
		this.historyPending = true;
		if (this.videoInfo != null)
			ContentCache.newVideoDbTask(this.eventBus, this.videoInfo.id);
	}

	/**
	 * Lets a renderRelated call be queued on mainHandler together with its flag: true for normal
	 * results and false for the related error.
	 */
	private class RelatedRenderTask implements Runnable {
		private boolean showEmpty;

		private RelatedRenderTask(boolean showEmpty) {
			this.showEmpty = showEmpty;
		}

		@Override
		public void run() {
			VideoDetailActivity.this.renderRelated(this.showEmpty);
		}
	}
}
