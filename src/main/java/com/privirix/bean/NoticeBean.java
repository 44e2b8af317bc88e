/*
 * Read-only notice text plus the status that decides whether it is shown.
 */
package com.privirix.bean;

public class NoticeBean {
	private String notice; // 公告内容
	private int status; // 1表示显示

	public String getNotice() {
		return notice;
	}

	public int getStatus() {
		return status;
	}
}
