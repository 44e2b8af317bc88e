/*
 * One page of recommended shows with the page number, page size and total count.
 */
package com.privirix.bean;

import java.util.List;

public class RecommendShowListBean {
	private int currentPage;
	private int pageCount; // 每页条数
	private int totalCount;
	private List<ShowBean> recommendList;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<ShowBean> getRecommendList() {
		return recommendList;
	}
}
