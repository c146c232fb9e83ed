/*
 * Builds every server URL from one host base and wraps DES encryption under the key held in
 * publicKey. All protocol endpoints go through getProtocolUrl, so changing the host or the
 * protocol prefix moves every endpoint at once. getCompleteURL turns relative paths from server
 * responses into absolute ones. The two timestamp fields are mutable static state shared by the
 * screens that request SMS codes. The encode and decode helpers return null both for null input
 * and for any failure, so callers must null-check the result.
 */
package com.alderel.recharegeable.market.constant;

import com.alderel.recharegeable.market.utils.DesUtils;

/**
 * Server addresses and the shared key. Every protocol URL is getHostUrl()+"protocol/v4_0/<name>".
 */
public class Constant {

	private static final String HOST_URL = "http://api.recharge-market.example:8088/";
	private static final String PROTOCOL = "protocol/v4_0/";

	/** DES密钥 */
	public static String publicKey = "rcmk4db7";

	/** 注册获取验证码的时间，60秒内不能重复获取 */
	public static long getMsgCodeTime = 0;
	/** 找回密码获取验证码的时间 */
	public static long getMsgTime = 0;

	public static String getHostUrl() {
		return HOST_URL;
	}

	/** 服务器返回的相对地址补全为完整地址，带协议头（http:、market:等）的原样返回 */
	public static String getCompleteURL(String url) {
		if (url == null || url.length() == 0 || url.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			return url;
		}
		// The leading slash is dropped because the host base already ends in one, so "/img/a.png"
		// and "img/a.png" both become the base plus "img/a.png".
		return getHostUrl() + (url.startsWith("/") ? url.substring(1) : url);
	}

	private static String getProtocolUrl(String name) {
		return getHostUrl() + PROTOCOL + name;
	}

	public static String getIndexPageDataUrl() {
		return getProtocolUrl("indexpagedata");
	}

	public static String getRechargeVersionUrl() {
		return getProtocolUrl("rechargeversion");
	}

	public static String getUserDetailUrl() {
		return getProtocolUrl("userdetail");
	}

	public static String getAppList() {
		return getProtocolUrl("applist");
	}

	public static String getNoticeList() {
		return getProtocolUrl("noticelist");
	}

	public static String getCustomService() {
		return getProtocolUrl("customservice");
	}

	public static String getFeedBack() {
		return getProtocolUrl("feedback");
	}

	public static String getOrderList() {
		return getProtocolUrl("orderlist");
	}

	public static String getOrderStateUrl() {
		return getProtocolUrl("orderstate");
	}

	public static String getReSubmit() {
		return getProtocolUrl("resubmit");
	}

	public static String getSubmitOrderUrl() {
		return getProtocolUrl("submitorder");
	}

	public static String getThirdPartyPluginsPayUrl() {
		return getProtocolUrl("thirdpartypluginspay");
	}

	public static String getOrderPayResultUrl() {
		return getProtocolUrl("orderpayresult");
	}

	public static String getQcoinsdataUrl() {
		return getProtocolUrl("qcoinsdata");
	}

	public static String getBuyQcoinOrderUrl() {
		return getProtocolUrl("buyqcoinorder");
	}

	public static String getGamecarddataUrl() {
		return getProtocolUrl("gamecarddata");
	}

	public static String getBuyGameCardOrderUrl() {
		return getProtocolUrl("buygamecardorder");
	}

	public static String getPayphoneMoneylistUrl() {
		return getProtocolUrl("payphonemoneylist");
	}

	public static String getActualpayUrl() {
		return getProtocolUrl("actualpay");
	}

	/** DES加密后Base64编码，失败返回null */
	public static String Base64andDESEncode(String data) {
		if (data == null) {
			return null;
		}
		try {
			// A new DesUtils is built on every call from the current publicKey, so changing that
			// field affects later calls. Any exception, including a key shorter than 8 bytes,
			// yields null.
			return new DesUtils(publicKey).encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Base64解码后DES解密，失败返回null */
	public static String Base64andDESDecode(String data) {
		if (data == null) {
			return null;
		}
		try {
			// Malformed Base64, bad padding and text encrypted under another key all end here as
			// null.
			return new DesUtils(publicKey).decrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
