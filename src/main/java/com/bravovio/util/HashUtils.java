package com.bravovio.util;

/**
 * Short stable names for keys such as urls (used as cache file names).
 */
public class HashUtils {
	/** The lower-case hex MD5 of the text. */
	public static String hash(String text) {
		return MessageDigestUtils.md5(text);
	}
}
