/*
 * One page of category shows, with the page number and total count for paging.
 */
package com.privirix.bean;

import java.util.List;

public class ClassShowListBean {
	private int currentPage;
	private int totalCount;
	private List<ShowBean> showList;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<ShowBean> getShowList() {
		return showList;
	}
}
