package com.synoria.utils;

import java.security.MessageDigest;

/**
 * Digests of texts, as the servers expect them (lower-case hex).
 */
public class SHA1Util {

	/** MD5 of the UTF-8 text, 32 hex digits. */
	public static String Md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
