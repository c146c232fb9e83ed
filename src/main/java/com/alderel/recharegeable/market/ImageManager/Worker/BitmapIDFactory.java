/*
 * Turns an image URL into the file name ImageCache stores it under.
 */
package com.alderel.recharegeable.market.ImageManager.Worker;

import com.alderel.recharegeable.market.utils.MD5Util;

/** 由图片URL生成缓存文件名 */
public class BitmapIDFactory {

	/** URL的MD5十六进制串，可直接作文件名 */
	public static String idMaker(String url) {
		try {
			return MD5Util.getMD5(url.getBytes("UTF-8"));
		} catch (Exception e) {
			// If hashing fails, the URL's decimal hashCode becomes the name instead.
			return String.valueOf(url.hashCode());
		}
	}
}
