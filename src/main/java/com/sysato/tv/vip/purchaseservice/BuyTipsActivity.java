/*
 * Shows a TV payment page for one service, read from the launching intent, and works with the
 * remote's D-pad. It loads the pay page data into a horizontal list of pay items and shows a QR
 * code image. When the user is not logged in, the QR code holds a login URL instead. The page then
 * polls the login status every 1.5 seconds, for up to ten minutes. Loader results mostly reach the
 * views as runnables or numbered messages on uiHandler, which MessageHandler dispatches by what. A
 * successful login sets an is_login_success result and then either finishes the page or reloads
 * the pay QR code.
 */
package com.sysato.tv.vip.purchaseservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.tv.helper.FavouritesSync;
import com.sysato.tv.helper.LoginController;
import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.helper.tracking.TrackingReporter;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.models.api.ApiTvpaypageResult;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.modules.ApiLoginUrlReset;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.AnimationUtil;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.NetworkUtil;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.StateErrorView;
import com.sysato.tv.view.StateLoadingView;
import com.sysato.tvboy.R;
import com.bravovio.AppEnvironment;
import com.bravovio.account.AccountManager;
import com.bravovio.image.ImageLoader;
import com.bravovio.util.DeviceUtils;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class BuyTipsActivity extends Activity {
    private static final String TAG = BuyTipsActivity.class.getSimpleName();

    /**
     * Set when the login URL resolves; polling stops once lastCheckTime minus this reaches 600000
     * ms.
     */
    private long startTime;
    private long lastCheckTime;
    /**
     * Code returned with the login URL; a message 0 polls only while it is non-empty.
     */
    private String searchKey;
    /**
     * Pay URL from the pay page data. It is encoded in the QR code for logged-in users and is
     * passed as the url parameter when an item is clicked.
     */
    private String payUrl;

    private boolean active; // page in use
    /**
     * From the purchased_service extra. When true, a login always leads to the pay QR code, even
     * for a user whose membership has not expired.
     */
    private boolean purchasedService;
    /**
     * Set when a pay page load fails, so the next center or enter key reloads instead of clicking
     * the focused item.
     */
    private boolean needRetry;
    /**
     * True when no user was logged in at creation. While set, item clicks start the login flow and
     * bindPayData leaves the login QR code in place.
     */
    private boolean needLogin;
    private String serviceType;
    /**
     * Becomes null after the back key (message 6); callbacks that check it then stop scheduling
     * work.
     */
    private Handler uiHandler;
    private Context context;
    private String fromSource;

    /**
     * Written by the pay page callbacks and read by bindPayData through message 17.
     */
    private ApiTvpaypageResult.PayTypeData payTypeData;
    /**
     * The adapter reads this list directly, so a new list only shows after notifyDataSetChanged in
     * bindPayData.
     */
    private ArrayList<ApiTvpaypageResult.PayItem> payItems;
    private String payLengthUrl;

    private ImageView qrcodeView;
    private ProgressBar qrcodeProgress;

    private TextView payFirstWayView;
    private TextView autoSubscribeView;
    private RecyclerView payItemList;

    private LinearLayoutManager layoutManager;
    private PayItemAdapter payItemAdapter;

    private ImageView serviceIcon;
    private TextView serviceDescribe;

    /**
     * Root view of the last item that gained focus; center and enter perform its click.
     */
    private View focusedView;
    /**
     * Position moved by D-pad left and right and clamped to 0..size-1.
     */
    private int selectedIndex = 0;

    private StateLoadingView loadingView;
    private StateErrorView errorView;

    /**
     * Runs after a polled login has saved the token and UserInfoManager has fetched the profile.
     */
    private UserInfoManager.UserInfoCallback loginListener = new UserInfoManager.UserInfoCallback() {
        @Override
        public void onUserInfo(ApiUserProfile.UserInfo userInfo) {
            FavouritesSync.syncFavourites(context);
            AccountManager.saveAccount(context, userInfo.userId, userInfo.nickname, userInfo.avatar, AppPrefs.getUserToken(context));
            // A member here is a user whose expiry for this service type lies in the future; an
            // unknown type gives -1.
            boolean isMember = AppUtils.isFutureTimestamp(getServiceValue(serviceType, userInfo));
            Intent data = new Intent();
            data.putExtra("is_login_success", true);
            setResult(RESULT_OK, data);
            // A non-member, or a purchase flagged in the intent, stays to pay: a toast, a pay QR
            // reload and message 18 to switch the hint. A current member with purchasedService
            // false just finishes with RESULT_OK.
            if (!isMember || purchasedService) {
                ToastBuilder.create().setLongResText(BuyTipsActivity.this, R.string.login_success_and_scan_pay).setGravity(Gravity.CENTER, 0, 0).setTextSize(22).show();
                // A null handler means the back key already ran, so nothing more is loaded.
                if (uiHandler != null) {
                    loadPayInfoForQr(payLengthUrl, serviceType);
                    uiHandler.sendEmptyMessage(18);
                }
            } else {
                finish();
            }
        }

        @Override
        public void onUserInfoError(String msg) {
        }
    };

    /**
     * Maps the service type to its expiry field, for example "live" to liveExpireTime. Returns -1
     * when userInfo is null, the type is empty or the type matches none of the five cases.
     */
    private long getServiceValue(String serviceType, ApiUserProfile.UserInfo userInfo) {
        long value = -1;
        if (userInfo != null && !TextUtils.isEmpty(serviceType)) {
            switch (serviceType) {
                case "vip":
                    value = userInfo.vipExpireTime;
                    break;

                case "jp_videos":
                    value = userInfo.jpVideosExpireTime;
                    break;
                case "bangtv":
                    value = userInfo.bangtvExpireTime;
                    break;
                case "live":
                    value = userInfo.liveExpireTime;
                    break;
                case "ugirls":
                    value = userInfo.ugirlsExpireTime;
                    break;
            }
        }
        return value;
    }

    /**
     * Starts the ten-minute polling window at the current time, then makes the first status check
     * with the given key.
     */
    public void onUrlResolved(Uri redirectUrl, String searchKey) {
        startTime = System.currentTimeMillis();
        this.searchKey = searchKey;
        checkLoginStatus(this.searchKey);
    }

    /**
     * Clicks from pay items arrive here with the position captured at bind time.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Login here goes through LoginController rather than the QR poll. onRetry follows the
            // loginListener logic but reads the cached user info from AppPrefs.
            if (needLogin) {
                LoginController.create(getApplicationContext()).login(BuyTipsActivity.this, new LoginController.LoginListener() {
                    @Override
                    public void onMessage(final String message) {
                    }

                    @Override
                    public void onRetry(int loginType) {
                        // Clearing the flag lets the next click route to the item's pay URL.
                        needLogin = false;
                        ApiUserProfile.UserInfo userInfo = AppPrefs.getUserInfo(context);
                        boolean isMember = AppUtils.isFutureTimestamp(getServiceValue(serviceType, userInfo));
                        Intent data = new Intent();
                        data.putExtra("is_login_success", true);
                        setResult(RESULT_OK, data);
                        if (!isMember || purchasedService) {
                            Toast.makeText(context, R.string.login_success_and_scan_pay, Toast.LENGTH_SHORT).show();
                            if (uiHandler != null) {
                                loadPayInfoForQr(payLengthUrl, serviceType);
                                uiHandler.sendEmptyMessage(18);
                            }
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onDone() {

                    }
                });
            } else if (payItems != null) {
                ApiTvpaypageResult.PayItem payItem = payItems.get(position);
                if (payItem != null) {
                    // Builds the item's target by appending query parameters: the access token,
                    // the pay URL, and device and app identifiers. Locale goes in as
                    // country_language, for example US_en.
                    String url = payItem.url + "&access_token=" + AppEnvironment.accessToken +
                            "&url=" + payUrl +
                            "&udid=" + com.sysato.tv.tvsdk.truecolor.assets.AppConfig.udid +
                            "&aid=" + AppEnvironment.advertisingId +
                            "&is_limit_ad_tracking=" + AppEnvironment.limitAdTracking +
                            "&android_id=" + AppEnvironment.androidId +
                            "&channel=" + AppEnvironment.channel +
                            "&model=" + Build.MODEL +
                            "&brand=" + Build.BRAND +
                            "&os_version=" + Build.VERSION.RELEASE +
                            "&package_name=" + AppEnvironment.packageName +
                            "&app_version=" + AppEnvironment.appVersion +
                            "&carrier=" + AppEnvironment.simCarrier +
                            "&resolution=" + AppEnvironment.screenResolution +
                            "&locale=" + Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage() +
                            "&network=" + DeviceUtils.getNetworkType(BuyTipsActivity.this) +
                            "&mac=" + DeviceUtils.getMacAddress(BuyTipsActivity.this) +
                            "&referrer=" + AppEnvironment.referrer;
                    // The composed URL is handed to ActionRouter together with this activity.
                    ActionRouter.route(BuyTipsActivity.this, url, null);
                }
            }
        }
    };

    private void startQrLoad() {
        // Passes the activity so that the login URL callback can start polling through
        // onUrlResolved.
        loadPayQrCode(context, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callbacks test context for null before using it.
        context = this;
        uiHandler = new MessageHandler(this);

        // Screen size drives text scaling in initViews and is passed to the adapter for item
        // sizing.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        initViews(screenHeight);
        payItemAdapter = new PayItemAdapter(this, screenWidth, screenHeight);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        payItemList.addItemDecoration(new SpaceItemDecoration());
        payItemList.setLayoutManager(layoutManager);
        payItemList.setAdapter(payItemAdapter);

        Intent infoIntent = getIntent();
        if (null != infoIntent) {
            serviceType = infoIntent.getStringExtra("service_type");
            payLengthUrl = infoIntent.getStringExtra("pay_length_url");
            fromSource = infoIntent.getStringExtra("extra_tv_pay_from");
            purchasedService = infoIntent.getBooleanExtra("purchased_service", false);
        }
        // Pay data loads whether or not the user is logged in; only the QR content depends on
        // login.
        loadPayInfo(payLengthUrl, serviceType);

        active = true;

        setServiceType(serviceType);
        // Decides the QR content. Without login, startQrLoad requests a login URL; with login,
        // bindPayData later shows the pay URL.
        needLogin = !AppPrefs.isLoggedIn(this);
        if (needLogin) {
            payFirstWayView.setText(getString(R.string.buy_tip_pay_first_way_on_no_login));
            startQrLoad();
        } else {
            payFirstWayView.setText(getString(R.string.buy_tip_pay_first_way));
        }
    }

    /**
     * Text sizes scale from a 1080-pixel-high baseline. On a 720-pixel screen, 36 * 720 / 1080
     * gives 24 px; multiplying first keeps integer division from rounding to zero.
     */
    private void initViews(int screenHeight) {
        setContentView(R.layout.activity_buy_tip_layout);

        qrcodeView = (ImageView) findViewById(R.id.buy_tip_qrcode);
        qrcodeProgress = (ProgressBar) findViewById(R.id.buy_tip_qrcode_progress);

        loadingView = (StateLoadingView) findViewById(R.id.buy_tip_loading);
        errorView = (StateErrorView) findViewById(R.id.buy_tip_error);

        payFirstWayView = (TextView) findViewById(R.id.pay_way_first);
        payFirstWayView.setIncludeFontPadding(false);
        payFirstWayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * screenHeight / 1080);

        autoSubscribeView = (TextView) findViewById(R.id.auto_subscribe);
        autoSubscribeView.setIncludeFontPadding(false);
        autoSubscribeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * screenHeight / 1080);

        payItemList = (RecyclerView) findViewById(R.id.pay_item_list);

        serviceIcon = (ImageView) findViewById(R.id.service_icon);
        serviceDescribe = (TextView) findViewById(R.id.service_content_describe);
        serviceDescribe.setIncludeFontPadding(false);
        serviceDescribe.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
    }

    /**
     * Reports that the payment page was opened. Nothing is sent when the source or the service
     * type is empty.
     */
    public static void reportPayEvent(Context context, String fromSource, String serviceType) {
        if (TextUtils.isEmpty(fromSource) || TextUtils.isEmpty(serviceType)) {
            return;
        }

        TrackingReporter.postPaymentPageOpen(TrackingReporter.buildServiceJson(context, fromSource, serviceType));
    }

    /**
     * Acts only on key-down events. Every handled key returns true, so the framework does no focus
     * search of its own for them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        final int keyCode = event.getKeyCode();
        switch (action) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (uiHandler != null) {
                            // Back goes through message 6 so that the handler clears its queue and
                            // nulls itself before finishing.
                            uiHandler.sendEmptyMessage(6);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // With no items the key is still consumed, so focus stays where it is.
                        if (payItems == null || payItems.size() == 0) {
                            return true;
                        }
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        // getChildAt indexes the currently attached child views, so focus moves
                        // only when that child exists. The scroll targets the data position either
                        // way.
                        View preView = payItemList.getChildAt(selectedIndex);
                        layoutManager.smoothScrollToPosition(payItemList, null, selectedIndex);
                        if (null != preView) {
                            preView.requestFocus();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (payItems == null || payItems.size() == 0) {
                            return true;
                        }
                        selectedIndex++;
                        if (selectedIndex > (payItems.size() - 1)) {
                            selectedIndex = payItems.size() - 1;
                        }
                        View nextView = payItemList.getChildAt(selectedIndex);
                        layoutManager.smoothScrollToPosition(payItemList, null, selectedIndex);
                        if (null != nextView) {
                            nextView.requestFocus();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // After a failed load, center or enter retries the pay page once and
                        // clears the flag first.
                        if (needRetry) {
                            needRetry = false;
                            loadPayInfo(payLengthUrl, serviceType);
                        } else if (focusedView != null) {
                            focusedView.performClick();
                        }
                        return true;
                    default:
                        return super.dispatchKeyEvent(event);
                }
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Shows the progress bar, then requests a login URL. On success it loads that URL's QR image
     * and starts polling; otherwise nothing more is scheduled.
     */
    private void loadPayQrCode(final Context context, final BuyTipsActivity activity) {
        qrcodeProgress.setVisibility(View.VISIBLE);
        ApiRequests.createLoginUrl(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                if (result != null && result.data instanceof ApiLoginUrlReset) {
                    ApiLoginUrlReset response = (ApiLoginUrlReset) result.data;
                    if (response.isSuccess() && response.url != null) {
                        Uri url = Uri.parse(response.url);
                        loadQrImage(context, url.toString());
                        // response.code becomes the searchKey used by every later poll.
                        activity.onUrlResolved(url, response.code);
                    }
                }
            }
        });
    }

    /**
     * Funnels every QR image request through loadQrImage.
     */
    private void loadQrForUrl(Context context, String url) {
        loadQrImage(context, url);
    }

    /**
     * Error state: the error view replaces the loading view.
     */
    private Runnable showErrorRunnable = new Runnable() {
        @Override
        public void run() {
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Posted when a pay page load starts.
     */
    private Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Also reveals the auto-subscribe line; bindPayData may hide it again right after.
     */
    private Runnable showContentRunnable = new Runnable() {
        @Override
        public void run() {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            autoSubscribeView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Binds the icon and description and, for logged-in users, the pay URL QR code. Then it
     * refreshes the list.
     */
    private void bindPayData(ApiTvpaypageResult.PayTypeData payTypeData, ArrayList<ApiTvpaypageResult.PayItem> payItems) {
        if (payTypeData != null) {
            payUrl = payTypeData.url;
            ImageLoader.loadImage(payTypeData.icon, serviceIcon, -1);
            serviceDescribe.setText(payTypeData.description);
            // While login is pending, the QR keeps showing the login URL.
            if (!needLogin) {
                loadQrForUrl(this, payUrl);
            }
        }

        // The subscribe tip comes only from the first item. Without one the view turns INVISIBLE,
        // which keeps its layout space.
        if (payItems != null && payItems.size() != 0) {
            ApiTvpaypageResult.PayItem item = payItems.get(0);
            if (item != null && !TextUtils.isEmpty(item.subscribeTip)) {
                autoSubscribeView.setVisibility(View.VISIBLE);
                autoSubscribeView.setText(item.subscribeTip);
            } else {
                autoSubscribeView.setVisibility(View.INVISIBLE);
            }
            if (null != payItemAdapter) {
                payItemAdapter.notifyDataSetChanged();
                // The adapter reads clickListener when a click happens, so setting it after the
                // refresh still covers every bound item.
                payItemAdapter.setItemClickListener(itemClickListener);
            }
        }
    }

    /**
     * Without a network it shows a toast and schedules no further check, which ends the poll.
     */
    private void checkLoginStatus(String searchKey) {
        if (context == null) {
            return;
        }
        if (!NetworkUtil.isConnected(context)) {
            Toast.makeText(context, R.string.set_network_title, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("check_search", "toCheckLoginStatus: searchKey=" + searchKey);
        ApiRequests.checkLoginStatus(searchKey, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                if (context == null) {
                    return;
                }
                Log.e("check_search", "toCheckLoginStatus: result=" + result);
                if (result != null && result.data instanceof ApiUserLogin) {
                    ApiUserLogin response = (ApiUserLogin) result.data;
                    String accessToken = response.token;
                    Log.e("check_search", "toCheckLoginStatus: hasToken=" + !TextUtils.isEmpty(accessToken));
                    // A token means the QR login succeeded. The token is saved, the profile fetch
                    // continues in loginListener, and no further poll is scheduled.
                    if (response.isSuccess() && !TextUtils.isEmpty(accessToken)) {
                        AppPrefs.setUserToken(context, accessToken);
                        UserInfoManager.fetchUserInfo(context, loginListener);
                        Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // If login happened some other way, the poll ends without finishing the page.
                if (!AppPrefs.isLoggedIn(context)) {
                    lastCheckTime = System.currentTimeMillis();
                    // keep polling for ten minutes while the page is active
                    if ((lastCheckTime - startTime < 10 * 60 * 1000) && uiHandler != null && active) {
                        // After 1500 ms, message 0 calls this method again. Ignoring request time,
                        // that gives about 400 checks in the 600000 ms window.
                        uiHandler.sendEmptyMessageDelayed(0, 1500);
                    } else if (uiHandler != null) {
                        finish();
                    }
                }
            }
        });
    }

    private void loadPayInfo(String url, String serviceType) {
        if (uiHandler != null) {
            // Posting keeps the view change on the handler's thread, whichever thread the caller
            // runs on.
            uiHandler.post(showLoadingRunnable);
        }
        TvApi.payPage(url, serviceType, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                if (result.data != null && result.data instanceof ApiTvpaypageResult) {
                    ApiTvpaypageResult payPageResponse = (ApiTvpaypageResult) result.data;
                    payTypeData = payPageResponse.data;
                    if (payTypeData != null) {
                        payItems = payTypeData.items;
                        if (uiHandler != null) {
                            // The runnable and message 17 join the same queue in this order, so
                            // the views become visible before bindPayData runs.
                            uiHandler.post(showContentRunnable);
                            uiHandler.sendEmptyMessage(17);
                            return;
                        }
                    }
                }

                // Reached on any bad response, on null pay data, or when the handler is gone.
                needRetry = true;
                if (uiHandler != null) {
                    uiHandler.post(showErrorRunnable);
                }
            }
        });
    }

    /**
     * Used after login: refetches the pay page and only redraws the QR code from the new pay URL.
     * It leaves payItems, the list and the payUrl field as they were.
     */
    private void loadPayInfoForQr(String url, String serviceType) {
        TvApi.payPage(url, serviceType, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                if (result.data != null && result.data instanceof ApiTvpaypageResult) {
                    ApiTvpaypageResult payPageResponse = (ApiTvpaypageResult) result.data;
                    if (payPageResponse.data != null) {
                        payTypeData = payPageResponse.data;
                        loadQrForUrl(BuyTipsActivity.this, payTypeData.url);
                        return;
                    }
                }

                needRetry = true;
                if (uiHandler != null) {
                    uiHandler.post(showErrorRunnable);
                }
            }
        });
    }

    /**
     * Message 5 clears the old image and shows the progress bar. The loaded bitmap comes back as
     * message 4, so showQrCode runs on the handler's thread.
     */
    private void loadQrImage(final Context context, String url) {
        if (uiHandler == null) {
            return;
        }
        uiHandler.sendEmptyMessage(5);
        com.sysato.tv.tvsdk.util.ImageLoader.loadImage(context, url, new com.sysato.tv.tvsdk.util.ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (uiHandler != null) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 4;
                    msg.obj = bitmap;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The white background sits behind the QR bitmap; hiding the progress bar marks the end of the
     * load.
     */
    private void showQrCode(Bitmap qrBitmap) {
        qrcodeView.setImageBitmap(qrBitmap);
        qrcodeView.setBackgroundColor(Color.WHITE);
        qrcodeProgress.setVisibility(View.GONE);
    }

    /**
     * Enlarges a focused item by 10 percent and raises its translationZ from 1 to 15; zoomOut
     * reverses both.
     */
    private void zoomIn(View view) {
        AnimationUtil.playTogether(AnimationUtil.ofFloat(view, "scaleX", 1.0f, 1.1f),
                AnimationUtil.ofFloat(view, "scaleY", 1.0f, 1.1f),
                AnimationUtil.ofFloat(view, "translationZ", 1.0f, 15.0f));
    }

    private void zoomOut(View view) {
        AnimationUtil.playTogether(AnimationUtil.ofFloat(view, "scaleX", 1.1f, 1.0f),
                AnimationUtil.ofFloat(view, "scaleY", 1.1f, 1.0f),
                AnimationUtil.ofFloat(view, "translationZ", 15.0f, 1.0f));
    }

    private void setServiceType(String type) {
        serviceType = type;
    }

    /**
     * Lets the adapter report clicks without knowing the login or routing logic.
     */
    private interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Has no data of its own: the count and each bound item come from the activity's payItems.
     */
    public class PayItemAdapter extends RecyclerView.Adapter {

        private Context context;
        private ItemClickListener clickListener;

        private int screenWidth;
        private int screenHeight;

        public PayItemAdapter(Context context, int screenWidth, int screenHeight) {
            this.context = context;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        @Override
        public int getItemCount() {
            return payItems == null ? 0 : payItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public void setItemClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder position, int holderPosition) {
            bindItem((CommodityViewHolder) position, holderPosition);
        }

        /**
         * Each bind installs new click and focus listeners, which replace those a recycled view
         * held for its previous position.
         */
        public void bindItem(CommodityViewHolder holder, int position) {
            if (holder == null || payItems == null) {
                return;
            }
            holder.bind(payItems.get(position));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });

            holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Remembering the focused root lets center and enter click it through
                        // dispatchKeyEvent.
                        focusedView = v;
                        zoomIn(holder.rootView);
                    } else {
                        zoomOut(holder.rootView);
                    }
                }
            });
        }

        public CommodityViewHolder createItemViewHolder(ViewGroup parent, int index) {

            // Item width comes from the parent's measured width minus 60 px. For example, (1860 -
            // 60) / 3 gives 600 px per item.
            int width = (parent.getMeasuredWidth() - 60) / 3;
            // three items share the width
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_buy_tip_commondity_item, parent, false);
            CommodityViewHolder viewHolder = new CommodityViewHolder(view, parent.getContext(), screenWidth, screenHeight, width);
            return viewHolder;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the page-open event as the page goes away, before the fields are cleared.
        reportPayEvent(context, fromSource, serviceType);
        payLengthUrl = null;
        serviceType = null;
    }

    @Override
    protected void onPause() {
        // Clearing the queue stops the login poll, and onResume does not restart it.
        active = false;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume resets the result to the current login state, so callers see
        // is_login_success even without a fresh login.
        Intent intent = new Intent();
        intent.putExtra("is_login_success", AppPrefs.isLoggedIn(context));
        setResult(RESULT_OK, intent);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed page alive.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<BuyTipsActivity> activityRef;

        private MessageHandler(BuyTipsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Posted runnables and any base handling run first; the switch on what comes after.
            super.dispatchMessage(msg);

            BuyTipsActivity activity = activityRef.get();
            if (activity == null || msg == null) {
                return;
            }

            switch (msg.what) {
                case 0: // poll the login status again
                    // Drops other queued poll messages, so a single poll is left running.
                    activity.uiHandler.removeMessages(0);
                    if (!TextUtils.isEmpty(activity.searchKey)) {
                        activity.checkLoginStatus(activity.searchKey);
                    }
                    break;
                case 3: // show the QR code of the pay url
                    activity.loadQrForUrl(activity.context, activity.payUrl);
                    activity.needLogin = false;
                    break;
                case 4: // QR bitmap ready
                    Bitmap bitmap = (Bitmap) msg.obj;
                    activity.showQrCode(bitmap);
                    break;
                case 6: // back key
                    activity.uiHandler.removeCallbacksAndMessages(null);
                    // Later callbacks see a null handler and stop; any late message finds the
                    // activity finishing.
                    activity.uiHandler = null;
                    activity.finish();
                    break;
                case 5: // QR code loading
                    activity.qrcodeProgress.setVisibility(View.VISIBLE);
                    activity.qrcodeView.setImageBitmap(null);
                    break;
                case 17: // pay data loaded
                    activity.bindPayData(activity.payTypeData, activity.payItems);
                    break;
                case 18: // logged in, switch the pay hint text
                    activity.payFirstWayView.setText(R.string.buy_tip_pay_first_way);
                    break;
            }
        }
    }

    /**
     * Adds the padding_xxx_large dimension to the right of every item to space the horizontal
     * list.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = getResources().getDimensionPixelSize(R.dimen.padding_xxx_large);
        }
    }

}
