/*
 * Password-change callback; subclasses override only the outcomes they need.
 */
package com.sysato.tv.tvsdk.truecolor.listener;

public abstract class ChangePasswordListener {

    public void onChangeSuccess() {
    }

    public void onChangeFailed() {
    }
}
