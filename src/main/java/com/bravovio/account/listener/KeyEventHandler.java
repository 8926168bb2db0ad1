package com.bravovio.account.listener;

import android.view.KeyEvent;

/**
 * Gets the key events of the authorize screen before its views do. Returns true for an event it
 * used up.
 */
public interface KeyEventHandler {
    boolean handleKeyEvent(KeyEvent event);
}
