package com.bravovio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Encodes the JSON body of report and ad requests: gzip of the UTF-8 text. HttpConnectUtils
 * sends such a body with "Content-Encoding: gzip".
 */
public class BodyEncoder {
	public static byte[] encode(String json) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write((json == null ? "" : json).getBytes("UTF-8"));
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** True for a body made by encode (it starts with the gzip magic bytes). */
	public static boolean isEncoded(byte[] body) {
		return body != null && body.length > 2 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b;
	}
}
