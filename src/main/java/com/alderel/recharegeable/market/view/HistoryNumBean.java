/*
 * Holds one history entry: number, name and user id.
 */
package com.alderel.recharegeable.market.view;

public class HistoryNumBean {
    public String number = "";// 不带空格的手机号
    public String name = "";// 持卡人名
    public int userid = 0;// 用户id
}
