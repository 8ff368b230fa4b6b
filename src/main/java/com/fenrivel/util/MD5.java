/*
 * Hashes a string with MD5 and returns the digest as 32 uppercase hex characters, or null for null
 * input or a failed digest. encodeByMD5 hashes the string's bytes in the platform default charset,
 * and byteArrayToHexString writes two hex digits per byte. The result is upper-cased at the end.
 */
package com.fenrivel.util;

import java.security.MessageDigest;

/**
 * encrypt user's input password by MD5 method
 * 
 */
public class MD5 {
	public static String encryptStrByMD5(String origin) {
		String resultString = null;
		resultString = origin;
		resultString = MD5.encodeByMD5(resultString);
		return resultString;
	}

	private static String encodeByMD5(String originString) {
		if (originString != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] results = md.digest(originString.getBytes());
				String resultString = byteArrayToHexString(results);
				return resultString.toUpperCase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	private static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			resultSb.append(byteToHexString(b[i]));

		return resultSb.toString();
	}

	private static String byteToHexString(byte b) {
		int n = b;
		// A negative byte is moved into 0 to 255 before being split into its high and low nibble;
		// for example, -1 becomes 255, giving "f" and "f".
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	private static final String[] hexDigits = { "0", "1", "2",
			"3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
			"e", "f" };

}
