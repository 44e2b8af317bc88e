/*
 * Renders a list of type names in which the first row always carries a dropdown arrow and, among
 * the other rows, only the selected one carries a check mark. The selected index lives in the
 * adapter; setting it redraws every row so the mark moves.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.dorvotix.ui.R;

/**
 * 类型列表适配器<br>
 *
 */
public class TypeListAdapter<T> extends HorseBaseAdapter<T> {
	/**
	 * Holds the row's label and icon; it is stored in the row's tag so recycled rows skip the view
	 * lookups.
	 */
	private class ViewHolder {
		TextView typeTv;
		ImageView iconIv;
	}

	/**
	 * Starts at 0, the header row, so at first no later row carries the check mark.
	 */
	private int selectTypeIndex = 0;

	public int getSelectTypeIndex() {
		return selectTypeIndex;
	}

	/**
	 * Calls notifyDataSetChanged so visible rows rebind and the mark moves right away.
	 */
	public void setSelectTypeIndex(int selectTypeIndex) {
		this.selectTypeIndex = selectTypeIndex;
		notifyDataSetChanged();
	}

	public TypeListAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_type_list, null);
			vh.typeTv = (TextView) convertView.findViewById(R.id.item_type_text_tv);
			vh.iconIv = (ImageView) convertView.findViewById(R.id.item_type_icon_iv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Items must be Strings; any other item type throws ClassCastException here.
		vh.typeTv.setText((String) getItem(position));

		// Row 0 ignores the selection and always shows the down arrow.
		if (position == 0) {
			vh.iconIv.setImageResource(R.drawable.home_type_down);
			vh.iconIv.setVisibility(View.VISIBLE);
		} else {
			if (selectTypeIndex == position) {
				vh.iconIv.setImageResource(R.drawable.calendar_date_list_select);
				vh.iconIv.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so unselected labels stay
				// aligned with the selected one.
				vh.iconIv.setImageDrawable(null);
				vh.iconIv.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
}
