/*
 * Adapter over a WheelModel array that renders each item as a one-line, centred, black TextView. A
 * TextView passed as convertView is reused; otherwise a new one is built and styled, and only the
 * text changes per index.
 */
package com.lorvetia.bopan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvetia.bopan.model.WheelModel;

/**
 * WheelModel 数组的滚轮适配器，每项显示 getName1()
 */
public class MArrayWheelAdapter extends AbstractWheelAdapter {

	private static final int TEXT_SIZE = 18;// sp
	private static final int TEXT_PADDING = 10;// dp，项的上下留白

	private Context context;
	private WheelModel[] items;

	public MArrayWheelAdapter(Context context, WheelModel[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indices give null, which WheelView skips when measuring and drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView;
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			// 不用 setSingleLine：横向滚动的单行文字居中要靠挂在窗口上时的滚动修正，滚轮画的是没挂上的View
			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
			// An 18sp line plus 10dp of padding above and below sets the row height that WheelView
			// measures.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_PADDING,
					context.getResources().getDisplayMetrics());
			textView.setPadding(0, padding, 0, padding);
		}
		WheelModel item = items[index];
		// A null model or name shows as an empty row instead of failing.
		textView.setText(item == null || item.getName1() == null ? "" : item.getName1());
		return textView;
	}
}
