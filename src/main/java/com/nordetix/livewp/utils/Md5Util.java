/*
 * Computes MD5 digests of files and strings as lower-case hex.
 */
package com.nordetix.livewp.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/** lower-case hex MD5 of a file, or null when it can't be read */
	public static String getMd5(String filePath) {
		InputStream in = null;
		try {
			// The file is streamed in 8 KB chunks; any failure, including a missing file, returns
			// null.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(filePath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** lower-case hex MD5 of the UTF-8 text */
	public static String stringToMD5(String string) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(string.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff drops the sign so that %02x prints two digits: byte -1 gives ff
			// and byte 5 gives 05.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
