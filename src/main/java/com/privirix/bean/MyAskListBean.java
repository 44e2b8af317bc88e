/*
 * One page of the user's own questions as AskBean entries, with the page number.
 */
package com.privirix.bean;

import java.util.List;

public class MyAskListBean {
	private int currentPage;
	private List<AskBean> showList; // 我的提问

	public int getCurrentPage() {
		return currentPage;
	}

	public List<AskBean> getShowList() {
		return showList;
	}
}
