/*
 * String helpers: a null-or-empty check, and an MD5 digest of a string's UTF-8 bytes written out
 * as lowercase hex.
 */
package com.draroren.shuttle.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * md5加密，32位小写
	 */
	public static String md5(String str) {
		try {
			// A null str throws NullPointerException here; MD5 and UTF-8 are both required on
			// every Java platform, so the two checked exceptions are only rethrown unchecked.
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as "ff",
				// and %02x pads 0x0a to "0a", giving 32 characters for the 16 bytes.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
