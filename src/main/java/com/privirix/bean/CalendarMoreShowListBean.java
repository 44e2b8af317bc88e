/*
 * Read-only wrapper around a list of ShowBean entries.
 */
package com.privirix.bean;

import java.util.List;

public class CalendarMoreShowListBean {
	private List<ShowBean> showList;

	public List<ShowBean> getShowList() {
		return showList;
	}
}
