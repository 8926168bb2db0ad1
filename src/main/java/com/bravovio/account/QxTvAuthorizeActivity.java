package com.bravovio.account;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.bravovio.account.listener.KeyEventHandler;

/**
 * The authorize screens for a TV: AuthorizeFragment2 first, and the account list driven by the
 * remote's keys.
 */
public class QxTvAuthorizeActivity extends QxAuthorizeActivity {
    private KeyEventHandler keyEventHandler;

    @Override
    protected Fragment createAuthorizeFragment() {
        return new AuthorizeFragment2();
    }

    public void setKeyEventHandler(KeyEventHandler handler) {
        keyEventHandler = handler;
    }

    /**
     * The handler gets the keys first while its fragment is on screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyEventHandler != null && (!(keyEventHandler instanceof Fragment)
                || ((Fragment) keyEventHandler).isVisible())
                && keyEventHandler.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
