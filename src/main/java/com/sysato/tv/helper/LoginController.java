/*
 * Starts the TV SDK login from an activity. After the result, it fetches the user profile, stores
 * the account, syncs favourites and restarts the user-info service. create stores the context in a
 * static field shared by every instance. The listener and host callback belong to each instance
 * and are set before the SDK call, so authCallback can reach them. Both login success and login
 * error lead to fetchUserInfo with profileCallback.
 */
package com.sysato.tv.helper;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.sysato.tv.fragment.FragmentCallback;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.TvSdkManager;
import com.bravovio.AppContext;
import com.bravovio.account.AccountManager;

public class LoginController {

    /**
     * Set by create and read by every callback, so create must be called before any login result
     * arrives.
     */
    private static Context appContext;
    private static int loginAttempts = 0;
    private static SparseArray<Object> pendingCallbacks = new SparseArray<>();
    private static String className = LoginController.class.getCanonicalName();
    private FragmentCallback hostCallback;

    public interface LoginListener {

        void onMessage(String message);

        void onRetry(int whileDelay);

        void onDone();
    }

    public static LoginController create(Context context) {
        appContext = context;
        return new LoginController();
    }

    private LoginListener callback;

    /**
     * login and loginWithHost go through TvSdkManager.init and register goes through
     * TvSdkManager.login; all three report to the same authCallback.
     */
    public void login(Activity activity, LoginListener check) {
        callback = check;

        TvSdkManager.init(activity, authCallback);
    }

    public void loginWithHost(Activity activity, LoginListener check, FragmentCallback host) {
        callback = check;
        hostCallback = host;

        TvSdkManager.init(activity, authCallback);
    }


    public void register(Activity activity, LoginListener check) {
        callback = check;

        TvSdkManager.login(activity, authCallback);
    }

    private UserInfoManager.UserInfoCallback profileCallback = new UserInfoManager.UserInfoCallback() {
        @Override
        public void onUserInfo(ApiUserProfile.UserInfo profile) {
            // The id is parsed as an int and passed to onRetry; a non-numeric id throws
            // NumberFormatException before the account is saved.
            int userId = Integer.parseInt(profile.userId);
            FavouritesSync.syncFavourites(appContext);

            AccountManager.saveAccount(
                    appContext,
                    profile.userId,
                    profile.nickname,
                    profile.avatar,
                    AppPrefs.getUserToken(appContext)
            );

            if (callback != null) {
                callback.onRetry(userId);
            }

            UserInfoManager.startUserInfoService(appContext);
        }

        @Override
        public void onUserInfoError(String msg) {
            if (callback != null) {
                callback.onMessage(msg);
            }

            UserInfoManager.startUserInfoService(appContext);
        }
    };

    private TvSdkManager.OnTvSdkLoginListener authCallback = new TvSdkManager.OnTvSdkLoginListener() {

        @Override
        public void onLoginSuccess() {
            callback.onDone();

            // The service is stopped before the fetch, and profileCallback restarts it on either
            // outcome.
            UserInfoManager.initUserInfo(AppContext.getContext());
            UserInfoManager.stopUserInfoService(appContext);
            UserInfoManager.fetchUserInfo(appContext, profileCallback);
        }

        @Override
        public void onLoginError(int errCode) {
            // On error, the host, when set, is told the login finished; the listener is not
            // called.
            if (hostCallback != null) {
                hostCallback.onLoginFinished();
            }

            UserInfoManager.fetchUserInfo(appContext, profileCallback);
        }

        @Override
        public void onLoginMessage(String message) {
            callback.onMessage(message);
        }
    };
}
