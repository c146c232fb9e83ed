package com.alderel.recharegeable.market.bean;

/**点卡订单数据提交*/
public class CardOrderSubmitBean {
	 /** 游戏id */
		public String type_name;
		/** 三网类型 */
		public String mobile_type;
		/** 支付总金额 */
		public String pay_sum;
		/** 实际支付金额 */
		public String actual_pay_sum;

		/** 库存id */
		public String stock_id;
}
