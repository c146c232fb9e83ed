/*
 * Holds one face amount with its actual price, stock id and type id.
 */
package com.alderel.recharegeable.market.bean;

public class QamountParseBean {
	public  String q_sum;
	public  String q_actual_sum;
	public  String stock_id;
	public  String type_id;
}
