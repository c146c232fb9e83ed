package com.alderel.recharegeable.market.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding). The key is the first 8 bytes of the given string; the String forms
 * carry the cipher text as Base64.
 */
public class DesUtils {
	private SecretKey key;

	public DesUtils(String strKey) throws Exception {
		DESKeySpec spec = new DESKeySpec(strKey.getBytes("UTF-8"));
		key = SecretKeyFactory.getInstance("DES").generateSecret(spec);
	}

	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public String encrypt(String data) throws Exception {
		return Base64.encodeToString(encrypt(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String data) throws Exception {
		return new String(decrypt(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
	}
}
