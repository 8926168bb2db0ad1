/*
 * Maps an ad media URL to a cache file named by the hash of its path after the host, in an
 * admedia/ folder on external storage when mounted or in the app cache otherwise.
 * getCachedAdMediaFile returns that file's path only if it already exists, and downloading is
 * handed to AdMediaManager.
 */
package com.sysato.tv.util;

import java.io.File;

import com.bravovio.AppEnvironment;
import com.bravovio.ad.qxun.AdMediaManager;
import com.bravovio.util.HashUtils;

public class AdMediaCache {

	private static String TAG = AdMediaCache.class.getSimpleName();

	private static String getAdMediaDir() {
		String dir = null;
		if (AppEnvironment.externalStorageMounted) {
			AppUtils.reportEvent(TAG, AppEnvironment.externalStorageDir
					+ "admedia/");
			dir = AppEnvironment.externalStorageDir + "admedia/";
		} else {
			AppUtils.reportEvent(TAG, AppEnvironment.cacheDir + "admedia/");
			dir = AppEnvironment.cacheDir + "admedia/";
		}
		return dir;
	}

	private static String buildCachePath(String dir, String url) {
		StringBuilder sb = new StringBuilder(dir);
		int start = url.indexOf('/', 8);
		if (start < 0) {
			start = 0;
		} else {
			start++;
		}
		int end = url.length();
		url = url.substring(start, end);
		return sb.append(HashUtils.hash(url)).toString();
	}

	public static void cacheAdMedia(String url) {
		AdMediaManager.request(url, null);
	}

	public static String getCachedAdMediaFile(String url) {
		String path = null;
		if (url != null) {
			String dir = getAdMediaDir();
			File dirFile = new File(dir);
			if ((dirFile.exists() && dirFile.isDirectory()) || dirFile.mkdirs()) {
				String fname = buildCachePath(dir, url);
				File file = new File(fname);
				if (file.exists() && file.isFile()) {
					path = fname;
				}
			}
		}
		return path;
	}
}
