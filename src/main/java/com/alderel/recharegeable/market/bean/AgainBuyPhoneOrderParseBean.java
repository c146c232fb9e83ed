package com.alderel.recharegeable.market.bean;

//再购话费--提交订单后返回信息
public class AgainBuyPhoneOrderParseBean {
	

	/**
	 * is_binding uses 1 for not bound, the reverse sense of imsi_exists.
	 */
	public  String result;
	public  int pay_type;
	public  String order_id;
	/** 消息内容：如：创建订单成功、充值成功等  */
    public String notice;
    //银联流水号 N 当pay_type=2时，不空
    public String yinlian_serialno;	
    //是否存在此金额并未绑定  是为1，否为0
    public int imsi_exists;
    //是否绑定此IMSI和手机号  否为1，是为0
    public int is_binding;
    
}
