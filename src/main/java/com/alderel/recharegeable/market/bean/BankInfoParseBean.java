/*
 * Holds one bank entry: its id, name and card type code.
 */
package com.alderel.recharegeable.market.bean;

public class BankInfoParseBean {
  /** 银行id  */
    public String bank_id;
    /** 银行名 */
    public String bank_name;
    /** 卡类型，0：借记卡，1：贷记卡 */
    public int   card_type;
}
