/*
 * One payment option: name, icon, remark, and an availability flag kept as the string types.
 */
package com.privirix.bean;

public class PayWayBean {
	private String name; // 支付方式名称
	private String types; // 1表示可用
	private String images; // 图标
	private String remark; // 说明

	public String getName() {
		return name;
	}

	public String getTypes() {
		return types;
	}

	public String getImages() {
		return images;
	}

	public String getRemark() {
		return remark;
	}
}
