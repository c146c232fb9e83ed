package com.alderel.recharegeable.market.bean;

/**
 * Carries full bank card holder details, unlike the other submit beans, and has no pay_type field.
 */
public class YiLianPayOrderSubmitBean {
	
	/** 金额（分）例如5000（50元） */
	public String pay_sum;
	/** 实际支付金额（分） */
	public String actual_pay_sum;
	/** 手机号码 */
	public String phone_number;
	/** 具体某银行  （返回的ID）*/
	public String bank_id;
	/** 银联银行卡尾号 */
	public String bank_card_id;
	public String citizen_id;
	/** 银联银行卡户名  */
	public String bank_card_name;
	/** 银联银行卡预留电话  */
	public String bank_reserv_phone;
	/** 银联银行卡开户省 */
	public String bank_provinces;
	/** 银联银行卡开户市 */
	public String bank_city;
	/** 卡的类型 0为借记卡1为信用卡 */
	public int card_type;
	
}
