/*
 * Mutable id-and-name record shared by all three address levels, plus the express field; every
 * value is a string.
 */
package com.privirix.bean;

/**
 * 省、市、区县共用
 */
public class ProvinceCityAreaBean {
	private String id;
	private String name;
	private String express; // 区县的快递费

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}
}
