/*
 * Flattened help row: one constructor fills title for a category row, and the other fills ask and
 * answer for a question row.
 */
package com.privirix.bean;

/**
 * 帮助列表的一行：type 0 为分类标题，1 为问题
 */
public class HelpListBean {
	private int type; // 0分类 1问题
	private String title; // 分类名称
	private String ask; // 问题
	private String answer; // 回答(html)

	public HelpListBean() {
	}

	public HelpListBean(int type, String title) {
		super();
		this.type = type;
		this.title = title;
	}

	public HelpListBean(int type, String ask, String answer) {
		super();
		this.type = type;
		this.ask = ask;
		this.answer = answer;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getAsk() {
		return ask;
	}

	public String getAnswer() {
		return answer;
	}
}
