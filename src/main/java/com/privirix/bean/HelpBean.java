/*
 * Help category with its name and its question-and-answer entries, each answer kept as HTML text.
 */
package com.privirix.bean;

import java.util.List;

public class HelpBean {
	private String name; // 分类名称
	private List<HelpAskBean> helps;

	public String getName() {
		return name;
	}

	public List<HelpAskBean> getHelps() {
		return helps;
	}

	public static class HelpAskBean {
		private String title; // 问题
		private String content; // 回答(html)

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}
}
