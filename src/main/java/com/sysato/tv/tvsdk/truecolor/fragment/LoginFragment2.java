/*
 * Drives a login screen that offers three ways to sign in: scanning a QR code, entering an account
 * and password, or registering a new account. It can also sign in through AccountManager
 * authorization and by reusing a stored token. Once a QR code is requested, its code is polled
 * every 1.5 seconds through qrHandler until a token arrives or two minutes pass. Every success
 * path goes through onLoginSuccess, which stores the token. Without an app key the path reports
 * straight to the LoginListener found by listenerId; with one, validateUserToken does the
 * reporting. Shared fields (pendingQrUrl, qrRefreshing, loginStatus, activity) gate asynchronous
 * callbacks that may arrive after the user has moved on.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sysato.tv.tvsdk.util.ImageLoader;
import com.sysato.tv.tvsdk.remote.RemoteController;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.api.EventLogger;
import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.listener.LoginListener;
import com.sysato.tv.tvsdk.truecolor.login.LoginContract;
import com.sysato.tv.tvsdk.truecolor.login.LoginPresenter;
import com.sysato.tv.tvsdk.truecolor.login2.LoginDialog;
import com.sysato.tv.tvsdk.truecolor.login2.LoginLayout;
import com.sysato.tv.tvsdk.truecolor.login2.LoginView;
import com.sysato.tv.tvsdk.truecolor.login2.RegisterView;
import com.sysato.tv.tvsdk.truecolor.modules.ApiLoginUrlReset;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserValidation;
import com.bravovio.account.AccountManager;
import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.util.LocalStore;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class LoginFragment2 extends BaseDialogFragment implements LoginContract.View {
    private static final String TAG = LoginFragment2.class.getSimpleName();
    private static final String QR_URL = "truecolor-kankan://tv_login/192.168.3.66/" + RemoteController.port;
    private LoginContract.Presenter loginCallback;
    private LoginView loginView;
    private Activity activity;
    private EditText accountInput;
    private EditText passwordInput;
    private LoginDialog registerDialog;
    /**
     * Key passed to getItem to look up the LoginListener; it is read from the "listener_id"
     * argument in onCreateView and is 0 when no arguments were given.
     */
    private int listenerId;
    private boolean qrRefreshing = false;
    /**
     * Holds the login code from createLoginUrl, not the image link. Polling runs only while it is
     * non-empty, and it is set to null to stop polling on register and on view destruction.
     */
    private String pendingQrUrl;
    /**
     * Set to 5 when token validation starts and reset to 0 by cancelListener. The validation
     * callback checks for 5, so a response that arrives after the user cancelled the loading
     * dialog is dropped.
     */
    private int loginStatus;
    /**
     * qrStartTime marks the start of the two-minute polling window; lastQrTime is the time of the
     * latest poll response and is compared against it.
     */
    private long qrStartTime;
    private long lastQrTime;
    private String fromWhere;
    private boolean accountLoggedIn = false;

    private RegisterView registerView;

    /**
     * Posts to the main looper, so each poll restart and the UI work in its callback happen on the
     * UI thread.
     */
    private Handler qrHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Clears any other queued ticks first, so at most one poll is pending; then it polls
            // again only if the code has not been cleared in the meantime.
            LoginFragment2.this.qrHandler.removeCallbacksAndMessages(null);
            if (!TextUtils.isEmpty(pendingQrUrl))
                LoginFragment2.this.startQrPolling(pendingQrUrl);
        }
    };

    private LoginDialog.CompleteListener registerCompleteListener = new LoginDialog.CompleteListener() {
        @Override
        public void onComplete(RegisterView item, String nick, String username, String password, String confirm) {
            registerView = item;
            // Remembers the submitting RegisterView so the presenter's error callbacks can mark
            // its fields. The presenter receives username before nick, which is the reverse of the
            // listener's own order.
            loginCallback.register(username, nick, password, confirm, LoginFragment2.this);
        }
    };

    private LoginDialog.BackListener registerBackListener = new LoginDialog.BackListener() {
        @Override
        public void onBack() {
            // Leaving the registration dialog brings the QR flow back; registering set
            // pendingQrUrl to null, so this requests a fresh code.
            refreshQrCode();
        }
    };

    /**
     * Clears the registering flag and resumes polling the current code if one exists. qrStartTime
     * is not reset here, so resumed polling ends at the original two-minute deadline. Without a
     * code, a new link is requested, which restarts the window.
     */
    public void refreshQrCode() {
        qrRefreshing = false;
        if (pendingQrUrl != null) {
            startQrPolling(pendingQrUrl);
        } else {
            requestLoginUrl();
        }
    }

    /**
     * Takes its online check from AppConfig.detectTablet: offline only shows a toast, and no QR
     * code or polling starts.
     */
    private void requestLoginUrl() {
        if (AppConfig.detectTablet(activity)) {
            // 请求生成登录二维码链接
            ApiRequests.createLoginUrl(new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Ignores null responses, responses of another type, failed results and
                    // results without a url; the screen then keeps its progress bar and polls
                    // nothing.
                    if (response == null || !(response.data instanceof ApiLoginUrlReset))
                        return;
                    ApiLoginUrlReset item = (ApiLoginUrlReset) response.data;
                    if (!item.isSuccess() || item.url == null) return;
                    Uri uri = Uri.parse(item.url);
                    // While the user is registering, a late link response is dropped, so polling
                    // does not start behind the registration dialog.
                    if (!qrRefreshing) {
                        pendingQrUrl = item.code;
                        if (!TextUtils.isEmpty(pendingQrUrl)) {
                            loadQrCode(uri);
                            startQrPolling(pendingQrUrl);
                            qrStartTime = System.currentTimeMillis();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(activity, AssetLoader.loadString(activity, "not_net_connected"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the QR image from the returned url; the callback hides the progress bar and shows the
     * bitmap. Nothing is loaded once the fragment has been detached and activity is null.
     */
    private void loadQrCode(Uri uri) {
        if (activity != null) {
            ImageLoader.loadImage(activity, uri.toString(), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    loginView.qrPanel.progressBar.setVisibility(View.GONE);
                    loginView.qrPanel.iconView.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * 开启轮询，检查二维码的链接
     */
    private void startQrPolling(String qrUrl) {
        if (AppConfig.detectTablet(activity)) {
            // Each call makes one status request, and the callback either finishes the login or
            // schedules the next call through qrHandler.
            ApiRequests.checkLoginStatus(qrUrl, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    LoginListener loginListener = getListener(listenerId);
                    if (response != null && response.data instanceof ApiUserLogin) {
                        ApiUserLogin item = (ApiUserLogin) response.data;
                        String token = item.token;
                        if (item.isSuccess() && !TextUtils.isEmpty(token)) {
                            onLoginSuccess(token);
                            // With an app key, onLoginSuccess has already started
                            // validateUserToken, which reports and finishes, so nothing more is
                            // done here.
                            if (AppConfig.hasAppKey) return;
                            // An empty or non-numeric user id is reported as 0.
                            int gameId = 0;
                            try {
                                if (!TextUtils.isEmpty(item.user.id)) gameId = Integer.parseInt(item.user.id);
                            } catch (Exception e) {
                            }
                            if (loginListener != null) {
                                loginListener.onLoginSuccess(gameId);
                            }
                            if (activity != null) {
                                activity.finish();
                            }
                            return;
                        }
                    }
                    // 2分钟内，一直轮询游戏端的登录状态
                    lastQrTime = System.currentTimeMillis();
                    // Example: a response 90 000 ms after qrStartTime is under 120 000 ms, so the
                    // next poll is posted 1500 ms later. A response at 121 000 ms stops polling
                    // and shows the failure dialog instead.
                    if (lastQrTime - qrStartTime < 2 * 60 * 1000) {
                        qrHandler.sendEmptyMessageDelayed(0, 1500);
                    } else if (getActivity() != null) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder.setMessage(AssetLoader.loadString(activity, "qr_scanning_failure"));
                        dialogBuilder.setPositiveButton(AssetLoader.loadString(activity, "positive"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.create().show();
                    }
                }
            });
        } else {
            Toast.makeText(activity, AssetLoader.loadString(activity, "not_net_connected"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * registerView is assigned only in registerCompleteListener, so these four calls act on the
     * RegisterView of the last submitted registration. They map to the account, nickname, password
     * and confirm error displays respectively.
     */
    @Override
    public void onEmailEmpty() {
        registerView.showAccountError();
    }

    @Override
    public void onNickNameEmpty() {
        registerView.showNickError();
    }

    @Override
    public void onPasswordEmpty() {
        registerView.showPasswordError();
    }

    @Override
    public void onConfirmPasswordInvalid() {
        registerView.showConfirmError();
    }

    @Override
    public void showConnecting() {
        // The loading dialog is cancelable, and cancelling it runs cancelListener, which reports
        // failure and closes the activity.
        showLoading(AssetLoader.loadString(activity, "connect_server"), true, cancelListener);
    }

    @Override
    public void hideConnecting() {
        dismissDialog();
    }

    @Override
    public void setLoginCallback(LoginContract.Presenter loginCallback) {
        // loginCallback is assigned only here, and register submissions call it, so it must be set
        // before the user completes registration.
        this.loginCallback = loginCallback;
    }

    @Override
    public void onRegisterSuccess(ApiUserLogin login) {
        if (login != null) {
            LoginListener loginListener = getListener(listenerId);
            onLoginSuccess(login.token);
            if (AppConfig.hasAppKey) return;
            // A null id leaves gameId at 0, and a non-numeric id is caught and also gives 0.
            int gameId = 0;
            try {
                if (login.user.id != null) {
                    gameId = Integer.parseInt(login.user.id);
                }
            } catch (Exception e) {
            }
            if (loginListener != null) {
                loginListener.onLoginSuccess(gameId);
            }
            // The registration dialog is dismissed before the activity finishes; with an app key
            // neither step runs here, because validateUserToken finishes the activity itself.
            registerDialog.dismiss();
            getActivity().finish();
        }
    }

    @Override
    public void onRegisterFailed(String errorMsg) {
        // Only shows the message; the registration dialog stays open so the user can correct the
        // input.
        if (errorMsg != null) {
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 注册按钮：停止二维码轮询并显示注册弹窗
     */
    LoginLayout.RegisterListener registerListener = new LoginLayout.RegisterListener() {
        @Override
        public void onRegister() {
            // Stops QR polling entirely: the flag blocks late link responses, the null code stops
            // handler ticks, and pending messages are dropped.
            qrRefreshing = true;
            pendingQrUrl = null;
            qrHandler.removeCallbacksAndMessages(null);
            loginView.showPopup();
        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Resetting loginStatus makes an in-flight validateUserToken response return early,
            // after it dismisses the dialog.
            loginStatus = 0;
            LoginListener loginListener = getListener(listenerId);
            if (loginListener != null) {
                loginListener.onLoginFailed(null);
            }
            activity.finish();
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The account is saved before the password is checked, so a blank password still
            // stores the entered account.
            final String accountId = accountInput.getText().toString();
            if (TextUtils.isEmpty(accountId)) {
                Toast.makeText(activity, AssetLoader.loadString(activity, "no_login_account"), Toast.LENGTH_SHORT).show();
                return;
            } else {
                saveAccount(accountId);
            }

            final String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity, AssetLoader.loadString(activity, "no_password"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The loading dialog shown here uses cancelListener, so cancelling it abandons the
            // login and closes the activity.
            if (AppConfig.detectTablet(activity)) {
                // 实现登录请求登录事件
                showLoading(AssetLoader.loadString(activity, "connect_server"), true, cancelListener);
                ApiRequests.login(accountId, password, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // The loading dialog is dismissed before anything else, whether the login
                        // succeeded or not.
                        dismissDialog();
                        LoginListener loginListener = getListener(listenerId);
                        String msg = null;
                        if (response != null && response.data instanceof ApiUserLogin) {
                            ApiUserLogin item = (ApiUserLogin) response.data;
                            msg = item.message;
                            String token = item.token;
                            // A failed result or a missing token shows the server message if there
                            // is one, then falls through to report the failure to the listener;
                            // the screen stays open.
                            if (!item.isSuccess() || TextUtils.isEmpty(token)) {
                                if (msg != null) {
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                onLoginSuccess(token);
                                if (AppConfig.hasAppKey) return;
                                int gameId;
                                try {
                                    if (item.user.id != null) {
                                        gameId = Integer.parseInt(item.user.id);
                                    } else {
                                        gameId = 0;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onDataLoadFinished: " + e);
                                    gameId = 0;
                                }
                                if (loginListener != null) {
                                    loginListener.onLoginSuccess(gameId);
                                }
                                if (activity != null) {
                                    activity.finish();
                                }
                                return;
                            }
                        }
                        // When the response is null, has another type, or carries an empty
                        // message, the listener receives the "login_error" string instead.
                        if (TextUtils.isEmpty(msg)) {
                            // 返回登录错误
                            msg = AssetLoader.loadString(activity, "login_error");
                        }
                        if (loginListener != null) {
                            loginListener.onLoginFailed(msg);
                        }
                    }
                });
            } else {
                Toast.makeText(activity, AssetLoader.loadString(activity, "not_net_connected"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The cast assumes that whatever getItem holds under this key is a LoginListener.
     */
    private LoginListener getListener(int key) {
        return (LoginListener) getItem(key);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocalStore is initialised before the authorize call and before any other use of it in
        // this fragment.
        LocalStore.init(getActivity());

        // Tries an existing account authorization first. Success stores the token and, without an
        // app key, reports account.userId and closes the activity; failure closes it; cancel
        // leaves the login screen open.
        AccountManager.authorize(activity, new AccountManager.AuthorizeCallback() {
            @Override
            public void onSuccess(ApiUsersAuthorizationResult.AccountInfo account) {
                accountLoggedIn = true;

                onLoginSuccess(account.token);
                if (AppConfig.hasAppKey) return;

                LoginListener loginListener = getListener(listenerId);
                if (loginListener != null) {
                    loginListener.onLoginSuccess(account.userId);
                }
                activity.finish();
            }

            @Override
            public void onCancel() {
                accountLoggedIn = false;
            }

            @Override
            public void onFailure() {
                accountLoggedIn = false;
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The presenter is built with this view; only setLoginCallback assigns loginCallback,
        // which registration needs.
        new LoginPresenter(this);

        loginView = new LoginView(activity);

        EventLogger.logEvent(activity.getApplicationContext(), null, "sdk_login_into");

        Bundle bundle = getArguments();
        // Missing arguments finish the activity, but setup below still runs with listenerId 0 and
        // a null fromWhere.
        if (bundle != null) {
            listenerId = bundle.getInt("listener_id");
            fromWhere = bundle.getString("from_where");
        } else {
            activity.finish();
        }

        initViews();
        // Requesting the QR link starts right after the views are wired, so the QR panel starts
        // loading as soon as the view is created.
        requestLoginUrl();

        hideKeyboard();
        // getItem is checked directly so that attach is called only when a listener is registered
        // under this key.
        if (getItem(listenerId) != null) {
            getListener(listenerId).attach(activity);
        }
        // "local" pre-fills the saved account, and "remote" tries to reuse a stored token; any
        // other value only leaves the screen open for input.
        if ("local".equals(fromWhere)) {
            restoreAccount();
        } else if ("remote".equals(fromWhere)) {
            checkRemoteLogin();
        }

        return loginView;
    }

    /**
     * The token is always stored. Without an app key this only logs success. With one,
     * validateUserToken also runs, which reports the validated user and finishes the activity,
     * so callers then report nothing themselves.
     */
    private void onLoginSuccess(String token) {
        // The token is saved even when activity is null; the store call is skipped then, but with
        // an app key validation still runs.
        saveUserToken(token);
        if (!AppConfig.hasAppKey) {
            if (activity != null) {
                EventLogger.logEvent(activity.getApplicationContext(), null, "sdk_login_success");
            }
        } else {
            validateUserToken();
        }
    }

    private void saveAccount(String account) {
        if (activity != null) {
            LocalStore.putString(activity, "user_account", account);
        }
    }

    private void saveGameToken(String token) {
        if (activity != null) {
            LocalStore.putString(activity, "game_user_token", token);
        }
    }

    private void saveUserToken(String token) {
        if (activity != null) {
            LocalStore.putString(activity, "user_token", token);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // toggleSoftInput with HIDE_NOT_ALWAYS is applied only when the input method is active for
        // this window, so the keyboard is not opened when it is hidden.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * loginView must already be built, since every field and listener is taken from it;
     * onCreateView creates it first.
     */
    private void initViews() {
        accountInput = loginView.loginLayout.accountEdit;
        passwordInput = loginView.loginLayout.passwordEdit;

        loginView.loginLayout.loginButton.setOnClickListener(loginClickListener);

        loginView.loginLayout.setRegisterBtListener(registerListener);

        // The same dialog is dismissed in onRegisterSuccess and onDestroyView, so both rely on
        // this reference.
        registerDialog = loginView.registerDialog;
        registerDialog.setCompleteListener(registerCompleteListener);
        registerDialog.setBackListener(registerBackListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the code and the queued ticks stops a pending handler message from starting
        // another poll after the view is gone.
        pendingQrUrl = null;
        qrHandler.removeCallbacksAndMessages(null);
        loginView.registerDialog.dismiss();

        // Later callbacks that check activity for null then skip their UI work, but callbacks
        // without that check still use it.
        activity = null;
    }

    private void restoreAccount() {
        // Fills in the account from the last login attempt, if one was saved.
        String savedAccount = LocalStore.getString(activity, "user_account", null);
        if (savedAccount != null) {
            accountInput.setText(savedAccount);
        }
        // Clears the stored game token, so it has to be obtained again by validateUserToken.
        LocalStore.putString(activity, "game_user_token", null);
    }

    /**
     * 检查是否已经登录过，如果在已经登陆久返回用户
     */
    private void checkRemoteLogin() {
        // A stored token counts as logged in with no server round trip when there is no app key;
        // the listener then receives 0 as the id, because no user id is stored.
        String token = LocalStore.getString(activity, "user_token", null);
        if (token != null) {
            if (!AppConfig.hasAppKey) {
                LoginListener loginListener = getListener(listenerId);
                if (loginListener != null) {
                    loginListener.onLoginSuccess(0);
                }
                activity.finish();
                EventLogger.logEvent(activity.getApplicationContext(), null, "sdk_login_success");
            } else {
                validateUserToken();
            }
        } else {
            // With no stored token, failure is reported with a null message, but the screen stays
            // open for a normal login.
            LoginListener loginListener = getListener(listenerId);
            if (loginListener != null) {
                loginListener.onLoginFailed(null);
            }
        }

    }

    private void validateUserToken() {
        // Must be set before the request, because the callback drops the response unless
        // loginStatus is still 5.
        loginStatus = 5;
        if (AppConfig.detectTablet(activity)) {
            showLoading(AssetLoader.loadString(activity, "connect_server"), true, cancelListener);
            ApiRequests.loginFromKankan(activity, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    dismissDialog();
                    // dismissDialog runs before this check, so a response that arrives after
                    // cancellation still closes any loading dialog.
                    if (loginStatus != 5) {
                        return;
                    }
                    String msg = null;
                    // The success path needs an ApiUserValidation whose data is present; anything
                    // else is treated as a failure.
                    if (response != null && response.data != null && response.data instanceof ApiUserValidation) {
                        ApiUserValidation item = (ApiUserValidation) response.data;
                        if (item.isSuccess() && item.data != null) {
                            // 根据登录情况调用接口
                            LoginListener listener = getListener(listenerId);
                            if (listener != null) {
                                listener.onLoginSuccess(item.data.userId);
                                // The success event is logged only when a listener is registered,
                                // but the game token is saved and the activity closes in either
                                // case.
                                EventLogger.logEvent(activity.getApplicationContext(), null, "sdk_login_success");
                            }
                            saveGameToken(item.data.gameUserToken);
                            activity.finish();
                            return;
                        } else {
                            // A rejected validation clears any stored game token and keeps the
                            // server message for the listener.
                            LocalStore.putString(activity, "game_user_token", null);
                            msg = item.message;
                        }
                    }
                    LoginListener listener = getListener(listenerId);
                    if (listener != null) {
                        // A null response, another data type or an empty message all give the
                        // listener the fixed "interface error" text, and the activity then closes.
                        listener.onLoginFailed(TextUtils.isEmpty(msg) ? "interface error" : msg);
                    }
                    activity.finish();
                }
            });
        } else {
            // Offline, only a toast is shown; loginStatus stays 5 and no listener is told.
            Toast.makeText(activity, AssetLoader.loadString(activity, "not_net_connected"), Toast.LENGTH_SHORT).show();
        }
    }
}
