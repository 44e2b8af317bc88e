package com.lorvetia.bopan;

/**
 * 滚轮开始、结束滚动的监听
 */
public interface OnWheelScrollListener {
	/** 开始滚动（手指拖动或点选时） */
	void onScrollingStarted(WheelView wheel);

	/** 滚动停下并对齐到某一项后，此时 getCurrentItem() 已是新的选中项 */
	void onScrollingFinished(WheelView wheel);
}
