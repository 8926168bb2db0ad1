/*
 * Holds process-wide app, device and storage settings in static fields that init fills once from
 * the Application. init gathers identifiers through the device helpers, replacing IMSI and IMEI
 * with their hashes. It then works out the storage directories, reads the referrer, and registers
 * most of these values as default query parameters on the HTTP helper, so later requests carry
 * them. The key and name getters share one cache pattern: read LocalStore; on an empty value, ask
 * AssetLoader; store only a non-empty answer, so a failed lookup is retried on the next call.
 */
package com.sysato.tv.tvsdk.truecolor.assets;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravovio.util.DeviceUtils;
import com.bravovio.util.LocalStore;
import com.bravovio.util.LogConfig;
import com.bravovio.util.SecurityUtils;
import com.bravovio.web.HttpConnectUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AppConfig {

	/**
	 * Set by init; like the other fields here, it is null until init has run.
	 */
	public static Context appContext;
	public static boolean sdCardMounted;
	public static String externalDataDir;
	public static String cacheDir;
	public static String sdCardDir;

	public static String udid;
	public static String channel;
	public static String imsi;
	public static String imei;
	public static String androidId;
	public static String cpuArch;
	public static String osVersion;
	public static String resolution;
	public static String carrier;
	public static String networkType;
	public static String packageName;
	public static String versionName;
	public static String referrer;

	public static boolean isTablet;
	public static boolean isVirtual;

	public static String appQueryKey;
	public static String appKey;
	public static String payKey;
	public static String secretKey;
	public static String gameAppKey;
	public static String appName;

	/**
	 * True only once init has found a non-empty appKey.
	 */
	public static boolean hasAppKey = false;

	/**
	 * Reads referrer.txt from getSourceDir and joins its lines with no separator, since readLine
	 * drops line ends, so lines "ab" and "cd" give "abcd". Any exception, such as a missing file,
	 * is printed and null is returned.
	 */
	public static String readReferrerFile() {
		String str = null;

		try {
			FileInputStream fis = new FileInputStream(getSourceDir() + "referrer.txt");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			StringBuilder builder = new StringBuilder("");
			while ((str = br.readLine()) != null) {
				builder.append(str);
			}
			br.close();
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static final String KEY_PERF_REFERRER = "pref_referrer";

	/**
	 * Returns the stored referrer and falls back to the file when the stored value is empty. Only
	 * a non-empty file value is stored, so a missing file is read again on the next call and the
	 * result may then be null.
	 */
	public static String getReferrer(Context context) {
		String referrer = LocalStore.getString(context, KEY_PERF_REFERRER, "");
		if (TextUtils.isEmpty(referrer)) {
			try {
				referrer = readReferrerFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(referrer)) {
				LocalStore.putString(KEY_PERF_REFERRER, referrer);
			}
		}
		return referrer;
	}

	/**
	 * Creates the directory and its parents when absent, ignoring whether that worked, and returns
	 * the same string so callers can use it directly.
	 */
	public static String ensureDir(String dir) {
		File path = new File(dir);
		if (!path.exists()) {
			path.mkdirs();
		}
		return dir;
	}

	/**
	 * Makes init run its body once per process; later calls return at once.
	 */
	private static boolean initialized = false;

	public static void init(Application context) {
		if (initialized) {
			return;
		}
		// The flag is set before any work, so if a later step throws, init is not retried.
		initialized = true;
		appContext = context;
		// LocalStore must be ready before the getters below, which read it and write to it.
		LocalStore.init(context);
		udid = LogConfig.getInstance(context).getUdid();
		channel = DeviceUtils.getChannel(context);
		imsi = DeviceUtils.getImsi(context);
		imsi = SecurityUtils.hash(imsi);
		imei = DeviceUtils.getImei(context);
		imei = SecurityUtils.hash(imei);
		androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		cpuArch = System.getProperty("os.arch");
		osVersion = DeviceUtils.getOsVersion();
		resolution = DeviceUtils.getScreenResolution(context);
		carrier = DeviceUtils.getSimCarrier(context);
		packageName = DeviceUtils.getPackageName(context);
		versionName = DeviceUtils.getVersionName(context);
		isTablet = DeviceUtils.isTablet(context);
		isVirtual = DeviceUtils.isEmulator(context);
		networkType = DeviceUtils.getNetworkType(context);
		// appKey comes from the stored or queried game app key, and hasAppKey follows from it.
		appQueryKey = getAppQueryKey(context);
		appKey = getGameAppKey(context);
		hasAppKey = !TextUtils.isEmpty(appKey);
		appName = getAppName(context);

		// The sysato path is built whether or not storage is mounted; it is only created below
		// when the state is MEDIA_MOUNTED.
		sdCardDir = Environment.getExternalStorageDirectory().getPath() + "/sysato/";
		cacheDir = context.getCacheDir().getAbsolutePath() + "/";
		String storageRoot = DeviceUtils.getSdCardPath(context.getPackageName());
		// Without a storage root, externalDataDir stays null.
		if (storageRoot != null) {
			externalDataDir = storageRoot + "/Android/data/" + packageName + "/";
			DeviceUtils.ensureDirectory(externalDataDir);
		}

		// sdCardMounted must be set before the referrer read below, because the referrer file path
		// comes from getSourceDir, which picks its base from this flag.
		String externalState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalState)) {
			sdCardMounted = true;
			File path = new File(sdCardDir);
			if (!path.exists()) {
				path.mkdirs();
			}
		} else {
			sdCardMounted = false;
		}
		// 读取渠道号
		referrer = getReferrer(context);

		// Referrer, carrier, IMSI and IMEI are added only when non-empty; the other values are
		// passed as they are.
		HttpConnectUtils.addDefaultQuery("_brand", Build.MANUFACTURER);
		HttpConnectUtils.addDefaultQuery("_model", Build.MODEL);
		HttpConnectUtils.addDefaultQuery("_ov", osVersion);
		HttpConnectUtils.addDefaultQuery("_cpu", cpuArch);
		HttpConnectUtils.addDefaultQuery("_resolution", resolution);
		HttpConnectUtils.addDefaultQuery("_package", packageName);
		HttpConnectUtils.addDefaultQuery("_v", versionName);
		HttpConnectUtils.addDefaultQuery("_channel", channel);
		HttpConnectUtils.addDefaultQuery("app_key", appKey);
		if (!TextUtils.isEmpty(referrer)) {
			HttpConnectUtils.addDefaultQuery("_referrer", referrer);
		}
		if (!TextUtils.isEmpty(carrier)) {
			HttpConnectUtils.addDefaultQuery("_carrier", carrier);
		}
		HttpConnectUtils.addDefaultQuery("_udid", udid);
		if (!TextUtils.isEmpty(imsi)) {
			HttpConnectUtils.addDefaultQuery("_imsi", imsi);
		}
		if (!TextUtils.isEmpty(imei)) {
			HttpConnectUtils.addDefaultQuery("_imei", imei);
		}
		HttpConnectUtils.addDefaultQuery("_android_id", androidId);
		HttpConnectUtils.addDefaultQuery("_network", networkType);
	}

	/**
	 * Picks sdCardDir plus "source/" when mounted and cacheDir plus "source/" otherwise, creating
	 * the directory on each call. It relies on init having set the flag and both bases.
	 */
	public static String getSourceDir() {
		String path;
		if (sdCardMounted) {
			path = sdCardDir + "source/";
			ensureDir(path);
		} else {
			path = cacheDir + "source/";
			ensureDir(path);
		}
		return path;
	}

	private static final String KEY_PERF_APP_QUERY_KEY = "app_query_key";

	public static String getAppQueryKey(Context context) {
		String result = LocalStore.getString(context, KEY_PERF_APP_QUERY_KEY, null);
		if (TextUtils.isEmpty(result)) {
			result = AssetLoader.queryAppKey(context);
			if (!TextUtils.isEmpty(result)) {
				LocalStore.putString(KEY_PERF_APP_QUERY_KEY, result);
			}
		}
		return result;
	}

	/**
	 * Only sets the field; getAppPayKey neither reads nor updates it and works from LocalStore and
	 * AssetLoader instead.
	 */
	public static void setPayKey(String payKey) {
		AppConfig.payKey = payKey;
	}

	private static final String KEY_PERF_APP_PAY_KEY = "app_pay_key";

	public static String getAppPayKey(Context context) {
		String payKey = LocalStore.getString(context, KEY_PERF_APP_PAY_KEY, null);
		if (TextUtils.isEmpty(payKey)) {
			payKey = AssetLoader.queryPayAppKey(context);
			if (!TextUtils.isEmpty(payKey)) {
				LocalStore.putString(KEY_PERF_APP_PAY_KEY, payKey);
			}
		}
		return payKey;
	}

	public static void setSecretKey(String secretKey) {
		AppConfig.secretKey = secretKey;
	}

	private static final String KEY_PERF_APP_SECRET_KEY = "app_secret_key";

	public static String getAppSecretKey(Context context) {
		String result = LocalStore.getString(context, KEY_PERF_APP_SECRET_KEY, null);
		if (TextUtils.isEmpty(result)) {
			result = AssetLoader.querySecretKey(context);
			if (!TextUtils.isEmpty(result)) {
				LocalStore.putString(KEY_PERF_APP_SECRET_KEY, result);
			}
		}
		return result;
	}

	public static void setGameAppKey(String gameAppKey) {
		AppConfig.gameAppKey = gameAppKey;
	}

	private static final String KEY_PERF_GAME_APP_KEY = "game_app_key";

	/**
	 * init uses this result as appKey; the gameAppKey field is set only through setGameAppKey.
	 */
	public static String getGameAppKey(Context context) {
		String result = LocalStore.getString(context, KEY_PERF_GAME_APP_KEY, null);
		if (TextUtils.isEmpty(result)) {
			result = AssetLoader.queryGameAppKey(context);
			if (!TextUtils.isEmpty(result)) {
				LocalStore.putString(KEY_PERF_GAME_APP_KEY, result);
			}
		}
		return result;
	}

	private static final String KEY_PERF_APP_NAME = "app_name";

	public static String getAppName(Context context) {
		String result = LocalStore.getString(context, KEY_PERF_APP_NAME, null);
		if (TextUtils.isEmpty(result)) {
			result = AssetLoader.queryAppName(context);
			if (!TextUtils.isEmpty(result)) {
				LocalStore.putString(KEY_PERF_APP_NAME, result);
			}
		}
		return result;
	}

	private static final String KEY_PERF_USER_TOKEN = "user_token";

	/**
	 * Only reads LocalStore and never queries AssetLoader; gives "" when no token is stored.
	 */
	public static String getUserToken(Context context) {
		return LocalStore.getString(context, KEY_PERF_USER_TOKEN, "");
	}

	// The detected value is overridden: always reports a tablet
	public static boolean detectTablet(Context context) {
		isTablet = DeviceUtils.isTablet(context);
		isTablet = true;
		return isTablet;
	}

}
