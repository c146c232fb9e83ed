/*
 * Holds the server reply to a bank-card pay order: result code, order id, notice and binding
 * flags.
 */
package com.alderel.recharegeable.market.bean;

public class YiLianPayOrderParseBean {
	/** 返回标识，0：正确；1：没绑定；2：内部错误，请重新登录；4:没有尾号*/
	public  String result;
	public  String order_id;
 	/** 消息内容：如：创建订单成功、充值成功等 没绑定发送key为service_pwd的宽带，否则或绑定后发送key为bank_card_id的聚网通 */
    public String notice;
    // 是否存在此金额并未绑定  是为1，否为0
    public int imsi_exists;
    //是否绑定此IMSI和手机号  否为1，是为0
    public int is_binding;
}
