package com.bravovio.account;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.bravovio.account.model.ApiUsersAuthorizationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the signed-in QX account with the vendor's other apps, and signs in with an account they
 * hold.
 */
public class AccountManager {

    public interface AuthorizeCallback {
        void onSuccess(ApiUsersAuthorizationResult.AccountInfo account);

        /**
         * There is no account to offer, or the user chose another way to sign in.
         */
        void onCancel();

        /**
         * The authorize screen was left without an answer.
         */
        void onFailure();
    }

    /**
     * Clears the account this app shared before; the next saveAccount shares the current one.
     */
    public static void init(Context context) {
        AccountStore.init(context);
        AccountStore.clearOwnAccount(context);
    }

    public static void saveAccount(Context context, String userId, String nickname, String avatar,
                                   String token) {
        AccountStore.init(context);
        try {
            JSONObject account = new JSONObject();
            account.put("id", userId);
            account.put("nickname", nickname);
            account.put("avatar", avatar);
            account.put("token", token);
            AccountStore.saveOwnAccount(context, account.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Offers the accounts the apps hold on the authorize screen (the TV screen on a TV). Without
     * any account the callback hears onCancel at once.
     */
    public static void authorize(Activity activity, AuthorizeCallback callback) {
        AccountStore.init(activity);
        if (!AccountStore.hasAccounts()) {
            callback.onCancel();
            return;
        }
        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        boolean television = uiMode != null
                && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        Intent intent = new Intent(activity,
                television ? QxTvAuthorizeActivity.class : QxAuthorizeActivity.class);
        intent.putExtra(QxAuthorizeActivity.EXTRA_LISTENER_ID, AccountStore.addListener(callback));
        activity.startActivity(intent);
    }
}
