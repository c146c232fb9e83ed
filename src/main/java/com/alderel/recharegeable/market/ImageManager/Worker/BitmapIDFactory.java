package com.alderel.recharegeable.market.ImageManager.Worker;

import java.security.MessageDigest;

/** 由图片URL生成缓存文件名 */
public class BitmapIDFactory {

	/** URL的MD5十六进制串，可直接作文件名 */
	public static String idMaker(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
