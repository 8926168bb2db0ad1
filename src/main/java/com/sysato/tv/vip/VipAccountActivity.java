/*
 * Shows the VIP account screen: a row of service titles, plus a detail pane with a payment QR code
 * and an intro list for the chosen service. onCreate builds the layout, hands control to the
 * presenter and asks it for account data. onServicesLoaded stores the services and queues three
 * handler messages that, in order, fill the titles, build the intro list and request payment for
 * the first service. Choosing a title requests payment for that entry. Without a login, a login
 * request and a login check follow, and the check is stopped on pause and restarted on resume.
 */
package com.sysato.tv.vip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.helper.payment.PayInfoLoader;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.models.api.user.ApiUserServices;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.tvsdk.util.ImageLoader;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.util.UserLoginChecker;
import com.sysato.tv.view.VipAccountDetailView;
import com.sysato.tv.view.VipAccountTitleView;
import com.sysato.tv.view.layout.VipAccountLayout;
import com.sysato.tvboy.R;

import java.util.ArrayList;

public class VipAccountActivity extends ServiceBoundActivity implements VipAccountContract.View {

    private static String TAG = VipAccountActivity.class.getCanonicalName();
    /**
     * Assigned only in setPresenter, and every later call on it assumes that has happened.
     */
    private VipAccountContract.Presenter mPresenter;

    private VipAccountLayout mContainer;

    private VipAccountTitleView mTitleView;
    private VipAccountDetailView mDetailView;
    private View mIntroView;

    private RecyclerView mRecyclerView;
    private IntroAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Context mAppContext;

    /**
     * Texts of the currently selected service. IntroAdapter reads this field directly, so a change
     * needs a notifyDataSetChanged.
     */
    private String[] mIntroTexts = null;
    private String mServiceName, mPendingOrder;
    /**
     * Set once a QR code is shown while logged out, so onResume knows to restart the login check
     * that onPause stopped.
     */
    private boolean mLoginCheckStarted = false;


    /**
     * Replaced wholesale by onServicesLoaded, and positions from the title view index into it.
     */
    private ArrayList<ApiUserServices.ServicesBean> mServices = new ArrayList<>();

    /**
     * Bound to the main looper, so the UI work queued by onServicesLoaded runs on the main thread.
     * Messages run in send order: 0 builds the titles, 1 the intro list and 2 the default payment.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dispatchTitleMessage();
                    break;
                case 1:
                    dispatchIntroMessage();
                    break;
                case 2:
                    dispatchPayMessage();
                    break;
                default:
                    break;
            }

        }
    };


    private PayInfoLoader.PayInfoCallback mPayCallback = new PayInfoLoader.PayInfoCallback() {

        @Override
        public void onPayInfo(Bundle info) {
            // Only a non-empty pay_url leads to a QR code. Otherwise the detail view stays in the
            // loading state that requestPay set.
            final String url = info.getString("pay_url", null);
            info.getString("pay_amount", null);
            if (!TextUtils.isEmpty(url)) {
                showPayQrCode(url);
            }
        }
    };

    private UserInfoManager.UserInfoCallback mUserInfoCallback = new UserInfoManager.UserInfoCallback() {

        @Override
        public void onUserInfoError(String error) {
        }

        @Override
        public void onUserInfo(ApiUserProfile.UserInfo userInfo) {
            // Reached after onLoginSuccess fetches the user info, and asks the presenter to load
            // the account data again.
            refreshAccount();
        }
    };

    private String formatEndTime(long endTimeStamp) {
        // An end time of zero shows a fixed string instead of a formatted date.
        if (endTimeStamp != 0) {
            return String.format(getResources().getString(R.string.vip_end_time_format), AppUtils.formatDate(endTimeStamp));
        } else {
            return getResources().getString(R.string.vip_end_time);
        }
    }

    private void applyIntroTexts(int position) {
        mIntroTexts = mServices.get(position).introTexts;
        // On the first call, from setupIntroList, the list is still null, so no notify happens and
        // the adapter created afterwards reads the texts directly.
        if (mRecyclerView != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateDetailView(int position) {
        String prompt = mServices.get(position).promptText;
        // The entry at position 2 always shows the default prompt, even when its promptText is
        // set.
        if (position == 2) {
            prompt = null;
        }
        // A non-empty prompt shows in red; otherwise the default QR text shows in black.
        if (!TextUtils.isEmpty(prompt)) {
            mDetailView.qrPromptText.setText(prompt);
            mDetailView.qrPromptText.setTextColor(Color.RED);
        } else {
            mDetailView.qrPromptText.setText(getResources().getString(R.string.vip_qr_text));
            mDetailView.qrPromptText.setTextColor(Color.BLACK);
        }
        mDetailView.qrPromptText.requestLayout();
    }

    private void showPayQrCode(final String url) {
        // The bitmap arrives in a callback. Only then is loading hidden and, if the user is still
        // logged out, the login check started and remembered.
        ImageLoader.loadImage(this, url, new ImageLoader.BitmapCallback() {

            @Override
            public void onBitmapLoaded(Bitmap result) {
                mDetailView.hideLoading();
                mDetailView.qrContent.setImageBitmap(result);
                if (!AppPrefs.isLoggedIn(mAppContext)) {
                    mLoginCheckStarted = true;
                    mPresenter.startLoginCheck(VipAccountActivity.this);
                }
            }
        });
    }

    private void requestPay(int position) {
        // When logged out, it shows loading and asks the presenter to log in, dropping any pending
        // order; with no presenter it does nothing. When logged in, it loads pay info for that
        // service's product, and mPayCallback receives the answer.
        if (!AppPrefs.isLoggedIn(mAppContext)) {
            if (mPresenter != null) {
                mDetailView.showLoading();
                mPendingOrder = null;
                mPresenter.requestLogin(this);
            }
        } else {
            mDetailView.showLoading();
            PayInfoLoader.loadPayInfo(mServices.get(position).productId, "", mPayCallback);
        }
    }

    private void bindViews() {
        mTitleView = mContainer.titleView;
        mDetailView = mContainer.detailView;
    }

    private void initPresenter() {
        // The new object is not kept. mPresenter must be set through setPresenter by now, or
        // start() throws a NullPointerException.
        new VipAccountPresenter(this);
        mPresenter.start();
    }

    private void readServiceName() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mServiceName = bundle.getString("vip_service_name");
        }
    }

    private VipAccountTitleView.OnTitleClickListener mTitleChangeListener = new VipAccountTitleView.OnTitleClickListener() {

        @Override
        public void onTitleSelected(int position) {
            // Payment is requested first, then the intro list and the prompt follow the same
            // position.
            requestPay(position);
            applyIntroTexts(position);
            updateDetailView(position);
        }
    };


    private void dispatchTitleMessage() {
        showTitles();
    }

    private void dispatchIntroMessage() {
        setupIntroList();
    }

    private void dispatchPayMessage() {
        requestDefaultPay();
    }

    private void showTitles() {
        if (mServices != null && mServices.size() > 0) {

            String[] titles = new String[mServices.size()];
            String[] timeStamps = new String[mServices.size()];
            for (int i = 0; i < mServices.size(); i++) {
                titles[i] = mServices.get(i).title;
                timeStamps[i] = formatEndTime(mServices.get(i).endTime);
            }
            // Both arrays run parallel to mServices, with one title and one end-time label per
            // service.
            mTitleView.setTitles(titles, timeStamps);
            mTitleView.setSelected(true);
        }
    }

    private void setupIntroList() {
        if (mServices != null && mServices.size() > 0) {
            // Shows service 0's texts and prompt before the adapter is created, so the list opens
            // on the first service.
            applyIntroTexts(0);
            updateDetailView(0);
            mRecyclerView = mDetailView.productsIntroduction;
            mLayoutManager = new LinearLayoutManager(mAppContext);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new IntroAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void requestDefaultPay() {
        // Payment for service 0 is requested only once the detail view exists.
        if (mDetailView != null) {
            requestPay(0);
        }
    }

    @Override
    public void setPresenter(VipAccountContract.Presenter presenter) {
        mPresenter = presenter;

    }

    @Override
    public void showQrCode(String url) {
        showPayQrCode(url);
    }

    @Override
    public void onServicesLoaded(ArrayList services) {
        Log.e(TAG, "finishData: serviceInfo=" + (services != null ? services.size() : null));
        // A null or empty list keeps the previous services and queues no UI work.
        if (services != null && services.size() > 0) {
            mServices = services;
            mHandler.sendEmptyMessage(0);
            mHandler.sendEmptyMessage(1);
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onLoginSuccess(String uid) {
        // Fetches the profile; its callback then calls refreshAccount.
        UserInfoManager.fetchUserInfo(this, mUserInfoCallback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        // Only key-down events are handled here. Back finishes the activity, and left and right go
        // to the container's keyLeft and keyRight. Every other key, and every key-up, goes to
        // super.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mContainer.keyLeft();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mContainer.keyRight();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void refreshAccount() {
        mPresenter.loadAccountInfo();
    }

    @Override
    public void showLoading() {
        if (mContainer != null) {
            mContainer.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (mContainer != null) {
            mContainer.hideLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppContext = getApplicationContext();
        // Blurs whatever lies behind this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // Built with the application context rather than the activity.
        mContainer = new VipAccountLayout(mAppContext);
        mContainer.setTitleChangeListener(mTitleChangeListener);
        setContentView(mContainer);

        bindViews();
        // The presenter must exist before refreshAccount calls loadAccountInfo on it.
        initPresenter();
        // Load service name from intent.
        readServiceName();
        // Refresh account info.
        refreshAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter once the activity is destroyed.
        mPresenter.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the login retries while the screen is hidden. onResume restarts the check if a QR
        // code was shown and the user is still logged out.
        UserLoginChecker.stopRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLoginCheckStarted && !AppPrefs.isLoggedIn(mAppContext)) {
            mPresenter.startLoginCheck(this);
        }
    }

    @Override
    public void showScanFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(AssetLoader.loadString(this, "qr_scanning_failure"));
        builder.setPositiveButton(AssetLoader.loadString(this, "positive"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the screen once the scan-failure dialog is confirmed.
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private class IntroViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        IntroViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.vip_icon);
            titleView = (TextView) itemView.findViewById(R.id.vip_intro_title);
        }
    }

    private class IntroAdapter extends RecyclerView.Adapter<IntroViewHolder> {

        /**
         * Five icons that are reused in a cycle by row position.
         */
        private final int[] mIconIds = {
                R.drawable.vip_intro_icon_1,
                R.drawable.vip_intro_icon_2,
                R.drawable.vip_intro_icon_3,
                R.drawable.vip_intro_icon_4,
                R.drawable.vip_intro_icon_5
        };

        @Override
        public int getItemCount() {
            // A null array yields an empty list.
            return mIntroTexts != null ? mIntroTexts.length : 0;
        }

        @Override
        public IntroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(IntroViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(IntroViewHolder holder, int position) {
            // Null, empty or blank entries clear the holder's text and icon.
            if (mIntroTexts == null || mIntroTexts.length == 0 || TextUtils.isEmpty(mIntroTexts[position])) {
                holder.titleView.setText(null);
                holder.iconView.setBackgroundResource(0);
                return;
            }
            holder.titleView.setText(mIntroTexts[position]);
            // Icons cycle every five rows. For example, position 6 takes 6 % 5 = 1, which is the
            // second icon.
            holder.iconView.setBackgroundResource(mIconIds[position % 5]);
        }

        public IntroViewHolder createItem(ViewGroup parent, int viewType) {
            // Each new holder's view is also stored in mIntroView, which ends up holding the last
            // view inflated.
            mIntroView = LayoutInflater.from(mAppContext).inflate(R.layout.layout_vip_introduction_item, parent, false);
            return new IntroViewHolder(mIntroView);
        }
    }
}
