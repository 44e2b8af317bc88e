/*
 * One page of orders with the page number and total count; the items are MyOrderListItemBean.
 */
package com.privirix.bean;

import java.util.List;

public class MyOrderListBean {
	private int currentPage;
	private int totalCount;
	private List<MyOrderListItemBean> orderList;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<MyOrderListItemBean> getOrderList() {
		return orderList;
	}
}
