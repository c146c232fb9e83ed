/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.alderel.recharegeable.market.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** 32位小写十六进制MD5 */
	public static String getMD5(byte[] source) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(source);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// OR-ing with 0x100 forces three hex digits, so substring(1) keeps two digits
			// including any leading zero. For example, byte 0x0a gives "10a" and then "0a".
			sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}
}
