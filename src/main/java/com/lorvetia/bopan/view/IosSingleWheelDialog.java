/*
 * Holds only the callback interface for the single-wheel picker; the class has no behaviour.
 */
package com.lorvetia.bopan.view;

import com.lorvetia.bopan.model.WheelModel;

/**
 * 单滚轮选择（弹窗由 PopupWindowFactory.getSingleWheelRelevanceWindow 建）
 */
public class IosSingleWheelDialog {

	/** 点“完成”回调选中项，没有可选项时为 null */
	public interface MButtonListener {
		void onComplete(WheelModel wheelModel);

		void onCancel();
	}
}
