package com.bravovio.image;

import com.bravovio.AppContext;
import com.bravovio.util.HashUtils;

import java.io.File;

/**
 * The on-disk picture cache of ImageLoader: one file per url under the cache dir "images".
 */
public class ImageFileCache {
	/** Where the picture of url is (or will be) stored. */
	public static String getCachePath(String url) {
		File dir = new File(AppContext.getContext().getCacheDir(), "images");
		return new File(dir, HashUtils.hash(url)).getAbsolutePath();
	}
}
