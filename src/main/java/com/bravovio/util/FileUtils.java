package com.bravovio.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {
	/** The lower-case hex MD5 of the file, or null when it can't be read. */
	public static String md5(File file) {
		return Md5Utils.getFileMd5(file);
	}
}
