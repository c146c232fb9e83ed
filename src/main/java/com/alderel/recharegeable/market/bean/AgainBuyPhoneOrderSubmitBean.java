package com.alderel.recharegeable.market.bean;

/**
 * Amounts are strings in fen; pay_type combines payment methods as bit flags.
 */
public class AgainBuyPhoneOrderSubmitBean {

	/** 金额三网类型（上网不用传） */
	public String mobile_type;
	/** 金额（分）例如5000（50元） */
	public String pay_sum;
	/** 实际支付金额（分） */
	public String actual_pay_sum;
	/** 手机号码 */
	public String phone_number;
	/** 越狱手机号码 */

	public String phone_name;
	//支付方式值 0-10按位或
	public int pay_type;
}
