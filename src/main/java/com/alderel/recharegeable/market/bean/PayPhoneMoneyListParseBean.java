/*
 * Holds top-up options for a phone number: its region and carrier, the default amount, free-input
 * limits, and preset amounts with their actual pay prices.
 */
package com.alderel.recharegeable.market.bean;

import java.util.ArrayList;
import java.util.List;

public class PayPhoneMoneyListParseBean {
	
	/** 归属地 */
	public String belong_to;
	/** 三网类型 */
	public String operators;
	/** 默认充值金额，不为空（单位：分） */
	public String default_money;
	/** 是否可以直接输入金额的标志，1为可以 */
	public int is_input;
	/** 可直接输入金额的最大值 */
	public int max_money;
	/** 可直接输入金额的最小值  */
	public int min_money;
	/** 手机充值的方式，0：点卡，1：宽带，2：聚网通  */
	public String paytypes;
	/*金额及实际支付金额数据*/
	public List<MoneyBean>moneylists=new ArrayList<MoneyBean>();
	
	/**
	 * MoneyBean is an inner class, so entries are built through this outer instance.
	 */
	public MoneyBean getMoneyListsBean()
	{
	    return new MoneyBean();
	}
	
	public class MoneyBean{
		/** 充值号码对应的三网运营商的该金额 */
		public String pay_sum;
		/** 充值号码对应的三网运营商的该金额实际支付金额 */
		public String actual_pay_sum;
	
		
	}
 
}
