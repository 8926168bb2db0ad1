/*
 * Computes the MD5 of a string's bytes, either as raw bytes or as lowercase hex, and also wraps
 * Log.i.
 */
package com.sysato.tv.tvsdk.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	public static byte[] digest(String contents) {
        MessageDigest digest;

        byte[] bs;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform default charset, which decides the bytes that get hashed.
            digest.update(contents.getBytes());
            bs = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the array is empty and hexDigest returns an empty string.
            bs = new byte[0];
        }

        return bs;
    }
	
	
public static String hexDigest(String contents) {
        // This preset is returned only when digest throws, for example on null contents; otherwise
        // each byte becomes two hex digits.
        String ret = "d41d8cd98f00b204e9800998ecf8437e";
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : digest(contents)) {
                sb.append(String.format("%02x", b));
            }
            ret = sb.toString();
        } catch (Exception e) {
        }
        return ret;
    }
public static void logInfo(String tag, String info) {
		Log.i(tag, info);
	}
}
