/*
 * Home menu entry with a fixed name and resource ids for the normal and selected icons; the ids
 * stay 0 until their setters are called.
 */
package com.privirix.bean;

public class HomeMenuItemBean {
	private String name;
	private int drawableId; // 图标
	private int iconSelectDrawableId; // 选中图标

	public HomeMenuItemBean(String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getIconSelectDrawableId() {
		return iconSelectDrawableId;
	}

	public void setIconSelectDrawableId(int iconSelectDrawableId) {
		this.iconSelectDrawableId = iconSelectDrawableId;
	}
}
