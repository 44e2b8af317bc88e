/*
 * Show category: int id, icon and background image sources, and a name. The four-argument
 * constructor fills them all; the empty one leaves them null and 0.
 */
package com.privirix.bean;

public class TypeBean {
	private int id; // 分类id
	private String imageSrc; // 图标
	private String bgSrc; // 背景图
	private String name; // 分类名称

	public TypeBean() {
	}

	public TypeBean(int id, String imageSrc, String bgSrc, String name) {
		super();
		this.id = id;
		this.imageSrc = imageSrc;
		this.bgSrc = bgSrc;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public String getBgSrc() {
		return bgSrc;
	}

	public String getName() {
		return name;
	}
}
