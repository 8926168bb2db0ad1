/*
 * Keeps the user's locally stored profile in step with the server and starts or stops a background
 * check service. initUserInfo wipes local user state. fetchUserInfo asks the server for the
 * profile, stores it on success and reports to an optional callback. The start and stop methods
 * share one static intent, so stopping targets the service last started.
 */
package com.sysato.tv.helper;

import android.content.Context;
import android.content.Intent;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.services.CheckUserInfoService;
import com.sysato.tv.settings.AppPrefs;
import com.bravovio.util.LocalStore;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class UserInfoManager {

    public interface UserInfoCallback {
        void onUserInfo(ApiUserProfile.UserInfo userInfo);

        void onUserInfoError(String errMsg);
    }

    private static String className = UserInfoManager.class.getCanonicalName();

    /**
     * Set only by startUserInfoService; until that runs, stopUserInfoService does nothing. A
     * second start replaces it, so stop then targets only the newest intent.
     */
    private static Intent serviceIntent;

    /**
     * Returns the app to a signed-out state: stored profile, video records, the favorite flag and
     * count, and finally the token are all reset.
     */
    public static void initUserInfo(Context context) {
        AppPrefs.clearUserInfo(context);
        VideoRepository.markVideosDeleted(context);
        LocalStore.putBoolean("is_open_favorite", false);
        LocalStore.putInt("favorite_num", 0);
        AppPrefs.setUserToken(context, null);
    }

    /**
     * The callback may be null. A missing response or missing data reports a null message. An
     * unsuccessful reply reports the server's message, which may also be null.
     */
    public static void fetchUserInfo(final Context context, final UserInfoCallback callback) {
        TvApi.userProfile(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                if (resp != null && resp.data != null) {
                    ApiUserProfile userInfo = (ApiUserProfile)resp.data;
                    if (userInfo.isSuccess()) {
                        // The profile is written before the callback runs, so callback code that
                        // reads preferences sees the new values; null profile data is not written
                        // but still reaches onUserInfo.
                        saveUserInfo(context, userInfo.data);
                        if (callback != null) {
                            callback.onUserInfo(userInfo.data);
                        }
                    } else {
                        String errorMsg = null;
                        if (userInfo.message != null) {
                            errorMsg = userInfo.message;
                        }
                        if (callback != null) {
                            callback.onUserInfoError(errorMsg);
                        }
                    }
                } else {
                        if (callback != null) {
                                callback.onUserInfoError(null);
                        }
                }
            }
        });
    }

    public static void startUserInfoService(Context context) {
        serviceIntent = new Intent(context, CheckUserInfoService.class);
        context.startService(serviceIntent);
    }

    private static void saveUserInfo(Context context, ApiUserProfile.UserInfo userInfo) {
        if (userInfo != null) {
            AppPrefs.saveUserInfo(context, userInfo);
        }
    }

    public static void stopUserInfoService(Context context) {
        if (serviceIntent != null) {
            context.stopService(serviceIntent);
        }
    }
}
