/*
 * Holds one home-grid function: its target url or function, id, title, jump type and HTML5 flag.
 */
package com.alderel.recharegeable.market.bean;

public class SudokuFunctionsParseBean {
	/** 点击后调整地址/功能  */
    public String func_url;
	/** 功能编号  */
    public String func_id;
	/** 功能名  */
    public String title;
    /** 类型（11、跳转至相应功能h5首页和12跳转至相应功能应用界面）  */
    public String type;
    /** 是否使用HtmlFiveWebView,0：不使用，1：使用 */
    public String html5;
}
