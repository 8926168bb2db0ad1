/*
 * Runs a TV home screen with three pages, history, favorites and downloads, shown in a pager under
 * a row of titles, and moves focus between the title row and the current page's panel in response
 * to remote keys. Each panel is filled from VideoDao or VideoDownloadManager, either at once or
 * after a short delay on a background thread. Broadcasts, resumes and a self-repeating timer
 * refresh the lists. The MENU key opens managed dialogs keyed by integer ids. Their chosen
 * HomeAction ids come back into the download, history and favorite handlers, and anything those
 * handlers do not handle goes to the shared menu handler.
 */
package com.sysato.tv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.tv.activity.base.BaseVideoPlayActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.dialog.FeedbackDialog;
import com.sysato.tv.helper.FavouritesSync;
import com.sysato.tv.helper.VideoRepository;
import com.sysato.tv.models.api.SearchRecommendModel;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ItemCache;
import com.sysato.tv.util.DownloadPaths;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.LauncherTitlesView;
import com.sysato.tv.view.RecordPanelView;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;
import com.bravovio.AppEnvironment;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel index i is the page at pager position i, so index 0 is history, 1 is favorites and 2 is
 * downloads, matching the title order set in createContentView. All listeners are built in the
 * constructor and attached to views once createContentView builds them.
 */
public class HomeActivity extends BaseVideoPlayActivity {
    private static final String TAG;
    /**
     * Delay in milliseconds, set to 1000 in the static block, between redraws of the downloads
     * panel by downloadRefreshRunnable.
     */
    private static long refreshInterval;
    /**
     * Index of the page on screen, from 0 to pageCount - 1. switchPage wraps it at both ends.
     */
    private int currentPage;
    // 0: title bar has focus, 1: the current panel has focus
    private int focusArea;
    private LauncherTitlesView titlesView;
    private DirectionViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * One vertical LinearLayout per page, each holding the matching panel. HomePagerAdapter hands
     * out these same instances instead of inflating new pages.
     */
    private LinearLayout[] pageContainers;
    private RecordPanelView[] panels;
    /**
     * Set true by MEDIA_PLAY_PAUSE and false by CENTER/ENTER before the focused item is clicked.
     * The history click path resets it to false after starting playback.
     */
    private boolean fromRemoteKey;
    private int screenWidth;
    private int screenHeight;
    private Handler handler;
    private BroadcastReceiver updateReceiver;
    private ResponseCallback recommendCallback;
    /**
     * Stays false until the first onResume, so that first resume does not repeat the loads
     * createContentView has just started.
     */
    private boolean started;
    private Runnable downloadRefreshRunnable;
    /**
     * The lists last loaded for the three panels. The delete handlers change them in place, and
     * the non-quick loaders assign them from a background thread.
     */
    private ArrayList<DownloadInfo> downloads;
    private ArrayList<HistoryRecord> histories;
    private ArrayList<FavoriteVideo> favorites;
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener historyClickListener;
    private View.OnClickListener favoriteClickListener;
    private View.OnClickListener recommendClickListener;
    DialogInterface.OnClickListener retryLoginListener;
    PlayCallback playCallback;
    /**
     * Filled with a recommendation item's integer id and passed to showLoading when a
     * recommendation is clicked.
     */
    private final String videoUriFormat = "truecolor-kankan://videos/%d";
    /**
     * Page count used for array sizes, pager count, index wrapping and splitting recommendations.
     */
    private int pageCount = 3;
    
    /**
     * Menu actions offered in the item dialogs. id is the code handed to onDownloadAction,
     * onHistoryAction, onFavoriteAction and handleMenuAction, and labelResId is the text shown for
     * that entry. The ids skip 3 and 6, so code must compare against these fields rather than
     * ordinal().
     */
    enum HomeAction {
        PLAY(0, R.string.play),
        START(1, R.string.start_download),
        STOP(2, R.string.stop_download),
        DELETE(4, R.string.del_download),
        CLEAR(5, R.string.clear_download),
        LINE_SETTING(7, R.string.setting_change_user_line),
        HISTORY_DELETE(8, R.string.histyory_delete),
        HISTORY_CLEAR(9, R.string.history_clear),
        FAVOR_DELETE(10, R.string.favorite_delete),
        FAVOR_CLEAR(11, R.string.favorite_clear),
        DETAIL(12, R.string.detail),
        PLAY_FEEDBACK(13, R.string.play_feedback);

        int id;
        int labelResId;

        private HomeAction(int id, int labelResId) {
            this.id = id;
            this.labelResId = labelResId;
        }
    }

    static {
        TAG = HomeActivity.class.getCanonicalName();
        refreshInterval = 1000;
    }

    public HomeActivity() {
        // Bound to the main looper so that runnables posted from the loader threads and the
        // refresh timer run on the UI thread, where the panels can be changed.
        this.handler = new Handler(Looper.getMainLooper());    
        // Registered in createContentView for the four actions below and unregistered in
        // releaseResources. History and favorites are reloaded in quick mode, meaning
        // synchronously on the receiving thread.
        this.updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
                if ("com.sysato.tv.intent.action.update_history".equals(action)) {
                    HomeActivity.this.loadHistory(true);
                }
                else if("com.sysato.tv.intent.action.update_favorite".equals(action)) {
                	HomeActivity.this.loadFavorites(true);
                }
                else if("com.sysato.tv.intent.action.download_update".equals(action)) {
                	// A download update reloads the list only while VideoDownloadManager reports
                	// an active download.
                	if(VideoDownloadManager.hasActive()) {
                		HomeActivity.this.loadDownloads(true);
                	}
                }
                else if("com.sysato.tv.intent.action.finish_clean_download_video".equals(action)) {
                    // After a cleanup the list is fetched again. If it is now empty, focus goes
                    // back to the title row before the empty list is bound, so it does not stay on
                    // a panel with nothing in it.
                    HomeActivity.this.downloads = VideoDownloadManager.getAll();
                    if (HomeActivity.this.downloads.size() != 0) {
                        HomeActivity.this.panels[2].setData(HomeActivity.this.downloads);
                        return;
                    }

                    HomeActivity.this.setFocusArea(0, false);
                    HomeActivity.this.panels[2].setData(HomeActivity.this.downloads);
                    return;
                }
            }
        };
        // Splits the recommendation list evenly across the pages. unit is size / pageCount with
        // integer division, so with 10 items and 3 pages unit is 3, the pages get items [0,3),
        // [3,6) and [6,9), and item 9 is not shown. With fewer items than pages, unit is 0 and
        // every page gets an empty sublist.
        this.recommendCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if ((response != null) && ((response.data instanceof SearchRecommendModel))){
                    SearchRecommendModel model = (SearchRecommendModel)response.data;
                    if (model.status.equals("success")) {
                        List<SearchRecommendModel.SearchRecommendItem> items = model.items;
                        int unit = items.size() / HomeActivity.this.pageCount;
                        int i;
                        for (i = 0; i < HomeActivity.this.pageCount; ++i) {
                            HomeActivity.this.panels[i].setRecommendData(items.subList(unit * i, unit * (i + 1)));
                        }
                    }
                }
            }
        };
        this.started = false;
        // Reposts itself after refreshInterval for as long as a download is active, then rebinds
        // the downloads panel. It does not fetch the list again; it redraws whatever list the
        // downloads field holds. Once nothing is active it runs one last time and stops.
        this.downloadRefreshRunnable = new Runnable() {
            @Override
            public void run() {
            	if(VideoDownloadManager.hasActive()){
                	HomeActivity.this.handler.postDelayed(this, HomeActivity.refreshInterval);
                }
                HomeActivity.this.panels[2].setData(HomeActivity.this.downloads);
            }
        };
        // The download item's tag decides the action. Status 2 plays the file, status 0 restarts
        // the download, and any other status shows a "not finished" toast.
        this.downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (null != tag) {
                    if ((tag instanceof DownloadInfo)) {
                        DownloadInfo downloadInfo = (DownloadInfo)tag;
                        if (2 == downloadInfo.status) {
                            HomeActivity.this.onDownloadAction(HomeAction.PLAY.id, downloadInfo);
                        }
                    	else if (downloadInfo.status == 0) {
                            // When AppEnvironment.isTablet is false, the restart is refused with
                            // the no-network toast and nothing else happens.
                            if (!AppEnvironment.isTablet) {
                                Toast.makeText(HomeActivity.this, R.string.no_network_redownload_tip, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The download starts only if its directory exists or can be made. The
                            // refresh timer is then restarted so the panel shows progress.
                            if (DownloadPaths.ensureDirectory(downloadInfo.directory)) {
                                VideoDownloadManager.start(HomeActivity.this, downloadInfo.videoId, downloadInfo.episodeId);
                                HomeActivity.this.scheduleDownloadRefresh();
                            }
                            else {
                                Toast.makeText(HomeActivity.this, R.string.download_file_error, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            ToastBuilder.showResToast(HomeActivity.this, R.string.download_not_finish, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        };
        // A completed download of the recorded episode is opened straight in QxPlayerActivity with
        // the saved position. Otherwise the record goes through playVideo from the base activity.
        this.historyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (null != tag) {
                    if ((tag instanceof HistoryRecord)) {
                        HistoryRecord historyRecord = (HistoryRecord)tag;
                        if (VideoDao.isDownloadCompleted(historyRecord.videoId, historyRecord.episodeId)) {
                            Intent newIntent = new Intent(HomeActivity.this,
                                    QxPlayerActivity.class);
                            // The later put of "episode_id" replaces the earlier one, so the
                            // extras carry the record's episodeId, its site type and a start
                            // position where a negative value becomes 0.
                            Bundle bd = new Bundle();
                            bd.putInt("video_id", historyRecord.videoId);
                            if (historyRecord.episodeId >= 0) {
                                bd.putInt("episode_id", historyRecord.videoId);
                            }
                        	if(historyRecord != null) {
                                bd.putInt("episode_id", historyRecord.episodeId);
                        		bd.putString("site_type", historyRecord.siteType);
                        		bd.putInt("cur_position", historyRecord.lastPosition<0?0:historyRecord.lastPosition);
                        	}
                            newIntent.putExtras(bd);
                            HomeActivity.this.startActivity(newIntent);
                        } else {
                            if (!AppEnvironment.isTablet) {
                                Toast.makeText(HomeActivity.this, R.string.error_info, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            
                            // unlockType is cleared before playVideo so that no earlier value
                            // carries over into this play request.
                            HomeActivity.this.unlockType = null;
                            HomeActivity.this.playVideo(v, historyRecord.videoId, historyRecord.episodeId);
                            HomeActivity.this.fromRemoteKey = false;
                        }
                    }
                }
            }
        };
        this.favoriteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // The isTablet check runs before the tag type is checked, so when the flag is
                // false every favorite click only shows the error toast.
                if (!AppEnvironment.isTablet) {
                    Toast.makeText(HomeActivity.this, R.string.error_info, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tag instanceof FavoriteVideo) {
                    FavoriteVideo favoriteVideo = (FavoriteVideo)tag;
                    Intent newIntent = new Intent();
                    newIntent.setClass(HomeActivity.this, VideoDetailActivity.class);
                    newIntent.putExtra("video_id", favoriteVideo.videoId);
                    HomeActivity.this.startActivity(newIntent);
                }
            }
        };
        this.recommendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the tag to be a SearchRecommendItem or null. A null tag is
                // ignored.
                SearchRecommendModel.SearchRecommendItem searchRecommendItem = (SearchRecommendModel.SearchRecommendItem)v.getTag();
                if (null != searchRecommendItem)
                    HomeActivity.this.showLoading(String.format(videoUriFormat, new Object[]{Integer.valueOf(searchRecommendItem.id)}));
            }
        };

        this.retryLoginListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Registers playCallback again with the base activity so that the next play
                // attempt reports through it.
                HomeActivity.this.setPlayCallback(playCallback);
            }
        };
        this.playCallback = new PlayCallback() {
            @Override
            public void onDone() {

            }

            @Override
            public void onMessage(String msg) {
                // The message text passed in is not shown; the fixed login_failed string is shown
                // in its place.
                ToastBuilder.showToast(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT);
            }

            @Override
            public void onRetry(int times) {
                ToastBuilder.showToast(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.is_syncing_cloud), Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * Builds the per-download menu. The first entry depends on status, and DELETE and CLEAR always
     * follow. For example, status 1 gives [STOP, DELETE, CLEAR], status 3 or 4 gives [START,
     * DELETE, CLEAR], and an unknown status gives only [DELETE, CLEAR].
     */
    private ArrayList<HomeAction> getDownloadActions(DownloadInfo downInfo) {
        ArrayList<HomeAction> actions = new ArrayList<HomeAction>();

        if (1 == downInfo.status) {
            actions.add(HomeAction.STOP);
        } else if (0 == downInfo.status) {
            actions.add(HomeAction.START);
        } else if ((3 == downInfo.status)
                || (4 == downInfo.status)) {
            actions.add(HomeAction.START);
        } else if (2 == downInfo.status) {
            actions.add(HomeAction.PLAY);
        }

        actions.add(HomeAction.DELETE);
        actions.add(HomeAction.CLEAR);

        return actions;
    }

    /**
     * Moving to a different area flips the selection based on the old value. Leaving 0 focuses the
     * current panel and unselects the titles; leaving anything else does the reverse. When the
     * area is already 1, the panel is refocused and enterPanle is passed through; it has no effect
     * in any other case.
     */
    private void setFocusArea(int area, boolean enterPanle) {
        if (focusArea != area) {
            if (focusArea == 0) {
                titlesView.setSelected(false);
                panels[currentPage].setFocused(true, false);
            } else {
                panels[currentPage].setFocused(false, false);
                titlesView.setSelected(true);
            }
            focusArea = area;
        } else if (focusArea == 1) {
            panels[currentPage].setFocused(true, enterPanle);
        }
    }

    /**
     * Returns labels in the same order as the list, so a dialog's item index can be used directly
     * as an index into that list.
     */
    private String[] getActionLabels(ArrayList<HomeAction> labels) {
        int size = labels.size();
        String[] labelStrs = new String[size];

        for (int i = 0; i < size; ++i) {
            labelStrs[i] = this.getString(((HomeAction)labels.get(i)).labelResId);
        }

        return labelStrs;
    }

    /**
     * In quick mode the list is read and bound on the caller's thread. Otherwise the panel shows
     * its loading state, and a new thread waits about 500 ms, fetches the list and binds it on the
     * UI thread.
     */
    private void loadDownloads(boolean quickMode) {
        if(quickMode) {
            downloads = VideoDownloadManager.getAll();
            panels[2].setData(downloads);
        }
    	else {
            panels[2].showLoading();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait() needs the runnable's own monitor, hence the synchronized block.
                    // Nothing calls notify on it, so the wait simply acts as a 500 ms delay, and
                    // an interrupt just ends it early.
                    synchronized (this) {
                        try {
                        	wait(500);
                        }
                        catch (InterruptedException e) {
                        }
                    }
                    
                    downloads = VideoDownloadManager.getAll();
                    runOnUiThread(new Runnable() {
                    	@Override
                    	public void run() {
                            panels[2].setData(downloads);
                        }
                    });
                }
            }).start();
    	}
    }
    
    /**
     * swipe is computed before wrapping, so going left from page 0 (idx -1) gives swipe true and
     * lands on page 2, and going right from page 2 (idx 3) gives swipe false and lands on page 0.
     * Calling this with the current index does nothing. The pager's own page-change callback calls
     * back in with the new index, which equals currentPage and so is ignored.
     */
    private void switchPage(int idx) {
        if (idx != currentPage) {
            boolean swipe = currentPage > idx ? true : false;
            if (idx < 0) {
                idx = pageCount - 1;
            }
            if (idx >= pageCount) {
                idx = 0;
            }
            panels[currentPage].clearFocus();
            currentPage = idx;
            viewPager.setCurrentItem(currentPage);
            titlesView.setTitlePosition(idx);
            // When the panel had focus, focus stays in the new panel only if it is showing a list;
            // otherwise it goes back to the title row.
            if (focusArea == 1) {
                if (!panels[currentPage].isShowingList()) {
                    setFocusArea(0, swipe);
                } else {
                    setFocusArea(1, swipe);
                }
            }

        }
    }

    /**
     * Same quick and delayed paths as loadDownloads. Passing -1 to getRecentPlayRecords is the
     * limit value used everywhere in this class for the full history list.
     */
    private void loadHistory(boolean quickMode) {
        if (quickMode) {
            histories = VideoDao.getRecentPlayRecords(-1);
            panels[0].setData(histories);
        }
        else {
            panels[0].showLoading();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                        	wait(500);
                        }
                        catch (InterruptedException e) {
                        }
                    }

                    histories = VideoDao.getRecentPlayRecords(-1);
                    // Posts through the main-looper handler instead of runOnUiThread. Both bind
                    // the list on the UI thread.
                    HomeActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
							HomeActivity.this.panels[0].setData(histories);
						}
                    });
                }
            }).start();
        }
    }

    /**
     * Same quick and delayed paths as loadHistory, for the favorites panel at index 1.
     */
    private void loadFavorites(boolean quickMode) {
        if (quickMode) {
            favorites = VideoDao.getFavoriteVideos(false, -1);
            panels[1].setData(favorites);
        }
        else {
            panels[1].showLoading();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                        	wait(500);
                        }
                        catch (InterruptedException e) {
                        }
                    }
                    
                    favorites = VideoDao.getFavoriteVideos(false, -1);
                    HomeActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            panels[1].setData(favorites);
                        }
                    });
                }
            }).start();
        }
    }
    
    /**
     * Turns the clear and line-setting action ids into the managed dialog ids handled by
     * onCreateDialog(int). Any other id, such as PLAY_FEEDBACK here, does nothing. The method
     * returns true in every case.
     */
    private boolean handleMenuAction(int id) {
        if (id == HomeAction.CLEAR.id) {
            showDialog(1006);
        } else if (id == HomeAction.LINE_SETTING.id) {
            showDialog(106);
        } else if (id == HomeAction.HISTORY_CLEAR.id) {
            showDialog(101);
        } else if (id == HomeAction.FAVOR_CLEAR.id) {
            showDialog(102);
        }

        return true;
    }

    
    private void loadRecommendations() {
        TvApi.searchRecommend(this.recommendCallback);
    }

    /**
     * Cancelling first keeps at most one pending copy of the runnable. Without it, each start or
     * resume would add another self-repeating chain and speed up the redraws.
     */
    private void scheduleDownloadRefresh() {
        cancelDownloadRefresh();
        this.handler.postDelayed(this.downloadRefreshRunnable, refreshInterval);
    }

    private void cancelDownloadRefresh() {
        this.handler.removeCallbacks(this.downloadRefreshRunnable);
    }
    
    /**
     * Entries added to the end of every item menu. The item-specific actions are inserted in front
     * of them.
     */
    private ArrayList<HomeAction> getSharedActions() {
        ArrayList<HomeAction> actions = new ArrayList<HomeAction>();
        actions.add(HomeAction.LINE_SETTING);
        actions.add(HomeAction.PLAY_FEEDBACK);
        return actions;
    }
    
    @Override
    protected View createContentView(Bundle savedInstanceState) {
        // The receiver is registered before the views exist. A broadcast that arrives before
        // panels is assigned would find it null.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sysato.tv.intent.action.update_history");
        filter.addAction("com.sysato.tv.intent.action.update_favorite");
        filter.addAction("com.sysato.tv.intent.action.download_update");
        filter.addAction("com.sysato.tv.intent.action.finish_clean_download_video");
        this.registerReceiver(this.updateReceiver, filter);
        this.resumeFromIntent();
        View v = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        this.titlesView = new LauncherTitlesView(this);
        // Measures the title row with AT_MOST screen bounds to get its natural size, which is then
        // used as fixed layout params.
        this.titlesView.measure(View.MeasureSpec.makeMeasureSpec(this.screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(this.screenHeight, View.MeasureSpec.AT_MOST));
        int titlesW = this.titlesView.getMeasuredWidth();
        int titlesH = this.titlesView.getMeasuredHeight();
        LinearLayout container = (LinearLayout)v.findViewById(R.id.home_title_container);
        // The top padding scales with screen width against a 1920-pixel reference. For example, a
        // 1280-pixel-wide screen gets 1280 * 30 / 1920 = 20 pixels.
        container.setPadding(0, this.screenWidth * 30 / 1920, 0, 0);
        container.addView(this.titlesView, new LinearLayout.LayoutParams(titlesW, titlesH));
        this.viewPager = (DirectionViewPager)v.findViewById(R.id.home_viewpager);
        // ViewPager raises limits below 1 to its default of 1 and logs a warning.
        this.viewPager.setOffscreenPageLimit(-1);
        this.titlesView.setPageTitles(new String[]{this.getResources().getString(R.string.history),
                this.getResources().getString(R.string.favorite),
                this.getResources().getString(R.string.download)});
        this.titlesView.setSelected(true);
        this.titlesView.setTitleClickListener(new LauncherTitlesView.TitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                HomeActivity.this.switchPage(position);
            }

        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                HomeActivity.this.switchPage(position % HomeActivity.this.pageCount);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        this.panels = new RecordPanelView[pageCount];
        this.pageContainers = new LinearLayout[pageCount];
        // The selection drawable is applied only so its padding can be read into padingRect, and
        // then the background is made transparent.
        this.viewPager.setBackgroundResource(R.drawable.launcher_item_select_bg);
        Rect padingRect = new Rect();
        this.viewPager.getBackground().getPadding(padingRect);
        int padding = padingRect.left;
        this.viewPager.setBackgroundColor(Color.TRANSPARENT);

        for (int i = 0; i < pageCount; ++i) {
            panels[i] = new RecordPanelView(this);
            panels[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            panels[i].setRecommendClickListener(this.recommendClickListener);
            this.pageContainers[i] = new LinearLayout(this);
            this.pageContainers[i].setOrientation(LinearLayout.VERTICAL);
            this.pageContainers[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.pageContainers[i].addView(panels[i]);
        }

        panels[0].setRecordCLickListener(this.historyClickListener);
        panels[1].setFavouriteCLickListener(this.favoriteClickListener);
        panels[2].setDownloadCLickListener(this.downloadClickListener);
        // The starting page comes from the "activity_current_type" extra. Values of 2 or more are
        // clamped to the last page, and a value of -1 wraps to the last page through switchPage.
        int currentType = this.getIntent().getIntExtra("activity_current_type", 0);
        this.pagerAdapter = new HomePagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        if (currentType >= pageCount - 1) {
        	currentType = pageCount - 1;
        }
        if (currentPage != currentType) {
            switchPage(currentType);
        }
        
        // All three panels load in delayed mode, each on its own thread. Recommendations are
        // requested separately and split by recommendCallback.
        loadDownloads(false);
        loadHistory(false);
        loadFavorites(false);
        
        loadRecommendations();
        this.fromRemoteKey = false;
        return v;
    }

    /**
     * Handles every action chosen from a download menu. Ids not listed here, such as CLEAR,
     * LINE_SETTING and PLAY_FEEDBACK, go to handleMenuAction.
     */
    protected void onDownloadAction(int action, DownloadInfo downloadInfo) {
        int videoId = downloadInfo.videoId;
        int episodeId = downloadInfo.episodeId;
        String filePath = downloadInfo.directory;

        if (action == HomeAction.PLAY.id) {
            Intent newIntent = new Intent(this, QxPlayerActivity.class);
            Bundle bd = new Bundle();
            bd.putInt("video_id", videoId);
            if (episodeId >= 0) {
                bd.putInt("episode_id", episodeId);
            }
            // If a play record exists for this video and episode, its episode id, site type and
            // last position (negative becomes 0) override the defaults, so playback resumes where
            // it stopped.
            HistoryRecord history = VideoDao.getPlayRecord(videoId, episodeId);
            if (history != null) {
                bd.putInt("episode_id", history.episodeId);
        		bd.putString("site_type", history.siteType);
        		bd.putInt("cur_position", history.lastPosition<0?0:history.lastPosition);
        	}
            newIntent.putExtras(bd);
            HomeActivity.this.startActivity(newIntent);
        } else if (action == HomeAction.START.id) {
            // Same isTablet check and directory check as the download click listener, followed by
            // a restart of the refresh timer.
            if (!AppEnvironment.isTablet) {
                Toast.makeText(this, R.string.no_network_redownload_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            
            if (DownloadPaths.ensureDirectory(filePath)) {
                VideoDownloadManager.start(this, videoId, episodeId);
                scheduleDownloadRefresh();
            }
            else {
                Toast.makeText(this, R.string.download_file_error, Toast.LENGTH_LONG).show();
            }
        } else if (action == HomeAction.STOP.id) {
            VideoDownloadManager.pause(this, videoId, episodeId);
        } else if (action == HomeAction.DELETE.id) {
            // Delete asks for confirmation first. The DownloadInfo travels in the bundle to
            // onCreateDialog(int, Bundle) under id 1005.
            Bundle bd = new Bundle();
            bd.putParcelable("download_info", downloadInfo);
            showDialog(1005, bd);
        } else {
            handleMenuAction(action);
        }
    }

    /**
     * FAVOR_DELETE removes the favorite from the database and then from the in-memory list. DETAIL
     * opens the detail screen, and anything else goes to handleMenuAction.
     */
    public void onFavoriteAction(int action, FavoriteVideo favoriteVideo) {
        if (action == HomeAction.FAVOR_DELETE.id) {
            final int videoId = favoriteVideo.videoId;
            VideoDao.removeFavorite(this, videoId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Stops at the first match. Breaking right after remove also keeps the
                	// for-each loop from going on over a list it has just changed, which would
                	// throw ConcurrentModificationException.
                	for(FavoriteVideo favi : favorites) {
                		if(favi.videoId == videoId) {
                			favorites.remove(favi);
                            // When the last favorite is removed, focus returns to the title row
                            // before the empty list is bound.
                            if (favorites == null || favorites.size() == 0) {
                                HomeActivity.this.setFocusArea(0, false);
                            }

                            panels[1].setData(favorites);
                			break;
                		}
                	}
                }
                
            });
        } else if (action == HomeAction.DETAIL.id) {
            Intent newIntent = new Intent(this, VideoDetailActivity.class);
            Bundle bd = new Bundle();
            bd.putInt("video_id", favoriteVideo.videoId);
            newIntent.putExtras(bd);
            HomeActivity.this.startActivity(newIntent);
        } else {
            handleMenuAction(action);
        }
    }

    /**
     * Same pattern as onFavoriteAction for history records. PLAY_FEEDBACK opens a FeedbackDialog
     * for the record.
     */
    public void onHistoryAction(int action, HistoryRecord historyRecord) {
        if (action == HomeAction.HISTORY_DELETE.id) {
            final int videoId = historyRecord.videoId;
            // Only the first in-memory record with this videoId is removed below, although the
            // database call deletes by videoId alone.
            VideoDao.deletePlayRecord(videoId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	for(HistoryRecord hris : histories) {
                		if(hris.videoId == videoId) {
                			histories.remove(hris);
                            if (histories == null || histories.size() == 0) {
                                HomeActivity.this.setFocusArea(0, false);
                            }

                            panels[0].setData(histories);
                			break;
                		}
                	}
                }
                
            });
        } else if (action == HomeAction.DETAIL.id) {
            Intent newIntent = new Intent(this, VideoDetailActivity.class);
            Bundle bd = new Bundle();
            bd.putInt("video_id", historyRecord.videoId);
            newIntent.putExtras(bd);
            HomeActivity.this.startActivity(newIntent);
        } else if (action == HomeAction.PLAY_FEEDBACK.id) {
            FeedbackDialog feedBackDialog = new FeedbackDialog(this, historyRecord);
            // Returning false leaves every key to the dialog's default handling.
            feedBackDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            feedBackDialog.show();
        }
        else {
            this.handleMenuAction(action);
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        boolean consume = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
            		// The player binder's listener is detached and the reference dropped before
            		// finishing, so no player callback comes back into this activity.
            		if(playerBinder != null) {
                    	playerBinder.setListener(null);
                        playerBinder = null;
            		}
            		
                    ItemCache.clearAll();
                    finish();
                    consume = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // In the panel, UP goes to the panel first. If the panel cannot move up, for
                    // example from its top row, focus goes back to the title row.
                    if (focusArea == 1) {
                        if (!panels[currentPage].keyUp()) {
                            setFocusArea(0, false);
                        }
                    }
                    consume = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // From the title row, DOWN enters the panel only when it is showing a list; an
                    // empty or recommendation-only panel keeps focus on the titles.
                    if (focusArea == 0) {
                        if (panels[currentPage].isShowingList()) {
                            setFocusArea(1, false);
                        }
                    } else if (focusArea == 1) {
                        panels[currentPage].keyDown();
                    }

                    consume = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The panel gets LEFT first when it has focus. Otherwise, or when it is
                    // already at its edge, the page changes and wraps from the first page to the
                    // last.
                    if (focusArea != 0 && panels[currentPage].keyLeft()) {
                        consume = true;
                    } else {
                        panels[currentPage].setFocused(false, false);
                        switchPage(currentPage - 1);
                        consume = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Same as LEFT, but moving forward and wrapping from the last page to the
                    // first.
                    if (focusArea != 0 && panels[currentPage].keyRight()){
                    	consume = true;
                    } else {
                        panels[currentPage].setFocused(false, false);
                        switchPage(currentPage + 1);
                        consume = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Clicking the focused item runs the panel's click listener with fromRemoteKey
                    // set to false; MEDIA_PLAY_PAUSE below does the same with it set to true.
                    this.fromRemoteKey = false;
                    if (focusArea == 1) {
                        panels[currentPage].getCurrentView().callOnClick();
                    }

                    consume = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    this.fromRemoteKey = true;
                    if (focusArea == 1) {
                        panels[currentPage].getCurrentView().callOnClick();
                    }

                    consume = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Volume keys are consumed here, so they never reach the default handling.
                    consume = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    consume = true;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (focusArea == 1) {
                        // While the panel shows recommendations instead of records, MENU is swallowed.
                        if (panels[currentPage].isShowingRecommend()) {
                            consume = true;
                            break;
                        }

                        // The focused view's tag is cast to the record type of the current page
                        // and handed to the item-menu dialog in a bundle: 1007 for history, 1008
                        // for favorites, 1004 for downloads.
                        Object tag = panels[currentPage].getCurrentView().getTag();
                        Bundle bd = new Bundle();

                        switch (currentPage) {
                            case 0:
                                bd.putSerializable("history_info", (HistoryRecord) tag);
                                showDialog(1007, bd);
                                break;
                            case 1:
                                bd.putSerializable("favorite_info", (FavoriteVideo) tag);
                                showDialog(1008, bd);
                                break;
                            case 2:
                                bd.putParcelable("download_info", (DownloadInfo) tag);
                                showDialog(1004, bd);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With focus on the titles, MENU offers the page-wide clear dialog: 101
                        // for history, 102 for favorites, 1006 for downloads.
                        switch (currentPage) {
                            case 0:
                                showDialog(101);
                                break;
                            case 1:
                                showDialog(102);
                                break;
                            case 2:
                                showDialog(1006);
                                break;
                            default:
                                break;
                        }
                    }
                    consume = true;
                    break;
            }
        }

        return consume;
    }

    @Override
    protected void releaseResources() {
        // Undoes the registerReceiver call made in createContentView.
        this.unregisterSafely(this.updateReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final String[] labels;
        Dialog dialog;
        switch (id) {
            case 101: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setMessage(R.string.clear_history_confirm);
                dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Records are deleted in the database, the field is reloaded, focus moves
                        // to the titles and the panel is bound to null rather than to the reloaded
                        // list.
                        VideoDao.deletePlayRecords();
                        histories = VideoDao.getRecentPlayRecords(-1);
                        HomeActivity.this.setFocusArea(0, false);
                        panels[0].setData(null);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = dialogBuilder.create();
                break;
            }
            case 102: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setMessage(R.string.clear_favorite_confirm);
                dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Besides marking the videos deleted, the saved uid and access token are
                        // cleared, so this clear also acts as a sign-out in AppPrefs.
                        VideoRepository.markVideosDeleted(HomeActivity.this);
                        AppPrefs.setLastUid(HomeActivity.this, null);
                        AppPrefs.setLastAccessToken(HomeActivity.this, null);
                        favorites = VideoDao.getFavoriteVideos(false, -1);
                        HomeActivity.this.setFocusArea(0, false);
                        panels[1].setData(null);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = dialogBuilder.create();
                break;
            }
            case 106: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.setting_change_user_line);
                dialogBuilder.setCancelable(true);
                labels = new String[]{this.getString(R.string.setting_domestic_line),
                        this.getString(R.string.setting_oversea_line)};
                // AppPrefs.lineType preselects the current line. The chosen index (0 for domestic,
                // 1 for overseas) is saved with setUserLine.
                dialogBuilder.setSingleChoiceItems(labels, AppPrefs.lineType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppPrefs.setUserLine(HomeActivity.this, which);
                    }
                });
                dialog = dialogBuilder.create();
                break;
            }
            case 1006: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.app_name);
                dialogBuilder.setMessage(R.string.clear_download);
                // Not cancelable, so only the two buttons close it. OK cancels the refresh timer
                // before the manager refresh so the timer does not redraw the panel while it is
                // being cleared.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeActivity.this.dismissDialog(1006);
                        HomeActivity.this.cancelDownloadRefresh();
                        VideoDownloadManager.refresh(HomeActivity.this);
                        panels[2].setData(null);
                        HomeActivity.this.setFocusArea(0, false);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = dialogBuilder.create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle arg) {
        ArrayList<HomeAction> actions;
        String[] labels;
        Dialog dialog;
        if (arg == null) {
            dialog = super.onCreateDialog(id, null);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    HomeActivity.this.removeDialog(id);
                }
            });
            // 1005 confirms one download's deletion. OK stops it through VideoDownloadManager
            // using the application context, and a missing DownloadInfo gives a null dialog.
            if (1005 == id) {
                final DownloadInfo downloadInfo = (DownloadInfo)arg.getParcelable("download_info");
                if (null == downloadInfo) {
                    dialog = null;
                } else {
                    dialogBuilder.setTitle(downloadInfo.showTitle);
                    dialogBuilder.setMessage(R.string.del_download);
                    dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HomeActivity.this.removeDialog(id);
                            VideoDownloadManager.stop(HomeActivity.this.getApplicationContext(), downloadInfo);
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HomeActivity.this.removeDialog(id);
                        }
                    });
                    dialog = dialogBuilder.create();
                }
            } else {
                // Every item menu starts from [LINE_SETTING, PLAY_FEEDBACK] with its own actions
                // inserted in front. A missing item in the bundle breaks out of the switch to the
                // generic settings menu below.
                actions = this.getSharedActions();
                switch (id) {
                    case 1004:
                        final DownloadInfo downloadInfo = (DownloadInfo)arg.getParcelable("download_info");
                        if (downloadInfo == null) {
                            break;
                        }
                        // For example, a finished download (status 2) gives [PLAY, DELETE, CLEAR,
                        // LINE_SETTING, PLAY_FEEDBACK], and the chosen index is mapped back
                        // through actions.
                        actions.addAll(0, this.getDownloadActions(downloadInfo));
                        final String[] labels_1 = this.getActionLabels(actions);
                        dialogBuilder.setTitle(downloadInfo.showTitle);
                        dialogBuilder.setItems(labels_1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HomeActivity.this.removeDialog(1004);
                                if ((which >= 0) && (which < labels_1.length)) {
                                    HomeActivity.this.onDownloadAction(((HomeAction)actions.get(which)).id, downloadInfo);
                                }

                            }
                        });
                        return dialogBuilder.create();
                    case 1007:
                        final HistoryRecord historyInfo = (HistoryRecord)arg.getSerializable("history_info");
                        if (historyInfo == null) {
                            break;
                        }
                        dialogBuilder.setTitle(historyInfo.showTitle);
                        // Each add at index 0 goes in front of the previous one, so the final
                        // order is [DETAIL, HISTORY_DELETE, HISTORY_CLEAR, LINE_SETTING,
                        // PLAY_FEEDBACK].
                        actions.add(0, HomeAction.HISTORY_CLEAR);
                        actions.add(0, HomeAction.HISTORY_DELETE);
                        actions.add(0, HomeAction.DETAIL);
                        final String[] labels_2 = this.getActionLabels(actions);
                        dialogBuilder.setItems(labels_2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HomeActivity.this.removeDialog(1007);
                                if ((which >= 0) && (which < labels_2.length)) {
                                    HomeActivity.this.onHistoryAction(((HomeAction)actions.get(which)).id, historyInfo);
                                }

                            }
                        });
                        return dialogBuilder.create();
                    case 1008:

                        final FavoriteVideo favorite = (FavoriteVideo)arg.getSerializable("favorite_info");
                        if (favorite == null) {
                            break;
                        }
                        dialogBuilder.setTitle(favorite.showTitle);
                        // The final order is [FAVOR_DELETE, FAVOR_CLEAR, LINE_SETTING,
                        // PLAY_FEEDBACK]. A choice of PLAY_FEEDBACK ends in handleMenuAction,
                        // which has no branch for it.
                        actions.add(0, HomeAction.FAVOR_CLEAR);
                        actions.add(0, HomeAction.FAVOR_DELETE);
                        final String[] labels_3 = this.getActionLabels(actions);
                        dialogBuilder.setItems(labels_3, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HomeActivity.this.removeDialog(1008);
                                if ((which >= 0) && (which < labels_3.length)) {
                                    HomeActivity.this.onFavoriteAction(((HomeAction)actions.get(which)).id, favorite);
                                }

                            }
                        });
                        return dialogBuilder.create();
                    default:
                        return super.onCreateDialog(id, arg);
                }

                // Reached only when the bundle lacked the item. It shows only the shared actions
                // under the "setting" title and sends the choice straight to handleMenuAction.
                dialogBuilder.setTitle(R.string.setting);
                labels = this.getActionLabels(actions);
                final String[] labels_4 = labels;
                dialogBuilder.setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which >= 0 && which < labels_4.length) {
                            HomeActivity.this.handleMenuAction(((HomeAction)actions.get(which)).id);
                        }
                    }
                });
                dialog = dialogBuilder.create();
            }
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the redraw timer while the screen is hidden. onResume starts it again.
        this.cancelDownloadRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows createContentView, which has already started every load, so
        // only the flag is set. Later resumes reload downloads if any are active and sync
        // favorites when logged in.
        if(!this.started) {
            this.started = true;
        }
        else {
	    	if(VideoDownloadManager.hasActive()) {
	    		this.loadDownloads(true);
	    	}
				

	    	if (AppPrefs.isLoggedIn(this)) {
				FavouritesSync.syncFavourites(this);
            }

        }
		
        // Restarts the redraw timer on every resume. Because downloadRefreshRunnable stops itself
        // when nothing is active, this costs one redraw when there are no downloads.
        this.scheduleDownloadRefresh();
    }
    

    /**
     * Serves the prebuilt page containers instead of creating views, so each panel and its state
     * live for the whole activity.
     */
    private class HomePagerAdapter extends RecyclingPagerAdapter {

        private HomePagerAdapter() {
            super();
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, and the position is taken modulo pageCount to index the
            // prebuilt containers.
            return HomeActivity.this.pageContainers[position % HomeActivity.this.pageCount];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

		@Override
		public int getItemPosition(Object object) {
			// -1 is PagerAdapter.POSITION_NONE, which tells the pager to treat every page as
			// changed whenever notifyDataSetChanged runs.
			return -1;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

    }
}
