/*
 * Hosts the TV home screen: it builds a root layout around a LauncherLayout, wires a home
 * presenter, and shows a loading view, an error view, or a title row over a ViewPager of pages.
 * The presenter drives the flow. refreshContent starts it when the network is connected,
 * showTitles stores the titles and asks it for pages, and showPages creates each BasePager by
 * reflection and installs an adapter whose positions wrap around the page count. Page changes,
 * title clicks and D-pad keys keep currentIndex, currentPager and currentTitle in step. A
 * broadcast receiver handles connectivity, notice and play events, and onResume reloads everything
 * once the refresh interval has passed.
 */
package com.sysato.tv.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.AppConfig;
import com.sysato.tv.VideoPlayController;
import com.sysato.tv.activity.UserCenterActivity;
import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.dialog.ExitAppDialog;
import com.sysato.tv.helper.AdLoopLoader;
import com.sysato.tv.helper.AnnouncementLoader;
import com.sysato.tv.helper.GameListRequest;
import com.sysato.tv.helper.LoginController;
import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.launcher.BasePager;
import com.sysato.tv.models.api.AdLoopModel;
import com.sysato.tv.models.api.ApiLauncherMainRecommendModel;
import com.sysato.tv.models.api.ApiStationGameList;
import com.sysato.tv.models.api.SettingInfo;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ActivityFinisher;
import com.sysato.tv.util.NetworkUtil;
import com.sysato.tv.view.LauncherTitlesView;
import com.sysato.tv.view.LoadingView;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.StateErrorView;
import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;
import com.bravovio.AppState;
import com.bravovio.ad.AdManager;
import com.bravovio.util.LocalStore;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.lang.reflect.Constructor;

public class LauncherActivity extends ServiceBoundActivity implements ExitAppDialog.ExitCallback,
        LoginController.LoginListener,
        HomeContract.HomeView,LauncherLayout.ViewControlListener{
    private LauncherLayout launcherLayout;//页面总布局
    private LauncherTitlesView titlesView;
    private LoadingView loadingView;
    private StateErrorView errorView;
    private DirectionViewPager pager;
    /**
     * One instance per page class, indexed like pageClassNames and pageIds; a slot stays null when
     * its pager could not be constructed.
     */
    private BasePager[] pagers;
    /**
     * Pager of the page selected in the ViewPager; pause, resume and selection changes are
     * forwarded to it.
     */
    private BasePager currentPager;
    private String[] pageClassNames;//首页页面所有的pager的类名
    private String[] pageTitles;//栏目名称，中间栏目的名称
    /**
     * Id handed to each pager's constructor, at the same index as its class name.
     */
    private String[] pageIds;
    private static final String TAG = LauncherActivity.class.getCanonicalName();
    private FrameLayout rootLayout;

    /**
     * Time of the last full load; onResume compares against it to decide whether to reload titles
     * and pages.
     */
    private long lastRefreshTime;
    private long resumeTime;

    /**
     * Request code checked in onActivityResult to run the VIP check after a successful login.
     */
    private static final int REQUEST_LOGIN = 16;
    /**
     * Handler message whose obj is the recommend data shown in the top view's assistant slot.
     */
    private static final int MSG_RECOMMEND = 17;

    /**
     * Fifteen minutes in milliseconds: 1000 * 60 * 15 = 900000.
     */
    private static final long REFRESH_INTERVAL = 1000 * 60 * 15;

    private static final String ACTION_UPDATE_SYSTEM_NOTICE = "com.sysato.tv.intent.action.update_system_notice";
    private static final String ACTION_LAUNCHER_PLAY_VIDEO = "launcher_paly_video";

    /**
     * Created in onCreate on the main looper; it runs the title scroll task, the delayed retry and
     * recommend messages.
     */
    private Handler handler;

    private AdLoopModel adLoopModel;
    private HomeContract.HomePresenter presenter;

    private Context appContext;

    private ResumeListener resumeListener;
    private VideoPlayController videoPlayHelper;
    private ExitAppDialog exitDialogHelper;

    /**
     * Set by onResume after the refresh interval and passed to pagers in showPages until one is
     * constructed, then cleared.
     */
    private boolean forceRefresh;

    /**
     * True once titles arrived; it decides whether connectivity changes reload and how up, down
     * and enter keys behave.
     */
    private boolean titlesLoaded;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A connectivity change only reloads while no titles have been shown, so a working
            // home screen is not rebuilt on each network event.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (!titlesLoaded) {
                    refreshContent();
                }
            } else if (ACTION_UPDATE_SYSTEM_NOTICE.equals(action)) {
                // The newest message id stored locally, -1 when none, drives the top view's red
                // dot.
                int msgId = LocalStore.getInt("most_new_msg_id", -1);
                launcherLayout.topView.updateRedDot(msgId);
            } else if (ACTION_LAUNCHER_PLAY_VIDEO.equals(action)) {
                int videoId = intent.getIntExtra("video_id", -1);
                int episodeId = intent.getIntExtra("episode_id", -1);
                // A downloaded play record starts the local player directly; otherwise an offline
                // device gets an error toast and an online one asks the play controller to load
                // the video.
                HistoryRecord record = VideoDao.getPlayRecord(videoId, episodeId);
                if (record != null && VideoDao.isDownloadCompleted(record.videoId, record.episodeId)) {
                    Intent playIntent = new Intent(LauncherActivity.this, QxPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_id", videoId);
                    if (episodeId >= 0) {
                        bundle.putInt("episode_id", episodeId);
                    }
                    // The record's episode id overwrites the one from the intent, and a negative
                    // last position is sent as 0.
                    if (record != null) {
                        bundle.putInt("episode_id", record.episodeId);
                        bundle.putString("site_type", record.siteType);
                        bundle.putInt("cur_position", record.lastPosition >= 0 ? record.lastPosition : 0);
                    }
                    playIntent.putExtras(bundle);
                    startActivity(playIntent);
                } else if (!AppState.networkAvailable) {
                    Toast.makeText(LauncherActivity.this, R.string.error_info, Toast.LENGTH_SHORT).show();
                } else {
                    videoPlayHelper.loadVideo(videoId, episodeId);
                }
            }
        }
    };

    /**
     * Notified at the end of each onResume, after any reload; only one listener is held and a new
     * one replaces it.
     */
    public interface ResumeListener {
        public void onResumed();
    }

    public void setResumeListener(ResumeListener listener) {
        resumeListener = listener;
    }

    /**
     * Refreshes the login entry of the top view from the stored login state; the source code
     * argument is not used.
     */
    @Override
    public void onRetry(int sourceCode) {
        boolean isLogin = AppPrefs.isLoggedIn(getApplicationContext());
        launcherLayout.topView.updateLoginItem(isLogin);
    }

    @Override
    public void onAdClick(String url) {
        showLoading(url);
    }

    @Override
    public void openUserCenter() {
        Intent userIntent = new Intent(this, UserCenterActivity.class);
        startActivity(userIntent);
    }

    @Override
    public void onTooManyLogin() {
        launcherLayout.refreshLayout();
    }

    @Override
    public void openLogin() {
        // The controller gets this activity as both the host and the login listener.
        LoginController .create(getApplicationContext()).login(LauncherActivity.this, LauncherActivity.this);
    }
    /****
     * 重新获取栏目的
     */
    private void refreshContent(){
        if(NetworkUtil.isConnected(this)){
            presenter.start(this);
        }else{
            showError();
        }
    }
    /*****
     * 启动对应的pager页面
     */
    @Override
    public void showPages(String[] pagers, String[] ids) {
        if(ids!=null&&ids.length>=0){
            pageIds=ids;
            pageClassNames=pagers;
            // pageCount follows the class names, so ids must have at least as many entries as
            // pagers.
            pageCount=pageClassNames.length;
            this.pagers = new BasePager[pageCount];//所有的pager属性页面
            for (int i = 0; i < pagers.length; i++) {
                try {
                    Class<?> cls = Class.forName(pagers[i]);
                    Constructor<?> cns = cls.getConstructor(Activity.class, DirectionViewPager.class, LauncherLayout.class, String.class, boolean.class);
                    this.pagers[i] = (BasePager) cns.newInstance(this, pager, launcherLayout, pageIds[i], forceRefresh);//根据不同的id 组装pager页
                    // Only the first successfully constructed pager receives the force flag.
                    forceRefresh = false;
                } catch (Exception ex) {
                    Log.e(TAG, "failed to create pager: " + pagers[i], ex);
                    this.pagers[i] = null;
                    continue;
                }
                if (this.pagers != null && this.pagers[i] != null) {
                    this.pagers[i].init();
                }
            }
            // Listener, layout and adapter are set after every pager slot is filled, because
            // onPageSelected and createView index into pagers.
            pager.setOnPageChangeListener(pageChangeListener);//内部的viewpager 监听器
            pager.setLauncherLayout(launcherLayout);
            adapter = new HomePagerAdapter();
            pager.setAdapter(adapter);
            // Starting near the middle of the int range lets the user scroll a long way in both
            // directions; computeStartIndex aligns it to the remembered title.
            pager.setCurrentItem(computeStartIndex(VALUE_PAGER_START_INDEX, pageCount));
            adapter.notifyDataSetChanged();
        }
    }
    /***
     * 计算pager的起始位置
     */
    private int computeStartIndex(int midPos, int size) {
        return midPos - midPos % size + findCurrentTitleIndex();
    }
    /*
    * 根据获取的pager空间的title 来调整对应的pager位置
    * */
    private int findCurrentTitleIndex() {
        if (pageTitles == null || pageTitles.length == 0) {
            return 0;
        }
        for (int i = 0; i < pageTitles.length; i++) {
            if (pageTitles[i].equals(currentTitle)) {
                return i;
            }
        }
        currentTitle = pageTitles[0];
        return 0;
    }
    /****
     * 加载广告轮播信息
     */
    private void loadAdLoop() {
        AdLoopLoader.load(
                new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.data != null && response.data instanceof AdLoopModel) {
                            adLoopModel = (AdLoopModel) response.data;
                            screenProtector.dispatchAd(adLoopModel);//加载轮播图信息
                        }
                    }
                });
    }
    /****
     *  显示加载中视图
     */
    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        titlesView.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
    }

    @Override
    public void onMessage(String msg) {
    }


    /*****
     * 加载 中间的title数据 已经标题数据完成;
     */
    @Override
    public void showTitles(String[] titles) {//中间栏目的名称
        titlesLoaded = true;
        pageTitles = titles;
        titlesView.setPageTitles(titles);
        titlesView.requestLayout();
        titlesView.setTitleClickListener(titleClickListener);//设置中间title行的回调事件
        titlesView.setVisibility(View.VISIBLE);
        titlesView.setSelected(false);
        presenter.loadPages(this);
    }


    /****
     * 设置presenter
     *
     * */
    @Override
    public void setPresenter(HomeContract.HomePresenter presenter) {
        this.presenter=presenter;
    }

    /***
     * 显示pager页面
     */
    @Override
    public void showPagerView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        launcherLayout.setSelected(true);
        launcherLayout.setCurPos(1);
        pager.setVisibility(View.VISIBLE);
    }
    /**
     * Delay in milliseconds before the error view's click restarts the presenter.
     */
    private final int SWITCH_DELAY =1000;

    @Override
    public void onDone(){


    }
    /****
     * 显示错误页面
     */
    @Override
    public void showError() {
        errorView.errorText.setText(R.string.error_info);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        launcherLayout.setSelected(false);
        errorView.setSelected(true);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                launcherLayout.setSelected(true);
                launcherLayout.setCurPos(1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.start(LauncherActivity.this);
                    }
                },SWITCH_DELAY);
            }
        });

    }
    /**
     * Result codes 1000 and 1001 are forwarded to every created pager whatever the request code; a
     * successful REQUEST_LOGIN result then runs the VIP check and play.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1000:
            case 1001: {
                if (pageClassNames != null) {
                    for (int i = 0; i < pageCount; i++) {
                        if (pagers[i] != null) {
                            pagers[i].onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean loginSuc = data.getBooleanExtra("is_login_success", false);
                    if (loginSuc) {//登录成功
                        videoPlayHelper.checkVipAndPlay();
                    }
                }
            }
        }
    }

    /*****
     * 当前栏目名称
     *
     */
    private String currentTitle = "影視庫";

    private void exitApp() {
        ActivityFinisher.finishActivity(this);
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (currentPager != null) {
                screenProtector.start();
            } else {
                screenProtector.start();
            }
        }

        // Position modulo pageCount maps the large adapter position back to a real page, e.g. with
        // 5 pages position 1073741822 gives index 2; the old pager is deselected before the new
        // one is selected.
        @Override
        public void onPageSelected(final int index) {
            launcherLayout.setSelected(true);
            // While a title click switches pages no scroll is scheduled; otherwise the pending
            // task is replaced, so several quick changes move the title row once, 300 ms after the
            // last.
            if (!isTitleClicking) {
                handler.removeCallbacks(titleScrollTask);
                handler.postDelayed(titleScrollTask, 300);
            }
            if (currentPager != null && pageIds != null) {
                currentPager.pagerSelected(false);
            }
            currentIndex = index % pageCount;
            currentPager = pagers[currentIndex];
            // pageTitles must have at least pageCount entries, one title per page.
            currentTitle = pageTitles[currentIndex];
            if (currentPager != null && pageIds != null) {
                currentPager.pagerSelected(true);
            }
        }
    };
    private int pageCount = 0;//实际页

    private HomePagerAdapter adapter;
    /**
     * Posted from onPageSelected to move the title row to currentIndex.
     */
    TitleScrollTask titleScrollTask = new TitleScrollTask();
    /**
     * True only while onTitleClick issues its page switches.
     */
    private boolean isTitleClicking;

    /**
     * Last game list response, set by gameListCallback.
     */
    public ApiStationGameList gameList;
    /**
     * Real page index in 0..pageCount-1, derived in onPageSelected and read by TitleScrollTask and
     * onTitleClick.
     */
    private int currentIndex = 0;
    /**
     * Applies server settings, the ad switch and the API domain; missing or differently typed
     * responses change nothing.
     */
    private void loadSettings() {
        TvApi.tvSettings(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response == null || response.data == null || !(response.data instanceof SettingInfo)) {
                    return;
                }
                SettingInfo data = (SettingInfo) response.data;
                AdManager.setEnabled(data.enabled);
                AppConfig.setDomain(data.domain);

            }
        });
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; one receiver handles all three
     * actions.
     */
    private void registerNetworkReceiver() {//自定义广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(ACTION_UPDATE_SYSTEM_NOTICE);
        intentFilter.addAction(ACTION_LAUNCHER_PLAY_VIDEO);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Both views are added with addContentView after setContentView, so they overlay the root
     * layout centered; loading starts visible, error hidden.
     */
    private void addLoadingViews() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingView = new LoadingView(this);
        addContentView(loadingView, params);
        loadingView.setVisibility(View.VISIBLE);

        errorView = new StateErrorView(this);
        addContentView(errorView, params);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Order matters: the root and LauncherLayout exist before the presenter is created and before
     * pager and titlesView are taken from the layout, and refreshContent runs last once loading
     * and error views, handler and exit dialog exist, since showError needs them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        registerNetworkReceiver();
        // Counts the first load as a refresh, so onResume does not reload until REFRESH_INTERVAL
        // has passed.
        lastRefreshTime = System.currentTimeMillis();
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundResource(R.color.home_bg);
        videoPlayHelper = new VideoPlayController(this, rootLayout);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        launcherLayout = new LauncherLayout(this);
        launcherLayout.setFocusable(false);
        rootLayout.addView(launcherLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);// 顶层view并不是launcherlayout

        new HomePresenter(this);//初始化Presenter,这样活动里的视图就可以更新了
        presenter.start();

        launcherLayout.topView.setViewControlListener(this,launcherLayout);
        launcherLayout.titlesView.setPosListener(this, launcherLayout);

        pager = launcherLayout.pager;
        titlesView = launcherLayout.titlesView;

        // Runs on the main looper so the recommend callback's data reaches the views here; the
        // data's title, id and subtitle are passed to setAssistantInfo in that order.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg != null) {
                    switch (msg.what) {
                        case MSG_RECOMMEND:
                            ApiLauncherMainRecommendModel.ApiLauncherMainRecommendData data = (ApiLauncherMainRecommendModel.ApiLauncherMainRecommendData) msg.obj;
                            if (data != null) {
                                String title = data.title;
                                String img = data.id;
                                String action = data.subtitle;
                                launcherLayout.topView.setAssistantInfo(title, img, action);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        };
        loadSettings();

        AppPrefs.setHasLiveTrySee(false);
        // An action url in the start intent goes to showLoading, as onNewIntent does for later
        // intents.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getStringExtra(ACTION_URL_STR);
            if (!TextUtils.isEmpty(action)) {
                showLoading(action);
            }
        }
        addLoadingViews();
        // Each package of a successful game list is stored in preferences by gameListCallback.
        GameListRequest.fetchGameList(gameListCallback);

        loadAdLoop();

        String welcomeAction = getIntent().getStringExtra("welcome_ad_action");
        if (!TextUtils.isEmpty(welcomeAction)) {
            showLoading(welcomeAction);
        }
        AnnouncementLoader.showAnnouncement(this, 1);
        AnnouncementLoader.syncAnnouncements(this, 0);

        // Only a model whose status is exactly "success" is forwarded, through the handler as
        // MSG_RECOMMEND.
        TvApi.launcherRecommend(new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if (response == null || response.data == null
                        || !(response.data instanceof ApiLauncherMainRecommendModel)) {
                    return;
                }
                ApiLauncherMainRecommendModel model = (ApiLauncherMainRecommendModel) response.data;
                if (model.status.equals("success")) {
                    ApiLauncherMainRecommendModel.ApiLauncherMainRecommendData data = model.data;
                    Message msg = handler.obtainMessage(MSG_RECOMMEND, data);
                    handler.sendMessage(msg);
                }
            }
        });



        // The user info service starts only when already logged in.
        if (AppPrefs.isLoggedIn(this)) {
            UserInfoManager.startUserInfoService(this);
        }
        exitDialogHelper = new ExitAppDialog();
        refreshContent();
    }

    private static final String ACTION_URL_STR = "action_url";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            String action = intent.getStringExtra(ACTION_URL_STR);
            if (!TextUtils.isEmpty(action)) {
                showLoading(action);
            }
        }
    }

    private final int FLAG_ENABLED = 1;
    private final int FLAG_DISABLED = 0;

    /**
     * Middle of the int range, 2147483647 / 2 = 1073741823, the base for the first adapter
     * position.
     */
    private static final int VALUE_PAGER_START_INDEX = Integer.MAX_VALUE / 2;

    /**
     * Acts only on key-down events, each of which resets the screen timer; listed keys are
     * consumed except the volume keys, which return false so the system handles them, and key-up
     * or unlisted keys also return false without reaching super.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (KeyEvent.ACTION_DOWN == action) {
            super.resetScreenTimer();
            if (currentPager != null) {
                screenProtector.start();
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back first collapses an expanded table in the pager and lets the pager
                    // handle the event; otherwise it shows the fragment exit dialog when that has
                    // an ad, or the plain confirm dialog.
                    if (pager.selectIndexInExpand()) {
                        pager.resetBackTableView();
                        return pager.dispatchKeyEvent(event);
                    }
                    if (exitDialogHelper.hasAd()) {
                        showExitDialog();
                    } else {
                        showDialog(DIALOG_EXIT);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Left and right do nothing while no adapter is set, unless the layout
                    // position is 2.
                    if (pager.getAdapter() == null && launcherLayout.getCurPos() != 2) {
                        return true;
                    }
                    launcherLayout.KeyRight();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (pager.getAdapter() == null && launcherLayout.getCurPos() != 2) {
                        return true;
                    }
                    launcherLayout.KeyLeft();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // With titles loaded the layout moves up; before that, up only moves the
                    // selection from the loading or error view to the layout at position 2.
                    if (titlesLoaded) {
                        launcherLayout.KeyTop();
                        return true;
                    }
                    if (!launcherLayout.isSelected()) {
                        launcherLayout.setCurPos(2);
                        launcherLayout.setSelected(true);
                        if (loadingView.isShown()) {
                            loadingView.setSelected(false);
                        }
                        if (errorView.isShown()) {
                            errorView.setSelected(false);
                            return true;
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER://键盘central
                case KeyEvent.KEYCODE_ENTER:
                    // Clicks the layout's current view when titles are loaded or position is 2;
                    // otherwise only a visible, selected error view is clicked, which starts its
                    // retry. Exceptions from the click are caught so the key is still consumed.
                    try {
                        if (titlesLoaded || launcherLayout.getCurPos() == 2) {
                            View v = launcherLayout.getCurrentView();
                            if (v != null) {
                                v.performClick();
                            }
                        } else {
                            if (errorView.isShown()) {
                                if (errorView.isSelected()) {
                                    errorView.performClick();
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    return true;
                // Mirrors up: before titles load, down returns the selection from position 2 to
                // the loading or error view.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (titlesLoaded) {
                        launcherLayout.KeyBottom();
                        return true;
                    }
                    if (launcherLayout.getCurPos() == 2) {
                        launcherLayout.setCurPos(1);
                        launcherLayout.setSelected(false);
                        if (loadingView.isShown()) {
                            loadingView.setSelected(true);
                        }
                        if (errorView.isShown()) {
                            errorView.setSelected(true);
                            return true;
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return false;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return false;
                case KeyEvent.KEYCODE_MENU:
                    launcherLayout.canRefresh();
                    return true;

            }
        }
        return false;
    }

    private final static int DIALOG_EXIT = 109;

    private void showExitDialog() {
        exitDialogHelper.show(getSupportFragmentManager(), "ExitAppDialog");
    }

    /**
     * Builds the dialogs requested through showDialog by id: exit confirmation, login prompt and
     * line choice; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_EXIT:
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.confirm_exit);
                // Not cancelable, so the exit dialog closes only through its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exitApp();
                            }
                        });

                builder.setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            case DIALOG_LOGIN:
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.user_privilege_login_tip);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openLogin();
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, null);
                dialog = builder.create();
                break;

            case DIALOG_CHANGE_USER_LINE:
                builder.setTitle(R.string.setting_change_user_line);
                builder.setCancelable(true);

                // Preselects AppPrefs.lineType; choosing an item stores its index, 0 for the first
                // line and 1 for the second.
                builder.setSingleChoiceItems(
                        new String[] { this.getString(R.string.setting_domestic_line),
                                this.getString(R.string.setting_oversea_line) },
                        AppPrefs.lineType, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppPrefs.setUserLine(LauncherActivity.this, which);
                            }
                        });
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;

        }

        return dialog;
    }

    private static final int DIALOG_LOGIN = 111;
    private static final int DIALOG_CHANGE_USER_LINE = 106;

    /**
     * Reports Integer.MAX_VALUE items when there is more than one pager, so positions wrap with %
     * pageCount and swiping never reaches an end; one pager gives one item and no pagers give
     * none.
     */
    private class HomePagerAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            if(pagers!=null){
                if(pagers.length>1){
                    return Integer.MAX_VALUE;
                }else{
                    return 1;
                }
            }else{
                return 0;
            }
        }


        /**
         * Always POSITION_NONE, so notifyDataSetChanged rebuilds every page view.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        /**
         * Maps position to a page, lets the pager reuse convertView, and calls init on each
         * creation; returns null when that slot has no pager. The view is marked selected only for
         * the current item while the pager itself is selected.
         */
        @Override
        public View createView(int position, View convertView, ViewGroup container) {
            View retView = null;
            if (pageCount != 0) {
                int pos = position % pageCount;
                if (pagers[pos] != null) {
                    retView = pagers[pos].getView(convertView);
                    pagers[pos].init();
                    if (position == pager.getCurrentItem() && pager.isSelected()) {
                        retView.setSelected(true);
                    }
                }
            }
            return retView;
        }

        /**
         * One view type per real page, so a page only gets its own recycled view back;
         * getViewTypeCount returns pageCount to match.
         */
        @Override public int getViewType(int position) {
            return (pageCount != 0 ? position % pageCount : 0);
        }

        @Override
        public int getViewTypeCount() {
            return pageCount;
        }
    }

    private class TitleScrollTask implements Runnable {
        @Override
        public void run() {
            titlesView.setTitlePosition(currentIndex);
        }
    }

    /*****
     * 游戏列表请求回调
     */
    private ResponseCallback gameListCallback = new ResponseCallback() {
        @Override
        public void onResponse(ApiResponse response) {
            if (response == null || response.data == null
                    || !(response.data instanceof ApiStationGameList)) {
                return;
            }
            gameList = (ApiStationGameList) response.data;
            if (gameList.status.equals("success")) {
                ApiStationGameList.GameItem[] games = gameList.games;
                if (games != null && games.length > 0) {
                    for (ApiStationGameList.GameItem item : games) {
                        AppPrefs.addGamePackage(LauncherActivity.this, item.packageName);
                    }
                }
            }

        }
    };

    /**
     * Unregisters the receiver registered in onCreate and clears the stored navigation flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSafely(networkReceiver);
        LocalStore.putBoolean("is_navigation_show_off", false);
    }

    /**
     * onResume reverses this by resuming and reselecting the same pager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentPager != null) {
            currentPager.onPause();
            currentPager.pagerSelected(false);
        }
    }

    /**
     * After more than REFRESH_INTERVAL since the last load it clears pager views and titles, marks
     * titles unloaded and restarts the presenter with forceRefresh set. Example: resuming 16
     * minutes later gives 960000 > 900000 and reloads, 10 minutes does not.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        if (resumeTime - lastRefreshTime > REFRESH_INTERVAL) {
            lastRefreshTime = System.currentTimeMillis();
            forceRefresh = true;
            titlesLoaded = false;
            pager.removeAllViews();
            titlesView.reset();
            Log.e("retry_log", "onResume: getTitleData");
            presenter.start(this);
        }
        if (resumeListener != null) {
            resumeListener.onResumed();
        }
        boolean isLogin = AppPrefs.isLoggedIn(getApplicationContext());
        launcherLayout.topView.updateLoginItem(isLogin);

        screenProtector.start();
        int msgId = LocalStore.getInt("most_new_msg_id", -1);
        launcherLayout.topView.updateRedDot(msgId);
        if (currentPager != null) {
            currentPager.onResume();
            currentPager.pagerSelected(true);
        }
        // The history view is rebuilt only while it is not visible.
        if (!launcherLayout.topView.isHistoryViewVisible()) {
            launcherLayout.topView.rebuildHistoryView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Moves the pager to the clicked page one step at a time along the shorter way around the
     * ring, with isTitleClicking set so onPageSelected schedules no title scroll.
     */
    LauncherTitlesView.TitleClickListener titleClickListener = new LauncherTitlesView.TitleClickListener() {

        @Override
        public void onTitleClick(int id) {
            // The layout position is set to 0 even when there are no pages.
            launcherLayout.setCurPos(0);
            isTitleClicking = true;
            if (pageCount == 0) {
                return;
            }
            id = id % pageCount;
            // Example with 5 pages, current 4 and target 1: before 3, after 2, so pageSwitchRight
            // is called twice; on equal distances the right switch is used.
            if (currentIndex > id) {
                int before = currentIndex - id;
                int after = pageCount - before;
                if (after > before) {//左移动
                    for (int i = 0; i < before; i++) {
                        pager.pageSwitchLeft();
                    }
                } else {
                    for (int i = 0; i < after; i++) {
                        pager.pageSwitchRight();
                    }
                }
            } else {
                // Example with 5 pages, current 1 and target 4: after 3, before 2, so
                // pageSwitchLeft is called twice.
                int after = id - currentIndex;
                int before = pageCount - after;
                if (after > before) {
                    for (int i = 0; i < before; i++) {
                        pager.pageSwitchLeft();
                    }
                } else {
                    for (int i = 0; i < after; i++) {
                        pager.pageSwitchRight();
                    }
                }
            }
            isTitleClicking = false;
        }
    };


}
