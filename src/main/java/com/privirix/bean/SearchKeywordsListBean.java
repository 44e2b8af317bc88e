/*
 * Read-only list of keyword entries, each wrapping a single search keyword string.
 */
package com.privirix.bean;

import java.util.List;

public class SearchKeywordsListBean {
	private List<Keyword> keywordsList;

	public List<Keyword> getKeywordsList() {
		return keywordsList;
	}

	public static class Keyword {
		private String keywords; // 热门搜索词

		public String getKeywords() {
			return keywords;
		}
	}
}
