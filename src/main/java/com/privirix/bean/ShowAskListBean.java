/*
 * One page of questions about a show as AskBean entries, with the page number.
 */
package com.privirix.bean;

import java.util.List;

public class ShowAskListBean {
	private int currentPage;
	private List<AskBean> questionList;

	public int getCurrentPage() {
		return currentPage;
	}

	public List<AskBean> getQuestionList() {
		return questionList;
	}
}
