package com.bravovio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * MD5 of files.
 */
public class Md5Utils {
	/** The lower-case hex MD5 of the file's bytes, or null when it can't be read. */
	public static String getFileMd5(File file) {
		try {
			return MessageDigestUtils.digest("MD5", new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}
}
