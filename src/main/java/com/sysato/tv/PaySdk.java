package com.sysato.tv;

import com.sysato.tv.fragment.FragmentCallback;

/**
 * Callbacks of the pay and login screens to the screen that opened them.
 */
public class PaySdk {

    /**
     * onChanged: the account state is about to change (login finished, profile loading).
     */
    public interface PayCallback extends FragmentCallback {
        void onChanged();

        @Override
        default void onLoginFinished() {
            onChanged();
        }
    }
}
