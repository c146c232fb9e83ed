/*
 * Holds the fields of one order as plain values, with no checks or conversion.
 */
package com.alderel.recharegeable.market.appdata;

/**
 * 订单列表中的一条订单
 */
public class DealListData {
	private String dealNum;
	/**
	 * State and business type are stored as the integers given, and nothing here limits their
	 * range.
	 */
	private int state;
	private String time;
	private int businessType;
	/**
	 * Has a setter but no getter in this class.
	 */
	private String businessName;
	/**
	 * Amounts are kept as the strings given, so no parsing or rounding happens here.
	 */
	private String money;
	private String detailPhoneNum;
	private String actualMoney;
	private String content;

	public String getDealNum() {
		return dealNum;
	}

	public void setDealNum(String dealNum) {
		this.dealNum = dealNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDetailPhoneNum() {
		return detailPhoneNum;
	}

	public void setDetailPhoneNum(String detailPhoneNum) {
		this.detailPhoneNum = detailPhoneNum;
	}

	public String getActualMoney() {
		return actualMoney;
	}

	public void setActualMoney(String actualMoney) {
		this.actualMoney = actualMoney;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
