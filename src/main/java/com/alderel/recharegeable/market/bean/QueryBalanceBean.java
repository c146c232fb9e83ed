/*
 * Holds the values of one balance query as plain fields.
 */
package com.alderel.recharegeable.market.bean;

/**
 * 话费查询请求：运营商编号、省份编号、品牌编号
 */
public class QueryBalanceBean {
	private String operator;
	private String provinceId;
	/**
	 * An int, so it reads 0 until set, while the two String fields stay null.
	 */
	private int brandId;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
}
