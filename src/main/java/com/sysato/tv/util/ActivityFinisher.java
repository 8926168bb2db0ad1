/*
 * Resets stored session state and then finishes the given activity: the children lock is relocked
 * if it is open, pre_live_try_see_flag is set back to true, pre_home_tips_flag is set to false,
 * and all video downloads are resumed.
 */
package com.sysato.tv.util;

import android.app.Activity;

import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.tv.helper.ChildrenLock;
import com.bravovio.util.LocalStore;

public class ActivityFinisher {
	
	public static void finishActivity(Activity ac) {
		// A null activity is ignored, and no stored state is reset.
		if(ac != null) {
			resetPreferences(ac);
			ac.finish();
		}
	}
	
	private static void resetPreferences(Activity ac) {
		
		relockChildrenLock(ac);
		
		//恢复可以试看flag
		LocalStore.putBoolean(ac, "pre_live_try_see_flag", true);
		
		//恢复首页tips为默认值
		LocalStore.putBoolean(ac, "pre_home_tips_flag", false);
		
		VideoDownloadManager.resumeAll(ac);
	}
	
	private static void relockChildrenLock(Activity ac) {
		if (ChildrenLock.isUnlocked(ac.getApplicationContext())) {
			ChildrenLock.setUnlocked(ac, false);
		}
	}
}
