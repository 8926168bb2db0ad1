/*
 * Clears two stored string preferences while the first-run flag is still true, then sets that flag
 * to false so later calls do nothing.
 */
package com.sysato.tv.helper;

import com.bravovio.util.LocalStore;

public class FirstRunSetup {

    public static void resetFirstRunPrefs() {
        if (LocalStore.getBoolean("sysato_is_first", true)) {
            // must clear stored keys at the first time
            LocalStore.putString("sysato_domain", null);
            LocalStore.putString("pref_rule_prior", null);
            LocalStore.putBoolean("sysato_is_first", false);
        }
    }
}
