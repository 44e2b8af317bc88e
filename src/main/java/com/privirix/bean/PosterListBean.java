/*
 * List of posters, each giving a show id, a poster image and a title.
 */
package com.privirix.bean;

import java.util.List;

public class PosterListBean {
	private List<PosterBean> posterList;

	public List<PosterBean> getPosterList() {
		return posterList;
	}

	public static class PosterBean {
		private String id; // 演出id
		private String poster; // 海报图片
		private String title;

		public String getId() {
			return id;
		}

		public String getPoster() {
			return poster;
		}

		public String getTitle() {
			return title;
		}
	}
}
