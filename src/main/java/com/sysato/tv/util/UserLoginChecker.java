/*
 * Gets a login token from TrueColorSdk, then polls a login-status URL until the user has signed
 * in, reporting through a VipLoginCallback. All state is static. checkLogin registers the SDK
 * listener that stores the token and URL. startLoginCheck, which needs that URL already stored,
 * queries it and re-queries through retryHandler. A successful check saves the user token in
 * AppPrefs, and stopRetry and reset halt the polling.
 */
package com.sysato.tv.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sysato.tv.tvsdk.truecolor.TrueColorSdk;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.listener.UrlListener;
import com.sysato.tv.tvsdk.truecolor.modules.ApiUserLogin;
import com.sysato.tv.tvsdk.truecolor.modules.PayParams;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.vip.login.VipLoginCallback;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class UserLoginChecker {
	private static final String TAG = UserLoginChecker.class
			.getCanonicalName();
	private static String loginToken = "";
	private static String loginUrl = "";
	private static Activity currentActivity;
	private static VipLoginCallback callback;
	private static long startTime = 0;
	private static boolean cancelled = false;
	private static Handler retryHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Pending retries are cleared before querying so only one request chain runs;
				// after reset loginUrl is empty and queryUserLogin sends nothing.
				retryHandler.removeCallbacksAndMessages(null);
				if (loginUrl != null) {
					queryUserLogin();
				}
				break;
			}
		}
	};

	public static void reset() {
		loginToken = "";
		loginUrl = "";
		if (retryHandler != null) {
			retryHandler.removeCallbacksAndMessages(null);
		}
	}

	private static void fetchLoginInfo(Activity activity) {
		// With a cached token the callback fires at once; otherwise it fires when the SDK reports,
		// and the token and URL are stored only after onLoginToken returns.
		if (TextUtils.isEmpty(loginToken)) {
			TrueColorSdk.setListener(activity, new UrlListener() {

				@Override
				public void onResult(PayParams payParams) {
					callback.onLoginToken(payParams.token);
					loginToken = payParams.token;
					loginUrl = payParams.url;
				}

			});
		} else {
			callback.onLoginToken(loginToken);
		}
	}

	public static void checkLogin(Activity activity, VipLoginCallback callback) {
		UserLoginChecker.callback = callback;
		fetchLoginInfo(activity);
	}

	public static void stopRetry() {
		cancelled = true;
		if (retryHandler != null) {
			retryHandler.removeCallbacksAndMessages(null);
		}
	}

	public static void startLoginCheck(Activity activity,
			VipLoginCallback callback) {
		currentActivity = activity;
		UserLoginChecker.callback = callback;
		cancelled = false;
		startTime = System.currentTimeMillis();
		queryUserLogin();
	}

	private static void queryUserLogin() {
		// With no stored URL nothing is sent and the callback never hears back.
		if (!TextUtils.isEmpty(loginUrl)) {
			ApiRequests.checkLoginStatus(loginUrl, new ResponseCallback() {

				@Override
				public void onResponse(ApiResponse resp) {
					if (resp != null && resp.data instanceof ApiUserLogin) {
						final ApiUserLogin login = (ApiUserLogin) resp.data;
						String userToken = login.token;
						if (login.isSuccess() && !TextUtils.isEmpty(userToken)) {
							// login success
							if (currentActivity == null) {
								return;
							}
							AppPrefs.setUserToken(currentActivity, userToken);
							callback.onLoginResult(login);
							return;
						}
					}
					// Retries every 2500 ms (2 * 1000 + 500) while under 180000 ms have passed
					// since startLoginCheck, so at most about 72 retries; after that onLoginResult
					// gets null. stopRetry only blocks new retries, so a response already in
					// flight can still report.
					if (System.currentTimeMillis() - startTime < 1000 * 60 * 3) {
						if (retryHandler != null && !cancelled) {
							retryHandler.sendEmptyMessageDelayed(0, 1000 * 2
									+ 500);
						}
					} else {
						callback.onLoginResult((ApiUserLogin) null);
					}
				}

			});
		}
	}
}
