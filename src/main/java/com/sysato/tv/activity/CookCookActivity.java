/*
 * Shows the static cookcook layout resource and has no state or behavior of its own.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sysato.tvboy.R;

public class CookCookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cookcook);
	}

}
