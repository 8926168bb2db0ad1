/*
 * Compresses a string into zlib-format DEFLATE bytes, returning null for null or empty input and
 * on an IOException.
 */
package com.sysato.tv.tvsdk.truecolor.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class DeflateUtils {

	public static byte[] compress(String content) {
		byte[] result = null;
		if (content != null && content.length() > 0) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DeflaterOutputStream deflater = new DeflaterOutputStream(out);
				deflater.write(content.getBytes());
				// Closing finishes the stream, so it must come before toByteArray.
				deflater.close();
				result = out.toByteArray();
			} catch (IOException e) {
			}
		}
		return result;
	}

}
