package com.bravovio.util;

/**
 * Hashing of device identifiers and request signatures.
 */
public class SecurityUtils {
	/** A one-way hash (hex SHA-1) of an identifier, so the raw value never leaves the device; null stays null. */
	public static String hash(String value) {
		return MessageDigestUtils.sha1(value);
	}

	/** The signature of a request: hex MD5 of key + url + query (the query without its "sign"). */
	public static String computeSign(String key, String url, String query) {
		return MessageDigestUtils.md5((key == null ? "" : key) + url + (query == null ? "" : query));
	}
}
