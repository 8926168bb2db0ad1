/*
 * Gathers device, app and storage facts once into public static fields, and registers most of them
 * as default headers and query parameters on HttpConnectUtils so that later requests carry them.
 * Callers must run init before reading any field. A second call to init does nothing because of
 * the initialized flag. The advertising id is fetched on a separate thread, so advertisingId,
 * limitAdTracking and the _aid query can still be unset just after init returns. setAccessToken
 * can be called at any time to add or drop the token.
 */
package com.bravovio;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravovio.util.AdvertisingIdUtils;
import com.bravovio.util.DeviceUtils;
import com.bravovio.util.LocalStore;
import com.bravovio.util.LogConfig;
import com.bravovio.web.HttpConnectUtils;

import java.io.File;

@SuppressWarnings("deprecation")
public class AppEnvironment {
	public static String clientId;
	public static String channel;
	public static String advertisingId;
	public static boolean limitAdTracking;
	/**
	 * Set at the start of init so that every later call skips the whole body; nothing here resets
	 * it.
	 */
	private static boolean initialized = false;
	public static String screenResolution;
	public static String androidId;
	public static boolean isTablet;
	public static boolean isEmulator;
	public static String networkType;

	public static String osVersion;
	public static String cpuArch;

	public static boolean externalStorageMounted;
	public static String externalStorageDir;
	public static String externalCacheDir;
	public static String cacheDir;

	public static String packageName;
	public static String appVersion;
	public static String accessToken;
	public static String simCarrier;
	public static String referrer;

	/**
	 * Gives null when no referrer is stored under "pref_referrer", and init then leaves out the
	 * _referrer query.
	 */
	private static String readReferrer(Context context) {
		return LocalStore.getString(context, "pref_referrer", null);
	}

	/**
	 * A null or empty appname becomes "tvapp" and names both the log tag and the external storage
	 * folder. clientPrefix only changes the version sent in Client-Version and _v; appVersion
	 * keeps the plain name.
	 */
	public static void init(final Context context, String clientPrefix, String appname) {
		if (!initialized) {
			initialized = true;

			if (TextUtils.isEmpty(appname)) {
				appname = "tvapp";
			}
			LogConfig.setTag(appname);
			channel = DeviceUtils.getChannel(context);
			// The advertising id lookup blocks, so it runs off the calling thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AdvertisingIdUtils.AdvertisingIdInfo advertisingIdInfo = DeviceUtils.getAdvertisingIdInfo(context);
					// When no info comes back, advertisingId stays null and limitAdTracking stays
					// false, so no _aid query is ever added.
					if (advertisingIdInfo != null) {
						advertisingId = advertisingIdInfo.getId();
						if (!TextUtils.isEmpty(advertisingId)) {
							HttpConnectUtils.addDefaultQuery("_aid", advertisingId);
						}
						limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
					}
				}
			}).start();
			androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
			cpuArch = System.getProperty("os.arch");
			osVersion = DeviceUtils.getOsVersion();

			screenResolution = DeviceUtils.getScreenResolution(context);
			simCarrier = DeviceUtils.getSimCarrier(context);
			packageName = DeviceUtils.getPackageName(context);

			appVersion = DeviceUtils.getVersionName(context);

			// Example: prefix "x" with version "2.1" sends "x2.1"; a null or empty prefix sends
			// "2.1".
			String versionName = TextUtils.isEmpty(clientPrefix) ? appVersion : (clientPrefix + appVersion);

			isTablet = DeviceUtils.isTablet(context);
			isEmulator = DeviceUtils.isEmulator(context);
			networkType = DeviceUtils.getNetworkType(context);
			referrer = readReferrer(context);

			// Only the path is built here; the folder is created further down, and only when
			// storage is mounted.
			externalStorageDir = Environment.getExternalStorageDirectory().getPath() + "/" + appname + "/";
			cacheDir = context.getCacheDir().getAbsolutePath() + "/";

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Entry 0 of getExternalCacheDirs is primary storage and later entries are
				// secondary volumes, which can be null. Only entry 1 is used, so with a single
				// volume externalCacheDir stays null.
				File[] cacheDirs = context.getExternalCacheDirs();
				if (cacheDirs.length > 1 && cacheDirs[1] != null) {

					String nowDir = cacheDirs[1].getAbsolutePath();
					// Cuts the path just after the last occurrence of the package name:
					// "/storage/sd/Android/data/com.a/cache" with package "com.a" gives
					// "/storage/sd/Android/data/com.a/".
					if (nowDir.contains(packageName)) {
						externalCacheDir = nowDir.substring(0, nowDir.lastIndexOf(packageName) + packageName.length()) + "/";
					} else if (nowDir.endsWith("/")) {
						externalCacheDir = nowDir + "tvapp/";
					} else {
						externalCacheDir = nowDir + "/tvapp/";
					}
					DeviceUtils.ensureDirectory(externalCacheDir);
				}
			} else {
				// Before KitKat the path comes from getSdCardPath. If that folder cannot be
				// created, the app's Android/data folder under it is tried. If both fail,
				// externalCacheDir stays null.
				String sdDir = DeviceUtils.getSdCardPath(packageName);
				if (sdDir != null) {
					if (DeviceUtils.ensureDirectory(sdDir)) {
						if (sdDir.contains(packageName)) {
							externalCacheDir = sdDir;
						} else {
							externalCacheDir = sdDir + "/tvapp/";
						}
					} else {
						sdDir = sdDir + "/Android/data/" + packageName + "/";
						if (DeviceUtils.ensureDirectory(sdDir)) {
							externalCacheDir = sdDir;
						}
					}
				}
			}
			// Storage counts as mounted only in MEDIA_MOUNTED state; read-only and other states
			// leave externalStorageMounted false.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				externalStorageMounted = true;
				File dir = new File(externalStorageDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			} else {
				externalStorageMounted = false;
			}

			// Each value is sent twice, as a Client-* header and as an underscore query. The
			// carrier and referrer are added only when non-empty, and the network type goes only
			// into the query.
			HttpConnectUtils.addDefaultHeader("Client-Brand", Build.MANUFACTURER);
			HttpConnectUtils.addDefaultQuery("_brand", Build.MANUFACTURER);
			HttpConnectUtils.addDefaultHeader("Client-Device", Build.MODEL);
			HttpConnectUtils.addDefaultQuery("_model", Build.MODEL);
			HttpConnectUtils.addDefaultHeader("Client-Os", osVersion);
			HttpConnectUtils.addDefaultQuery("_ov", osVersion);
			HttpConnectUtils.addDefaultHeader("Client-Cpu", cpuArch);
			HttpConnectUtils.addDefaultQuery("_cpu", cpuArch);
			HttpConnectUtils.addDefaultHeader("Client-Resolution", screenResolution);
			HttpConnectUtils.addDefaultQuery("_resolution", screenResolution);
			HttpConnectUtils.addDefaultHeader("Client-Package", packageName);
			HttpConnectUtils.addDefaultQuery("_package", packageName);
			HttpConnectUtils.addDefaultHeader("Client-Version", versionName);
			HttpConnectUtils.addDefaultQuery("_v", versionName);
			HttpConnectUtils.addDefaultHeader("Client-Source", channel);
			HttpConnectUtils.addDefaultQuery("_channel", channel);
			if (!TextUtils.isEmpty(simCarrier)) {
				HttpConnectUtils.addDefaultHeader("Client-Sim", simCarrier);
				HttpConnectUtils.addDefaultQuery("_carrier", simCarrier);
			}
			HttpConnectUtils.addDefaultHeader("Client-AndroidId", androidId);
			HttpConnectUtils.addDefaultQuery("_android_id", androidId);
			HttpConnectUtils.addDefaultQuery("_network", networkType);
			if (!TextUtils.isEmpty(referrer)) {
				HttpConnectUtils.addDefaultQuery("_referrer", referrer);
			}
		}
	}

	/**
	 * A non-empty token is added as both the Access-Token header and the access_token query. A
	 * null or empty token removes both.
	 */
	public static void setAccessToken(String accessToken) {
		AppEnvironment.accessToken = accessToken;
		if (!TextUtils.isEmpty(accessToken)) {
			HttpConnectUtils.addDefaultHeader("Access-Token", accessToken);
			HttpConnectUtils.addDefaultQuery("access_token", accessToken);
		} else {
			HttpConnectUtils.removeDefaultHeader("Access-Token");
			HttpConnectUtils.removeDefaultQuery("access_token");
		}
	}
}
