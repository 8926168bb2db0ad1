/*
 * Receives package size stats asynchronously and stores the sum of cache, code and data bytes in
 * the target AppInfo's size; a failed or null result leaves the target unchanged.
 */
package com.sysato.tv.util;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.sysato.tv.models.api.AppInfo;

public class CacheSizeObserver extends IPackageStatsObserver.Stub {

	private AppInfo target;

	public CacheSizeObserver(AppInfo target) {
		this.target = target;
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		if (!succeeded || pStats == null) {
			return;
		}
		long total = 0;
		if (target == null) {
			total = pStats.cacheSize + pStats.codeSize + pStats.dataSize;
		} else {
			target.size = pStats.cacheSize + pStats.codeSize + pStats.dataSize;
		}
	}
}
