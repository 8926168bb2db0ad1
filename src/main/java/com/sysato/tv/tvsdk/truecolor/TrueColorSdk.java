/*
 * Static entry points that start SysatoActivity with an "auto_action" code and extras. Each
 * launcher first registers its callback with the matching fragment class and passes the returned
 * id as "listener_id", because an intent can carry only the int and not the callback itself.
 * openUrl and startCodeCheck read the token under LocalStore key "user_token"; when it is empty
 * they answer through the callback instead of launching. clearSession removes that token along
 * with the AppConfig keys.
 */
package com.sysato.tv.tvsdk.truecolor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.assets.SdkInitializer;
import com.sysato.tv.tvsdk.truecolor.fragment.LoginFragment2;
import com.sysato.tv.tvsdk.truecolor.fragment.OpenUrlFragment;
import com.sysato.tv.tvsdk.truecolor.fragment.PayWaitFragment;
import com.sysato.tv.tvsdk.truecolor.listener.CodeListener;
import com.sysato.tv.tvsdk.truecolor.listener.LoginListener;
import com.sysato.tv.tvsdk.truecolor.listener.MessageListener;
import com.sysato.tv.tvsdk.truecolor.listener.UrlListener;
import com.sysato.tv.tvsdk.services.PayAndLoginService;
import com.bravovio.util.LocalStore;

public class TrueColorSdk {
	
	private static String TAG = TrueColorSdk.class.getSimpleName();
	private static String cachedToken = null;
	private static String cachedUserId = null;
	private static String cachedNickname = null;
	private static String cachedAvatar = null;
	private static String cachedPhone = null;
	
	public static void launchWhenOnline(Activity triggerActivity, LoginListener listener) {
		// Goes on to launchLocal only when AppConfig.detectTablet returns true; otherwise a toast
		// shows the "not_net_connected" string and the listener is not called.
		if (AppConfig.detectTablet(triggerActivity)) {
			launchLocal(triggerActivity, listener);
			return;
		}
		Toast.makeText(triggerActivity, AssetLoader.loadString(triggerActivity, "not_net_connected"), Toast.LENGTH_SHORT).show();
	}

	public static void init(Application app) {
		AppConfig.init((Application)app);
		app.startService(new Intent(app, PayAndLoginService.class));
		 
	}
	
	public static void prepare(Context context) {
	}

    public static void setListener(Context context, UrlListener urlListener) {
    	SdkInitializer.setUrlListener(context, urlListener);
    }
    
    private static void handleLink(Context context, String url) {

    }
    
	public static void openUrl(Context context, String url, MessageListener messageListener) {
		// URLs with any of these five prefixes go to handleLink and never reach the token check or
		// the activity.
		if (url.startsWith("remote-phone://")
				|| url.startsWith("http://")
				|| url.startsWith("outhttp://")
				|| url.startsWith("qxhttp://")
				|| url.startsWith("qxouthttp://")) {
			handleLink(context, url);
			return;
		}
		
		String token = LocalStore.getString(context,
				"user_token", null);
		// Null and empty tokens both count as logged out; the listener, if given, receives the
		// "sure_login" string.
		if (TextUtils.isEmpty(token)) {
			if (null != messageListener) {
				messageListener.onMessage(AssetLoader.loadString(context, "sure_login"));
			}
			return;
		}
		// Action 7 maps to OpenUrlFragment in SysatoActivity, and the fragment receives this id
		// among its arguments.
		int messageListenerId = OpenUrlFragment.register(messageListener);
		Intent i = new Intent(context, SysatoActivity.class);
		Bundle extras = new Bundle();

		extras.putInt("auto_action", 7);
		extras.putString("do_action_url", url);

		extras.putInt("listener_id", messageListenerId);
		// Needed because context may not be an Activity, and Android requires a new task when an
		// activity is started from a non-activity context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtras(extras);
		context.startActivity(i);

	}

	public static void startCodeCheck(Context context, int payItemId, String checkCode, String extraData, CodeListener callback) {
		String token = LocalStore.getString(context, "user_token", null);
		// Without a token the callback gets onResult(0, null), and PayWaitFragment (action 3) is
		// never shown.
		if (TextUtils.isEmpty(token)) {
			if (null != callback) {
				callback.onResult(0, null);
			}
			return;
		}
		int listenerId = PayWaitFragment.register(callback);
		Intent i = new Intent(context, SysatoActivity.class);
		i.putExtra("auto_action", 3);
		i.putExtra("pay_item_id", payItemId);
		i.putExtra("check_code", checkCode);
		i.putExtra("extra_data", extraData);
		i.putExtra("listener_id", listenerId);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void launchLocal(Activity triggerActivity, LoginListener target) {
		int listenerId = LoginFragment2.register(target);
		Intent i = new Intent(triggerActivity, SysatoActivity.class);
		// Action 8 selects LoginFragment2. putExtras below merges the bundle into the same extras,
		// so the fragment receives auto_action, listener_id and from_where together.
		i.putExtra("auto_action", 8);
		Bundle extraData = new Bundle();
		extraData.putInt("listener_id", listenerId);
		extraData.putString("from_where", "local");
		i.putExtras(extraData);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Brings an already running SysatoActivity forward instead of stacking a second instance.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		triggerActivity.startActivity(i);
		onLocalLaunched(triggerActivity, target);
	}

	public static void clearSession(Context context) {
		// After these keys and both stored tokens are cleared, later openUrl and startCodeCheck
		// calls take their logged-out branch.
		AppConfig.setPayKey((String)null);
		AppConfig.setSecretKey((String)null);
		AppConfig.setGameAppKey((String)null);

		LocalStore.putString(context, "user_token", null);
		LocalStore.putString(context, "game_user_token", null);
	}
	
	private static void onLocalLaunched(Activity activity, LoginListener target) {
	}
}
