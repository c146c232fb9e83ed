/*
 * Holds the server reply after a first phone top-up order is submitted.
 */
package com.alderel.recharegeable.market.bean;

//首次购话费--提交订单后返回信息
public class FirstBuyPhoneOrderParseBean {
	

	public  String result;
	public  int pay_type;
	public  String order_id;
	/** 消息内容：如：创建订单成功、充值成功等  */
    public String notice;
    //银联流水号
    public String yinlian_serialno;	
    
}
