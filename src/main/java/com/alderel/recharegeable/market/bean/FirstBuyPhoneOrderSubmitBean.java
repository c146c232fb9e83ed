package com.alderel.recharegeable.market.bean;

/**
 * Like the repeat-purchase submit bean, but carries bank_id and card_type instead of phone_name.
 */
public class FirstBuyPhoneOrderSubmitBean {

	/** 金额三网类型（上网不用传） */
	public String mobile_type;
	/** 金额（分）例如5000（50元） */
	public String pay_sum;
	/** 实际支付金额（分） */
	public String actual_pay_sum;
	/** 手机号码 */
	public String phone_number;
	/** 具体某银 （返回的ID）（可不传） */
	public String bank_id;
	/** 卡的类型 0为借记卡1为信用卡 */
	public int card_type;
	//支付方式值 0-10按位或
	public int pay_type;
	
}
