package com.alderel.recharegeable.market.bean;

//Q币卡订单提交后返回参数
//点卡订单提交后返回参数
public class QorCardOrderParseBean {
	

	/**
	 * Shared response for Q-coin and game card orders; result stays a string, while pay_type is an
	 * int.
	 */
	public  String result;
	public  int pay_type;
	public  String order_id;
 	/** 消息内容：如：创建订单成功、充值成功等 没绑定发送key为service_pwd的宽带，否则或绑定后发送key为bank_card_id的聚网通 */
    public String notice;
    //银联流水号
    public String yinlian_serialno;	
    
  //是否存在此金额并未绑定  是为1，否为0
    public int imsi_exists;
    //是否绑定此IMSI和手机号  否为1，是为0
    public int is_binding;
}
