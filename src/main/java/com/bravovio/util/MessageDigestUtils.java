/*
 * Renders MessageDigest results as two lower-case hex digits per byte; the text forms turn every
 * failure into null, while the stream form throws IOException and closes the stream.
 */
package com.bravovio.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests (lower case) of text and streams.
 */
public class MessageDigestUtils {
	public static String sha1(String text) {
		return digest("SHA-1", text);
	}

	public static String md5(String text) {
		return digest("MD5", text);
	}

	static String digest(String algorithm, String text) {
		if (text == null) {
			return null;
		}
		try {
			// Hashed as UTF-8, independent of the platform's default charset.
			return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	static String digest(String algorithm, InputStream in) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] buffer = new byte[8192];
			int n;
			// Only the n bytes just read are fed in; the rest of the buffer may still hold an
			// earlier chunk.
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking drops the sign of negative bytes: for b = -1 both nibbles are 15, giving
			// "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
