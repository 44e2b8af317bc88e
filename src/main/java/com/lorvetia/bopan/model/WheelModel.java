/*
 * Mutable wheel option: id identifies it, name1 is the text MArrayWheelAdapter shows, and name2
 * carries extra data. All fields start null.
 */
package com.lorvetia.bopan.model;

/**
 * 滚轮选项：name1 显示，name2 附加数据
 */
public class WheelModel {
	private String id;
	private String name1; // 显示文字
	private String name2; // 附加数据

	public WheelModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}
}
