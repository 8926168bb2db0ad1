/*
 * Shows a paged TV gallery of either live rooms or, when the intent's is_portrait extra is set,
 * portrait sets with a VIP banner. onCreate wires the layout, pager and adapter, registers a
 * broadcast receiver and calls loadData, which asks the presenter for one page at a time. Results
 * arrive through onRoomsResult or onPortraitResult, which feed RoomPagerAdapter and then
 * loadFinished. Paging forward past the loaded page triggers the next load, and isLoading keeps
 * one request in flight. Key events are handled entirely in dispatchKeyEvent, with focusArea
 * recording whether the gallery or the VIP button holds focus.
 */
package com.sysato.tv.portrait;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.helper.LoginController;
import com.sysato.tv.models.api.ApiPortraitCheckResult;
import com.sysato.tv.models.api.ApiPortraitResult;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.models.api.zhanqi.ApiLiveRoomsListResult;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.NetworkUtil;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.grid.PosterGridView;
import com.sysato.tv.view.item.LiveTopicItemView;
import com.sysato.tv.view.layout.TopicLayout;
import com.sysato.tv.view.layout.VipShopView;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;
import com.bravovio.tcclick.ClickTracker;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;

/**
 * Also serves as the LoginListener for the login started from dialog 113, and as the view of
 * PortraitPresenter.
 */
public class LiveRoomsActivity extends ServiceBoundActivity implements
        LoginController.LoginListener, PortraitContract.View {

    public static final String TAG = LiveRoomsActivity.class.getSimpleName();
    /**
     * Page size sent with every load request; the adapter's own PAGE_SIZE, used to place results
     * in its lists, must stay equal to it.
     */
    private static final int PAGE_SIZE = 8;
    private TopicLayout layout;
    private String specialId;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private DirectionViewPager pager;
    private RoomPagerAdapter adapter;
    private Intent intent;
    /**
     * True from loadData until loadFinished; while set, loadData, the retry button and page-change
     * loading do nothing, so only one page request runs at a time.
     */
    private boolean isLoading;
    /**
     * Chosen once in onCreate; switches the data source, the title and whether the VIP banner
     * exists.
     */
    private boolean isPortrait = false;
    private PortraitPresenter presenter;
    private String portraitCompany;
    private VipShopView vipBanner;
    /**
     * Item clicked last in portrait mode; onRetry replays it after login so the chosen item is
     * handled again.
     */
    private View lastClickedView;
    /**
     * Set by the update_corner_mark broadcast and cleared by createView after it fills the first
     * portrait page, so only that page is built with the flag true.
     */
    private boolean cornerMarkUpdated = false;
    /**
     * Latest rooms response; RoomPagerAdapter.onRoomsResult reads the total from this field, not
     * from its argument.
     */
    private ApiLiveRoomsListResult roomsResult;
    /**
     * Page whose results are being written; onPageSelected keeps it equal to adapter.currentPage,
     * and both result handlers place items at pageIndex * PAGE_SIZE.
     */
    private int pageIndex = 0;
    private int focusArea = 0;  // 焦点区域 0: 画廊区域, 1: vip 在线支付按钮
    private final Activity activity = this;
    /**
     * Registered in onCreate for connectivity changes and the update_corner_mark action, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtil.isNetworkAvailable(LiveRoomsActivity.this)) {
                    // Only rooms mode reloads on reconnect; if a request is already running,
                    // loadData's isLoading guard ignores this call.
                    if (!isPortrait) {
                        loadData();
                    }
                }
            } else if (action.equals("update_corner_mark")) {
                if (isPortrait) {
                    if (adapter != null) {
                        // 更新视频角标
                        cornerMarkUpdated = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private View.OnClickListener leftArrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pager.pageSwitchLeft();
        }
    };

    private View.OnClickListener rightArrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pager.pageSwitchRight();
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            pager.setSelected(true);
            if (adapter.currentPage < position && !isLoading) {
                if (position >= pageIndex) {
                    pageIndex = adapter.currentPage + 1;
                    adapter.currentPage = pageIndex;
                    loadData();
                }
            }
            // The right arrow shows while a later page exists, e.g. with 3 pages it shows at
            // position 1 and hides at position 2.
            if (adapter.getCount() > position + 1) {
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rightArrow.setVisibility(View.GONE);
            }
            if (position == 0) {
                leftArrow.setVisibility(View.GONE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Attached to each page's error view in MODE_RETRY; does nothing while a load is running.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLoading) {
                pager.setStateLoading();
                loadData();
            }
        }
    };
    /**
     * 单击事件处理
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat clicks are dropped before any handling.
            if (!AppUtils.isRapidClick()) {
                if (isPortrait) {
                    lastClickedView = v;
                    handleItemClick(v);
                } else {
                    String tag = (String) v.getTag();
                }
            }
        }
    };
    /**
     * URL tag of the item last passed to handleItemClick, overwritten on each click.
     */
    String selectedUrl = null;

    /**
     * 解析整数，为空或格式错误时返回默认值
     */
    private static int parseIntOrDefault(String intItem, int defaultValue) {
        if (!TextUtils.isEmpty(intItem)) {
            try {
                // E.g. "42" gives 42, while "4a" throws, the catch leaves defaultValue, and -1 is
                // returned for a default of -1.
                defaultValue = Integer.parseInt(intItem);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }


    /**
     * The view's tag holds the item URL, and its video_id query parameter is the portrait id, -1
     * when missing or not a number. Free items open at once for logged-in users and otherwise
     * prompt login through dialog 113; items that require purchase are first checked with the
     * server.
     */
    private void handleItemClick(View v) {
        selectedUrl = (String) v.getTag();
        if (TextUtils.isEmpty(selectedUrl)) {
            return;
        }
        Uri uri = Uri.parse(selectedUrl);
        int portraitId = parseIntOrDefault(uri.getQueryParameter("video_id"), -1);
        ArrayList<ApiPortraitResult.Portrait> dataList = adapter.portraitList;
        // Nothing has loaded yet, so there is no entry to look up.
        if (dataList.size() == 0) {
            return;
        }
        // The cast requires every clickable item in portrait mode to be a LiveTopicItemView; its
        // index selects the entry in the full portrait list.
        LiveTopicItemView view = (LiveTopicItemView) v;
        ApiPortraitResult.Portrait data = dataList.get(view.getIndex());
        if (!data.requiresPurchase) {
            if (AppPrefs.isLoggedIn(this)) {
                // 登陆状态
                // 不判断是否vip进行拦截，直接打开
                showLoading(selectedUrl);
            } else {
                // 弹出未登录提示框，额外操作登录
                showDialog(113);
            }
        } else {
            // Purchase-required items go to the server check even when video_id was missing, in
            // which case the id is -1.
            checkPortraitAndPlay(selectedUrl, portraitId);
        }
    }

    /**
     * 检查写真是否已解锁，解锁则打开，否则打开购买页
     */
    private void checkPortraitAndPlay(final String url, final int id) {
        // A null response or null data is reported as a network failure; a status other than
        // "success" means not unlocked and opens the pay page for this id.
        TvApi.portraitCheck(new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if (response != null && response.data != null) {
                    ApiPortraitCheckResult result = (ApiPortraitCheckResult) response.data;
                    if (result.status.equals("success")) {
                        // can continue to play
                        showLoading(url);
                        ApiPortraitCheckResult.TimeData timeData = result.timeData;
                        // Compares against the server's currentTime from the same response, not
                        // the device clock.
                        if (timeData != null && timeData.expireTime > result.currentTime) {
                            // 当购买到期时间大于当前时间分支内
                            ToastBuilder.showToast(
                                    LiveRoomsActivity.this,
                                    getString(
                                            R.string.single_portrait_expire_time,
                                            AppUtils.formatDate(timeData.expireTime)),
                                    Toast.LENGTH_LONG);
                        }
                    } else {
                        // 未解锁，打开购买页
                        ToastBuilder.showToast(LiveRoomsActivity.this,
                                getString(R.string.have_not_unlock_portrait),
                                Toast.LENGTH_SHORT);
                        openPayPage(id);
                        ClickTracker.track(LiveRoomsActivity.this,
                                "portrait_query");
                    }
                } else {
                    ToastBuilder.showToast(LiveRoomsActivity.this,
                            getString(R.string.wifi_disconnect_fail_text),
                            Toast.LENGTH_SHORT);
                }
            }
        }, portraitCompany, id);

    }

    /**
     * 根据写真公司标识打开购买页
     */
    private void openPayPage(int id) {
        // Only the two known companies open a page; any other value does nothing. The id is
        // appended as the last path segment, so the banner's call with -1 ends the URL in -1.
        if (portraitCompany.equals("ugirls")) {
            showLoading("truecolor-kankan://vip_service/\u5c24\u679c\u5199\u771f/" + id);
        } else if (portraitCompany.equals("japanportraits")) {
            showLoading("truecolor-kankan://vip_service/\u65e5\u672c\u5199\u771f/" + id);
        }
    }

    /**
     * Does nothing in rooms mode, where vipBanner is null. The profile is read from AppPrefs on
     * each call, so onResume picks up changes made elsewhere; a company with no branch leaves the
     * text unchanged but still refreshes the banner.
     */
    private void updateVipStatus() {
        if (vipBanner != null) {
            if (AppPrefs.isLoggedIn(this)) {
                ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(this);
                if (userInfo != null && portraitCompany != null) {
                    if (portraitCompany.equals("japanportraits")) {
                        // Expiry is stored in seconds, so the millisecond clock is divided by 1000
                        // before comparing.
                        if (userInfo.japanPortraitExpireTime > (System.currentTimeMillis() / 1000)) {
                            vipBanner.vipTime.setText(getString(
                                    R.string.vip_payed_date, AppUtils
                                            .formatDate(userInfo.japanPortraitExpireTime)));
                        } else {
                            vipBanner.vipTime.setText(R.string.vip_out_of_date);
                        }
                    } else if (portraitCompany.equals("ugirls")) {
                        if (userInfo.ugirlsExpireTime > (System.currentTimeMillis() / 1000)) {
                            vipBanner.vipTime.setText(getString(
                                    R.string.vip_payed_date, AppUtils
                                            .formatDate(userInfo.ugirlsExpireTime)));
                        } else {
                            vipBanner.vipTime.setText(R.string.vip_out_of_date);
                        }
                    }
                } else {
                    // Being logged in without a stored profile, or before the company is known, is
                    // shown as expired.
                    vipBanner.vipTime.setText(R.string.vip_out_of_date);
                }
            } else {
                vipBanner.vipTime.setText(R.string.portrait_not_login);
            }
            vipBanner.refreshLayout();
        }
    }

    /**
     * Portrait pages are requested by adapter.currentPage and room pages by pageIndex, which
     * onPageSelected keeps equal. The company is re-read from the intent on each call, and the
     * banner text is refreshed with every request.
     */
    private void loadData() {
        if (!isLoading) {
            isLoading = true;
            pager.setStateLoading();
            if (isPortrait) {
                // Load portrait data
                portraitCompany = intent.getStringExtra("portrait_company");
                presenter.loadPortraits(portraitCompany, adapter.currentPage, PAGE_SIZE);
            } else {
                // Load rooms data
                presenter.loadRooms(pageIndex, PAGE_SIZE, specialId);
            }
            updateVipStatus();
        }
    }

    @Override
    public void onPortraitResult(ApiPortraitResult result) {
        if(result != null){
            adapter.onPortraitResult(result);
            // Keeps the gallery from showing as selected while focus sits on the VIP button.
            if (focusArea == 1) {
                pager.setSelected(false);
            }
        }
        loadFinished(result != null);
    }

    @Override
    public void onRoomsResult(ApiLiveRoomsListResult result) {
        if(result != null){
            // Must be stored before the adapter call, because RoomPagerAdapter.onRoomsResult reads
            // totalCount from this field.
            roomsResult = result;
            adapter.onRoomsResult(roomsResult);
        }
        loadFinished(result != null);
    }

    /**
     * Clears isLoading, even after a failed load so a retry can load again. After a load, a page
     * the user moved on to while it ran is loaded next.
     */
    private void loadFinished(boolean loaded) {
        isLoading = false;
        // E.g. the pager is on page 3 when page 1 finishes: onPageSelected(3) advances to page 2
        // and loads; after that load 3 > 2 repeats the step for page 3, and then the check stops.
        if (loaded && pager.getCurrentItem() > adapter.currentPage) {
            pageChangeListener.onPageSelected(pager.getCurrentItem());
        }
    }

    @Override
    public void setPresenter(PortraitContract.Presenter presenter) {
        // The only place presenter is assigned; onCreate builds PortraitPresenter before its first
        // loadData, and this field must be set by then.
        this.presenter = (PortraitPresenter) presenter;
    }

    @Override
    public void onMessage(String requestUrl) {
        // Login listener callback: refreshes access with the flag false for the current company.
        presenter.refreshAccess(false, portraitCompany, this);
    }

    @Override
    public void onRetry(int retryAction) {
        // Refreshes access, then replays the last clicked portrait so it opens or is checked
        // again.
        presenter.refreshAccess(true, portraitCompany, this);
        if (lastClickedView != null) {
            handleItemClick(lastClickedView);
        }
    }

    @Override
    public void onDone() {
    }

    /**
     * Never calls super, so no key event reaches the view hierarchy: focus is tracked by focusArea
     * and moved by hand through layout, pager and vipBanner. On key down, play/pause, menu and
     * both volume keys are consumed without action; other keys and every key-up event return
     * false.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (action) {
            case KeyEvent.ACTION_DOWN:

                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        handled = true;
                        break;
                    // Back finishes on key down and is consumed, so the base Back handling never
                    // runs.
                    case KeyEvent.KEYCODE_BACK:
                        // 处理返回键
                        finish();
                        // Back key
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up key
                        if (focusArea == 1) { // 焦点在vip购买按钮上时，向上移动时处理
                            // Mode 2 is the adapter's MODE_RETRY: focus moves to the current
                            // page's error view while focusArea stays 1.
                            if (adapter.mode == 2) {
                                // 加载失败时显示重试按钮
                                PosterGridView pv = (PosterGridView) pager
                                        .getChildAt(adapter.currentPage);
                                pv.errorView.setSelected(true);
                            } else {
                                // 焦点显示在画廊上
                                focusArea = 0;
                                pager.setSelected(true);
                            }
                            vipBanner.setSelected(false);
                        } else {
                            // 作用于最顶第一排资源处
                            layout.KeyTop();
                        }
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (focusArea == 0) {
                            // Only when pager.KeyBottom() returns false, and only in portrait mode
                            // where the banner exists, does focus move to the VIP button.
                            if (!pager.KeyBottom()) {
                                // 作用于底部时
                                if (isPortrait) {
                                    if (adapter.mode == 2) {
                                        PosterGridView pv = (PosterGridView) pager
                                                .getChildAt(adapter.currentPage);
                                        pv.errorView.setSelected(false);
                                    } else {
                                        pager.setSelected(false);
                                    }
                                    focusArea = 1;
                                    vipBanner.setSelected(true);
                                }
                            }
                        }
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left key
                        if (focusArea == 0) {
                            layout.KeyLeft();
                        }
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right key
                        if (focusArea == 0) {
                            layout.KeyRight();
                        }
                        handled = true;
                        break;
                    // Center falls through to Enter. Order of precedence: the VIP pay icon, then
                    // the error view in MODE_RETRY, then the layout's current view.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Center key
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter key
                        if (focusArea == 1) {
                            vipBanner.payIcon.callOnClick(); // 执行图标点击事件
                            handled = true;
                            break;
                        }
                        if (adapter.mode == 2) {
                            PosterGridView pv = (PosterGridView) pager
                                    .getChildAt(adapter.currentPage);
                            pv.errorView.callOnClick();
                            handled = true;
                            break;
                        }
                        View currentView = layout.getCurrentView();
                        if (currentView != null)
                            currentView.performClick();
                        handled = true;
                        break;
                }
                break;
        }
        if (handled)
            return true;
        else
            return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code; arrows and pager are taken from it rather than from a
        // layout resource.
        layout = new TopicLayout(this);
        setContentView(layout);
        layout.setSelected(true);
        layout.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveRoomsActivity.this.finish();
            }
        });
        leftArrow = layout.leftArrow;
        leftArrow.setOnClickListener(leftArrowClickListener);
        rightArrow = layout.rightArrow;
        rightArrow.setOnClickListener(rightArrowClickListener);
        pager = layout.viewPager;
        adapter = new RoomPagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("update_corner_mark");
        registerReceiver(connectivityReceiver, filter);
        intent = getIntent();
        // is_portrait fixes the mode for the activity's lifetime: portrait mode adds the VIP
        // banner as an extra content view, and rooms mode takes its title and special_id from the
        // intent.
        if (intent.getBooleanExtra("is_portrait", false)) {
            isPortrait = true;
            layout.setTitle(getString(R.string.beauty_portrait));
            vipBanner = new VipShopView(this);
            addContentView(vipBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            vipBanner.payIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AppUtils.isRapidClick()) {
                        // Opens the company pay page without a specific portrait.
                        openPayPage(-1);
                        ClickTracker.track(LiveRoomsActivity.this,
                                "portrait_query");
                    }
                }
            });
        } else {
            isPortrait = false;
            layout.title.setText(intent.getStringExtra("special_name"));
            specialId = getIntent().getStringExtra("special_id");
        }
        isLoading = false;
        // The instance is not kept here; presenter is set only through setPresenter.
        new PortraitPresenter(this);
        loadData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Id 113 is the login prompt requested by handleItemClick; other ids go to the base class.
        switch (id) {
            case 113:
                builder.setTitle(R.string.app_name);
                // 弹出未登录提示框
                builder.setMessage(R.string.login_and_free_look);
                // Not cancelable, so Back does not close it; only the two buttons do.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Starts login with this activity as listener, so the
                                // LoginListener methods above are its callbacks.
                                LoginController.create(activity).login(
                                        activity, LiveRoomsActivity.this);
                            }
                        });
                builder.setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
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

    @Override
    protected void onDestroy() {
        try {
            // Swallows the IllegalArgumentException thrown when the receiver is not registered.
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (layout != null) {
            // Each time the screen returns, the layout and, in portrait mode, the VIP text are
            // refreshed from stored prefs.
            layout.refreshLayout();

            if (isPortrait) {
                updateVipStatus();
            }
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
     * 直播间/写真分页适配器
     */
    private class RoomPagerAdapter extends RecyclingPagerAdapter {

        /**
         * Must equal the activity's PAGE_SIZE, since results are placed by this value while
         * requests use the other.
         */
        private final int PAGE_SIZE = 8;
        private final int MODE_NONE = 0;
        private final int MODE_DATA = 1;
        private final int MODE_RETRY = 2;
        /**
         * Highest page requested so far; advanced by onPageSelected, used for portrait loads, and
         * used to pick the child grid for the error view.
         */
        private int currentPage;
        private int totalCount;
        private int mode;
        private ArrayList<ApiLiveRoomsListResult.RoomInfo> roomList;
        private ArrayList<ApiPortraitResult.Portrait> portraitList;

        private RoomPagerAdapter() {
            roomList = new ArrayList<ApiLiveRoomsListResult.RoomInfo>();
            portraitList = new ArrayList<ApiPortraitResult.Portrait>();
            currentPage = 0;
            mode = MODE_NONE;
            totalCount = 0;
        }

        /**
         * Pages = ceil(totalCount / 8), e.g. 20 items give 2 + 1 = 3. MODE_NONE shows one loading
         * page, MODE_DATA with no items shows one empty page, and MODE_RETRY adds one error page,
         * so 20 items give 4.
         */
        private int computePageCount() {
            int pageCount = 1;
            int partPageCount = totalCount / PAGE_SIZE;
            int lastPageCount = 0;
            if (totalCount % PAGE_SIZE != 0) {
                lastPageCount = 1;
            }
            pageCount = partPageCount + lastPageCount;

            switch (mode) {
                case MODE_NONE:
                    pageCount = 1;
                    break;

                case MODE_DATA:
                    if (totalCount == 0) {
                        pageCount = 1;
                    }
                    break;

                case MODE_RETRY:
                    pageCount = partPageCount + lastPageCount + 1;
                    break;
            }

            return pageCount;
        }

        @Override
        public int getCount() {
            return computePageCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so mode changes and corner mark updates redraw pages already shown.
            return POSITION_NONE;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            PosterGridView v;
            // Recycled grids already carry the item listener; only new ones get it.
            if (convertView instanceof PosterGridView) {
                v = (PosterGridView) convertView;
            } else {
                v = new PosterGridView(LiveRoomsActivity.this);
                v.setItemClickListener(itemClickListener);
            }
            v.setId(position);
            switch (mode) {
                case MODE_NONE:
                    v.showLoadingView();
                    break;

                case MODE_DATA:
                    // An empty list for the current mode shows the empty view instead of
                    // filling items.
                    if ((roomList != null && roomList.size() == 0 && !isPortrait)
                            || (portraitList != null && portraitList.size() == 0 && isPortrait)) {
                        v.showEmptyView();
                    } else {
                        if (isPortrait) {
                            v.fillPortraitPage(portraitList, position,
                                    cornerMarkUpdated);
                            cornerMarkUpdated = false;
                        } else {
                            v.fillRoomPage(roomList, position);
                        }
                    }
                    break;

                case MODE_RETRY:
                    v.showErrorView();
                    v.errorView.setOnClickListener(retryClickListener);
                    // Building a retry page resets pageIndex to 0, so a rooms load started by
                    // retry requests page 0.
                    pageIndex = 0;
                    break;
            }

            return v;
        }

        /**
         * Places each portrait at pageIndex * 8 + i, e.g. page 1 fills indices 8 to 15 and
         * replaces a non-null entry already at a slot; a null entry there is shifted right
         * instead. The right arrow stays while the total exceeds the entries held, e.g. total 20
         * with 16 held.
         */
        public void onPortraitResult(ApiPortraitResult result) {
            totalCount = result.total;
            for (int i = 0; i < result.portraits.length; i++) {
                if (portraitList.size() > pageIndex * PAGE_SIZE + i) {
                    if (portraitList.get(pageIndex * PAGE_SIZE + i) != null) {
                        portraitList.remove(pageIndex * PAGE_SIZE + i);
                    }
                }
                portraitList.add(pageIndex * PAGE_SIZE + i, result.portraits[i]);
            }

            setMode(MODE_DATA);

            if (totalCount > portraitList.size()) {
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rightArrow.setVisibility(View.GONE);
            }
            if (currentPage == 0) {
                leftArrow.setVisibility(View.GONE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }

        }

        public void onRoomsResult(ApiLiveRoomsListResult result) {
            // Writes this page's rooms at pageIndex * PAGE_SIZE, replacing rooms already there, so
            // the list must already hold at least that many rooms, e.g. pageIndex 2 needs 16.
            for (int i = 0; i < result.data.rooms.length; i++) {
                if (roomList.size() > pageIndex * PAGE_SIZE + i) {
                    roomList.remove(pageIndex * PAGE_SIZE + i);
                }
                roomList.add(pageIndex * PAGE_SIZE + i, result.data.rooms[i]);
            }
            totalCount = roomsResult.data.total;
            setMode(MODE_DATA);

            if (roomsResult.data.total > roomList.size()) {
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rightArrow.setVisibility(View.GONE);
            }
            // The left arrow follows the adapter's currentPage, not the pager's current position.
            if (currentPage == 0) {
                leftArrow.setVisibility(View.GONE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each mode change notifies the pager, which recounts pages by the new mode and rebuilds
         * them all through createView.
         */
        public void setMode(int mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }

        /**
         * Defers to the base class; createView checks the recycled view's class itself rather than
         * relying on the type.
         */
        @Override
        public int getViewType(int position) {
            return super.getViewType(position);
        }
    }
}
