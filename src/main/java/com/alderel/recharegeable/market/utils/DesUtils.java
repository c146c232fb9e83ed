/*
 * Each instance holds one key built in the constructor. Every call creates a fresh Cipher, so one
 * instance can serve many encrypt and decrypt calls. Both directions use UTF-8 for the plain text.
 */
package com.alderel.recharegeable.market.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding). The key is the first 8 bytes of the given string; the cipher text is
 * carried as Base64.
 */
public class DesUtils {
	private SecretKey key;

	public DesUtils(String strKey) throws Exception {
		// DESKeySpec throws when fewer than 8 bytes are given and ignores any bytes past the
		// eighth.
		DESKeySpec spec = new DESKeySpec(strKey.getBytes("UTF-8"));
		key = SecretKeyFactory.getInstance("DES").generateSecret(spec);
	}

	public String encrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// NO_WRAP produces the Base64 as a single line with no line breaks.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// A wrong key or altered input usually makes doFinal throw on the padding check, not
		// return garbage.
		return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
	}
}
