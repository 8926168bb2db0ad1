package com.sysato.tv.tvsdk.truecolor.listener;

import android.app.Activity;

/**
 * Told how an SDK login ends. Callers override only what they need, so every method has an empty
 * default body.
 */
public abstract class LoginListener {

    /**
     * The login screen is shown on this activity.
     */
    public void attach(Activity activity) {
    }

    /**
     * The user is logged in; the token is already stored under "user_token".
     */
    public void onLoginSuccess(int userId) {
    }

    /**
     * The login failed or was cancelled; message is null when there is nothing to tell.
     */
    public void onLoginFailed(String message) {
    }
}
