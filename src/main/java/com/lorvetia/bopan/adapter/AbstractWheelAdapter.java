package com.lorvetia.bopan.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的适配器：给出项数和每一项的View
 */
public abstract class AbstractWheelAdapter {

	/** 项数 */
	public abstract int getItemsCount();

	/**
	 * 第 index 项的View，convertView 是可以复用的旧View（可能为 null）
	 */
	public abstract View getItem(int index, View convertView, ViewGroup parent);
}
