package com.sysato.tv.tvsdk.truecolor.listener;

/**
 * Told the outcome of a check-code payment and of the item commands a phone remote sends.
 */
public abstract class CodeListener {

    /**
     * The code check could not start, e.g. there is no logged-in user.
     */
    public void onResult(int itemId, String extraData) {
    }

    public void onPaySuccess(int itemId, String extraData) {
    }

    public void onPayFailed(int itemId, String extraData) {
    }

    public void onPayError(int itemId, String extraData) {
    }

    public void onFavorite(int itemId, String extraData) {
    }

    public void onUnfavorite(int itemId, String extraData) {
    }

    public void onIntroduce(int itemId, String extraData) {
    }
}
