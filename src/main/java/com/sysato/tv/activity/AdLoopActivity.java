/*
 * An empty activity that adds nothing to the platform Activity defaults.
 */
package com.sysato.tv.activity;

import android.app.Activity;

public class AdLoopActivity extends Activity {
}
