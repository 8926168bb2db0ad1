/*
 * Keeps app and user settings as named keys in LocalStore, behind static getters and setters. init
 * runs once per start: after a version change it records the new version and sends the player a
 * definition flag derived from the user's setting. It then caches uid, access token and line type
 * in static fields, picks the player decoder by API level, turns gapless off and pushes the stored
 * user token into AppEnvironment. Setters for cached values update both the field and the store.
 * The user profile is stored as separate keys and rebuilt only when a user id exists.
 */
package com.sysato.tv.settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.util.DownloadPaths;
import com.qx.youtube.model.VideoQuality;
import com.bravovio.AppEnvironment;
import com.bravovio.player.PlayerPreferences;
import com.bravovio.util.LocalStore;

public class AppPrefs {
	private static final String TAG = AppPrefs.class.getSimpleName();

	/**
	 * Cached copies of stored values, filled by init and kept in step by their setters.
	 */
	public static String lastUid;
	public static String lastAccessToken;
	public static int lineType;

	public static String getDeviceId() {
		return DownloadPaths.getDownloadPath();
	}

	public static void init(Context context) {
		String lastVersion = getLastVersion(context);
		// On the first run getLastVersion returns null, which counts as a version change.
		boolean versionChanged = !AppEnvironment.appVersion.equals(lastVersion);
		if (versionChanged) {
			saveLastVersion(context, AppEnvironment.appVersion);
			// After an upgrade, a stored user definition of 0, which is also the default, sends 1
			// to the player; any other value sends 0.
			int flag = getUserDefinition(context) == 0 ? 1 : 0;
			PlayerPreferences.setPlayerDefinition(flag);
		}
		lastUid = getLastUid(context);
		lastAccessToken = getLastAccessToken(context);
		// Line type defaults to 1 when none has been stored.
		lineType = LocalStore.getInt(context, "user_line", 1);

		// API levels above JELLY_BEAN_MR2 use decoder 2 and older ones use 3; unlike the
		// definition flag, decoder and gapless settings are applied on every init.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			PlayerPreferences.setPlayerDecoder(2);
		} else {
			PlayerPreferences
					.setPlayerDecoder(3);
		}
		PlayerPreferences.setGaplessEnabled(false);

		// Pushes the saved token, "" when none is stored, into AppEnvironment.
		AppEnvironment.setAccessToken(getUserToken(context));
	}

	public static void setLastBrightness(Context context, float value) {
		LocalStore.putFloat(context, "last_brightness", value);
	}

	public static void setUserLine(Context context, int value) {
		lineType = value;
		LocalStore.putInt(context, "user_line", value);
	}

	public static void saveUserInfo(Context context, ApiUserProfile.UserInfo info) {
		// A null profile writes nothing, not even the refresh flag.
		if (info != null) {
			LocalStore.putBoolean(context, "is_children_refresh", true);
			LocalStore.putString(context, "user_id", info.userId);
			LocalStore.putString(context, "user_image_url", info.avatar);
			LocalStore.putString(context, "user_nickname", info.nickname);
			LocalStore.putString(context, "user_qxcoin_balance", info.qxcoinBalance);
			LocalStore.putLong(context, "vip_expire_time", info.vipExpireTime);
			LocalStore.putLong(context, "cibn_expire_time", info.cibnExpireTime);
			LocalStore.putLong(context, "cstv_expire_time", info.cstvExpireTime);
			LocalStore.putLong(context, "ugirls_expire_time", info.ugirlsExpireTime);
			LocalStore.putLong(context, "jp_videos_expire_time", info.jpVideosExpireTime);
			LocalStore.putLong(context, "bangtv_expire_time", info.bangtvExpireTime);
			LocalStore.putLong(context, "live_expire_time", info.liveExpireTime);
			LocalStore.putLong(context, "japan_portrait_expire_time", info.japanPortraitExpireTime);
		}
	}

	public static void setLastUid(Context context, String value) {
		lastUid = value;
		LocalStore.putString(context, "last_uid", value);
	}

	public static void setPromptFavorite(Context context, boolean flag) {
		LocalStore.putBoolean(context, "IS_PROMPT_FAVORITE", flag);
	}

	public static void setHasLiveTrySee(boolean flag) {
		LocalStore.putBoolean("HAS_LIVE_TRY_SEE", flag);
	}

	public static String getLastUid(Context context) {
		return LocalStore.getString(context, "last_uid", null);
	}

	public static void setLastVolume(Context context, float value) {
		LocalStore.putFloat(context, "last_volume", value);
	}

	public static void setMediaPlayerType(Context context, int value) {
		LocalStore.putInt(context, "media_player_type", value);
	}

	public static void setLastAccessToken(Context context, String value) {
		lastAccessToken = value;
		LocalStore.putString(context, "last_access_token", value);
	}

	public static String getLastAccessToken(Context context) {
		return LocalStore.getString(context, "last_access_token", null);
	}

	public static void setUserToken(Context context, String value) {
		LocalStore.putString(context, "user_token", value);
		// The token is stored and pushed to AppEnvironment, so the running app and the next init
		// see the same value.
		AppEnvironment.setAccessToken(value);
	}

	/**
	 * When nothing has been stored, brightness reads as 0.4 and volume as 6.
	 */
	public static float getLastBrightness(Context context) {
		return LocalStore.getFloat(context, "last_brightness", 0.4F);
	}

	public static void setUserAccount(Context context, String value) {
		LocalStore.putString(context, "user_account", value);
	}

	public static float getLastVolume(Context context) {
		return LocalStore.getFloat(context, "last_volume", 6F);
	}

	public static void addGamePackage(Context context, String packageName) {
		String array = getGamePackages(context);
		// Packages are kept as one space-separated string, so entries must contain no spaces. With
		// "a.b c.d" stored, adding "c.d" matches exactly and writes nothing, while adding "e.f"
		// stores "a.b c.d e.f". An empty store takes the package name alone.
		if (!TextUtils.isEmpty(array)) {
			String[] ps = array.split(" ");
			boolean flag = false;
			for (String p : ps) {
				if (p.equals(packageName)) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				array = array + " " + packageName;
				LocalStore.putString(context, "game_package_array", array);
			}
		} else {
			LocalStore.putString(context, "game_package_array", packageName);
		}
	}

	public static int getUserDefinition(Context context) {
		return LocalStore.getInt(context, "user_definition", 0);
	}

	public static void setYoutubeQuality(Context context, String quality) {
		LocalStore.putString(context, "youtube_quality", quality);
	}

	public static String getUserToken(Context context) {
		return LocalStore.getString(context, "user_token", "");
	}

	private static void saveLastVersion(Context context, String version) {
		LocalStore.putString("last_version", version);
	}

	public static boolean isLoggedIn(Context context) {
		// Requires both a non-empty token and a stored user id; the empty token written by
		// clearUserInfo alone makes this false.
		return (!TextUtils.isEmpty(getUserToken(context))) && getUserInfo(context) != null;
	}

	public static ApiUserProfile.UserInfo getUserInfo(Context context) {
		ApiUserProfile.UserInfo info = null;
		String uid = LocalStore.getString(context, "user_id", "");
		// Without a stored user id no profile is rebuilt and null is returned; missing fields fall
		// back to empty strings and 0.
		if (!TextUtils.isEmpty(uid)) {
			info = new ApiUserProfile.UserInfo();
			info.userId = LocalStore.getString(context, "user_id", "");
			info.nickname = LocalStore.getString(context, "user_nickname", "");
			info.avatar = LocalStore.getString(context, "user_image_url", "");
			info.qxcoinBalance = LocalStore.getString(context, "user_qxcoin_balance", "");
			info.vipExpireTime = LocalStore.getLong(context, "vip_expire_time", 0L);
			info.cibnExpireTime = LocalStore.getLong(context, "cibn_expire_time", 0L);
			info.cstvExpireTime = LocalStore.getLong(context, "cstv_expire_time", 0L);
			info.ugirlsExpireTime = LocalStore.getLong(context, "ugirls_expire_time", 0L);
			info.jpVideosExpireTime = LocalStore.getLong(context, "jp_videos_expire_time", 0L);
			info.bangtvExpireTime = LocalStore.getLong(context, "bangtv_expire_time", 0L);
			info.liveExpireTime = LocalStore.getLong(context, "live_expire_time", 0L);
			info.japanPortraitExpireTime = LocalStore.getLong(context, "japan_portrait_expire_time", 0L);
		}
		return info;
	}

	public static void clearUserInfo(Context context) {
		LocalStore.putBoolean(context, "is_children_refresh", true);
		// Overwrites each profile key with the fields of a newly constructed UserInfo, then blanks
		// the account and the token; setUserToken also clears the token in AppEnvironment.
		saveUserInfo(context, new ApiUserProfile.UserInfo());
		setUserAccount(context, "");
		setUserToken(context, "");
	}

	public static String getGamePackages(Context context) {
		return LocalStore.getString(context, "game_package_array", "");
	}

	public static int getMediaPlayerType(Context context) {
		return LocalStore.getInt(context, "media_player_type", 0);
	}

	public static boolean isPromptFavorite(Context context) {
		return LocalStore.getBoolean(context, "IS_PROMPT_FAVORITE", false);
	}

	public static String getYoutubeQuality(Context context) {
		return LocalStore.getString(context, "youtube_quality",
				VideoQuality.medium.name());
	}

	private static String getLastVersion(Context context) {
		return LocalStore.getString(context, "last_version", null);
	}

}
