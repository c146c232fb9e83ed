/*
 * Holds a number's home region, carrier and prior-top-up flag.
 */
package com.alderel.recharegeable.market.bean;

public class PhoneNumberBelongstoParseBean {
	
	/** 手机号码归属地 */
	public String belong_to;
	/** 三网运营商 */
	public String operators;
	/** 该手机号是否成功充值过，1：有，0：无 */
	public int has_successorder;
	//该手机号码
	public String phone_number;
}
