/*
 * Holds one notice's id, text, icon URL and link URL as plain values.
 */
package com.alderel.recharegeable.market.bean;

/**
 * 公告列表中的一条公告
 */
public class NoticeBean {
	private int id;
	private String text;
	/**
	 * Has a setter but no getter in this class.
	 */
	private String iconUrl;
	private String noticeUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}
}
