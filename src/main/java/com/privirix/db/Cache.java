package com.privirix.db;

import com.privirix.net.DataLevel;

/**
 * cache_table 中的一行：缓存键、缓存的数据、取数据方式（可为null）.
 */
public class Cache {

	private String key;
	private String value;
	private DataLevel level;

	public Cache(String key, String value, DataLevel level) {
		this.key = key;
		this.value = value;
		this.level = level;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public DataLevel getLevel() {
		return level;
	}
}
