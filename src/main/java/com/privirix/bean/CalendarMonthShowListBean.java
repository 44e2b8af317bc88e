/*
 * Month calendar data in three levels: the month holds day entries, each day has its weekday, date
 * and shows, and each show has only an id and a thumbnail.
 */
package com.privirix.bean;

import java.util.List;

public class CalendarMonthShowListBean {
	private List<CalendarDayShowListBean> showDayList;

	public List<CalendarDayShowListBean> getShowDayList() {
		return showDayList;
	}

	public static class CalendarDayShowListBean {
		private String weekday; // 星期
		private String day; // 日期 MM-dd
		private List<CalendarShowItemBean> showList;

		public String getWeekday() {
			return weekday;
		}

		public String getDay() {
			return day;
		}

		public List<CalendarShowItemBean> getShowList() {
			return showList;
		}
	}

	public static class CalendarShowItemBean {
		private String id; // 演出id
		private String newThumb; // 缩略图

		public String getId() {
			return id;
		}

		public String getNewThumb() {
			return newThumb;
		}
	}
}
