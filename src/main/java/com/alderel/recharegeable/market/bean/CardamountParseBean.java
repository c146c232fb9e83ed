/*
 * Holds one game type with its denominations, each pairing a stock id, face value and credited
 * amount.
 */
package com.alderel.recharegeable.market.bean;

import java.util.List;

public class CardamountParseBean {
	public String type_id;
	public String type_name;
	public List<SingleGameAmount> game_moneylists;

	// "stock_id" : 1, // 库存id
	// "game_sum" : 1000, // 游戏面额
	// "game_actual_sum" : 500 // 充值到游戏的实际金额

	public SingleGameAmount getSingleGameAmount() {
		// SingleGameAmount is an inner class and needs an enclosing instance, hence this factory.
		return new SingleGameAmount();
	}

	public class SingleGameAmount {
		public String stock_id;
		public String game_sum;
		public String game_actual_sum;
	}

}
