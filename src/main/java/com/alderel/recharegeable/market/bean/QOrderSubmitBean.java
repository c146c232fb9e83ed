/*
 * Carries an order: carrier type, face and paid amounts in fen, and stock id.
 */
package com.alderel.recharegeable.market.bean;

public class QOrderSubmitBean {

	/** 金额三网类型 */
	public String mobile_type;
	/** 金额（分）例如5000（50元） */
	public String pay_sum;
	/** 实际支付金额（分） */
	public String actual_pay_sum;
	 

	/** 库存id */
	public String stock_id;
}
