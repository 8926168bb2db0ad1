/*
 * Hosts one dialog fragment in a full-screen FrameLayout built in code. The int "auto_action"
 * extra of the launching intent picks the fragment's class, and every extra is passed on as the
 * fragment's arguments. containerId, set in onCreate, is used both to place the fragment and to
 * find it again in onActivityResult, which forwards results to it.
 */
package com.sysato.tv.tvsdk.truecolor;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.fragment.BaseDialogFragment;
import com.sysato.tv.tvsdk.truecolor.fragment.ChangePasswordFragment;
import com.sysato.tv.tvsdk.truecolor.fragment.LoginFragment;
import com.sysato.tv.tvsdk.truecolor.fragment.LoginFragment2;
import com.sysato.tv.tvsdk.truecolor.fragment.OpenUrlFragment;
import com.sysato.tv.tvsdk.truecolor.fragment.PayFragment;
import com.sysato.tv.tvsdk.truecolor.fragment.PayWaitFragment;
import com.sysato.tv.tvsdk.truecolor.fragment.PurchaseFragment;
import com.sysato.tv.tvsdk.truecolor.fragment.QrPayFragment;

public class SysatoActivity extends Activity {
	private static final String TAG = SysatoActivity.class.getCanonicalName();
	private int containerId;

	/**
	 * Maps action codes 1 to 8 to fragment classes; any other code returns null and leaves the
	 * container empty.
	 */
	private BaseDialogFragment createFragment(int autoActionType) {
		if (1 == autoActionType) {
			return new LoginFragment();
		} else if (8 == autoActionType) {
			return new LoginFragment2();
		} else if (4 == autoActionType) {
			return new ChangePasswordFragment(); 
		} else if (2 == autoActionType) {
			return new PurchaseFragment();
		} else if (3 == autoActionType) {
			return new PayWaitFragment();
		} else if (5 == autoActionType) {
			return new QrPayFragment();
		} else if (6 == autoActionType) {
			return new PayFragment();
		} else if (7 == autoActionType) {
			return new OpenUrlFragment();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fm = getFragmentManager();

		// The cast holds because only createFragment results are placed in this container; when
		// there is no fragment, the result is dropped.
		BaseDialogFragment frag = (BaseDialogFragment)fm.findFragmentById(containerId);
		if (null != frag) {
			frag.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout fl = new FrameLayout(this);
		// There is no XML layout, so the container gets a generated id, which both replace and
		// findFragmentById rely on.
		fl.setId(AssetLoader.nextViewId());
		containerId = fl.getId();
		setContentView(fl);
		
		Bundle extras = getIntent().getExtras();
		// The intent must carry "auto_action" as an int; TrueColorSdk sends 3, 7 or 8.
		BaseDialogFragment fragment = createFragment((Integer)extras.get("auto_action"));
		if (null != fragment) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			fragment.setArguments(extras);
			transaction.replace(containerId, fragment);
			transaction.commit();
		}		
	}
}
