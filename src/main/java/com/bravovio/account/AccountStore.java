package com.bravovio.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravovio.account.model.ApiUsersAuthorizationResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The accounts stored by the apps that share the QX account (the apps answering
 * ACTION_AUTHORIZE, this one included), and the callers waiting for an authorize screen's answer,
 * by listener id.
 */
public class AccountStore {
    /**
     * The action another app starts for a result to ask this app for the signed-in account.
     */
    public static final String ACTION_AUTHORIZE = "com.bravovio.account.action.AUTHORIZE";

    private static final AccountStorage[] storages = new AccountStorage[]{
            new PreferenceAccountStorage(),
            new ProviderAccountStorage(),
            new FileAccountStorage(),
    };

    private static Context appContext;
    private static final SparseArray<AccountManager.AuthorizeCallback> listeners = new SparseArray<>();
    private static int lastListenerId = 0;
    private static final Set<String> removedAccountIds = new HashSet<>();

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Clears this app's stored account everywhere.
     */
    static void clearOwnAccount(Context context) {
        for (AccountStorage storage : storages) {
            storage.initialize(context);
        }
    }

    static void saveOwnAccount(Context context, String rawValue) {
        for (AccountStorage storage : storages) {
            storage.putRawValue(context, rawValue);
        }
    }

    /**
     * Accounts in the order the apps are found; an account held by several apps is listed once.
     */
    public static List<Account> getAccounts() {
        Map<String, Account> accounts = new LinkedHashMap<>();
        if (appContext == null) {
            return new ArrayList<>();
        }
        PackageManager pm = appContext.getPackageManager();
        Set<String> packages = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(ACTION_AUTHORIZE), 0)) {
            String packageName = info.activityInfo.packageName;
            if (!packages.add(packageName)) {
                continue;
            }
            JSONObject json = readAccount(packageName);
            String accountId = json == null ? null : json.optString("id");
            if (TextUtils.isEmpty(accountId) || removedAccountIds.contains(accountId)) {
                continue;
            }
            Account account = accounts.get(accountId);
            if (account == null) {
                account = new Account();
                account.accountId = accountId;
                account.nickname = json.optString("nickname");
                account.imageUrl = json.optString("avatar");
                accounts.put(accountId, account);
            }
            account.tokens.add(json.optString("token"));
            account.appNames.add(String.valueOf(info.activityInfo.applicationInfo.loadLabel(pm)));
            account.icons.add(info.activityInfo.applicationInfo.loadIcon(pm));
        }
        return new ArrayList<>(accounts.values());
    }

    private static JSONObject readAccount(String packageName) {
        for (AccountStorage storage : storages) {
            String raw = storage.getRawValue(appContext, packageName);
            if (!TextUtils.isEmpty(raw)) {
                try {
                    return new JSONObject(raw);
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }

    public static boolean hasAccounts() {
        return !getAccounts().isEmpty();
    }

    /**
     * Registers a caller waiting for an answer and returns the id the authorize screen is given.
     */
    static synchronized int addListener(AccountManager.AuthorizeCallback callback) {
        lastListenerId++;
        listeners.put(lastListenerId, callback);
        return lastListenerId;
    }

    private static synchronized AccountManager.AuthorizeCallback takeListener(int listenerId) {
        AccountManager.AuthorizeCallback callback = listeners.get(listenerId);
        listeners.remove(listenerId);
        return callback;
    }

    public static void notifySuccess(int listenerId, ApiUsersAuthorizationResult.AccountInfo account) {
        AccountManager.AuthorizeCallback callback = takeListener(listenerId);
        if (callback != null) {
            callback.onSuccess(account);
        }
    }

    /**
     * The user chose to sign in another way.
     */
    public static void notifyCancel(int listenerId) {
        AccountManager.AuthorizeCallback callback = takeListener(listenerId);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * The screen closed without an answer. Does nothing once the listener had its answer.
     */
    static void notifyFailure(int listenerId) {
        AccountManager.AuthorizeCallback callback = takeListener(listenerId);
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Drops an account the server no longer accepts: it is not offered again, and this app's own
     * copy of it is cleared.
     */
    public static void removeAccount(Activity activity, Account account) {
        removedAccountIds.add(account.accountId);
        JSONObject own = readAccount(activity.getPackageName());
        if (own != null && account.accountId.equals(own.optString("id"))) {
            clearOwnAccount(activity);
        }
    }

    /**
     * The name of the app asking for the account: the calling app, or else this one.
     */
    public static String getAppLabel(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String caller = activity.getCallingPackage();
        if (caller != null) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(caller, 0);
                return String.valueOf(info.loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return String.valueOf(activity.getApplicationInfo().loadLabel(pm));
    }
}
