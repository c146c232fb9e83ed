/*
 * Holds home-page data: user details, last top-up number, failed order count, and the ad and
 * function-grid lists. Strings start empty and lists start as empty ArrayLists.
 */
package com.alderel.recharegeable.market.bean;

import java.util.ArrayList;
import java.util.List;

public class IndexPageDataParseBean{
	/** 用户id */
	public int user_id;
	/** 用户类型  */
    public int user_type;
	/** 用户手机号  */
    public String user_phone="";
	/** 上次登录时间  */
    public String datetime="";
	/** 失败订单数  */
    public int failorder;
	/** 上次充值的手机号 */
    public String last_phone="";
    
    /** 广告数据  */
	public List<AdvsParseBean> advs=new ArrayList<AdvsParseBean>();
	/** 功能区数据  */
    public List<SudokuFunctionsParseBean> functions=new ArrayList<SudokuFunctionsParseBean>();
}
