/*
 * Only hosts the callback interface for the two-wheel picker; the class itself has no state or
 * behaviour.
 */
package com.lorvetia.bopan.view;

import com.lorvetia.bopan.model.DoubleWheelRelavanceModel;

/**
 * 双滚轮联动选择（弹窗由 PopupWindowFactory.getDoubleWheelRelevanceWindow 建）
 */
public class IosDoubleWheelDialog {

	/** 点“完成”回调左滚轮选中的项和右滚轮的下标，没有可选项时为 (null, 0) */
	public interface MButtonListener {
		void onComplete(DoubleWheelRelavanceModel leftModel, int rightIndex);

		void onCancel();
	}
}
