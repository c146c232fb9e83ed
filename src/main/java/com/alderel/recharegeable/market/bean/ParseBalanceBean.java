/*
 * Holds the strings needed to read a balance out of an operator's reply message, stored and
 * returned as plain values.
 */
package com.alderel.recharegeable.market.bean;

/**
 * 话费查询应答：短信内容、余额前后的关键字、运营商服务号码
 */
public class ParseBalanceBean {
	private String smsCont;
	/**
	 * Both keys are stored as given; this class never matches them against smsCont.
	 */
	private String keyStart;
	private String keyEnd;
	private String operator;

	public String getSmsCont() {
		return smsCont;
	}

	public void setSmsCont(String smsCont) {
		this.smsCont = smsCont;
	}

	public String getKeyStart() {
		return keyStart;
	}

	public void setKeyStart(String keyStart) {
		this.keyStart = keyStart;
	}

	public String getKeyEnd() {
		return keyEnd;
	}

	public void setKeyEnd(String keyEnd) {
		this.keyEnd = keyEnd;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}
