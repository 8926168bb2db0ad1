package com.bravovio.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtils {
	/** The lower-case hex MD5 of the file, or null when it can't be read. */
	public static String md5(File file) {
		return Md5Utils.getFileMd5(file);
	}

	/** Closes c, if any, ignoring a failure to close. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
