/*
 * One left-wheel entry with the options its right wheel offers; both fields have only getters.
 */
package com.lorvetia.bopan.model;

import java.util.List;

/**
 * 左滚轮的一项及其对应的右滚轮选项
 */
public class DoubleWheelRelavanceModel {
	private WheelModel leftModel;
	private List<WheelModel> rightModelList;

	public WheelModel getLeftModel() {
		return leftModel;
	}

	public List<WheelModel> getRightModelList() {
		return rightModelList;
	}
}
