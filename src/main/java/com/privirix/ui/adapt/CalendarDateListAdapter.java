/*
 * Lists date strings and marks the one at selectDateIndex with a selection icon. Items must be
 * Strings, since createView casts each one. The index starts at 0, so the first date is marked
 * until setSelectDateIndex moves the mark and redraws the list.
 */
package com.privirix.ui.adapt;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.dorvotix.ui.R;

/**
 * Class: CalendarDateListAdapter <br>
 * Description: 日历日期列表适配器<br>
 * 
 */
public class CalendarDateListAdapter<T> extends HorseBaseAdapter<T> {

	private int selectDateIndex = 0;

	public int getSelectDateIndex() {
		return selectDateIndex;
	}

	public void setSelectDateIndex(int selectDateIndex) {
		this.selectDateIndex = selectDateIndex;
		notifyDataSetChanged();;
	}

	public CalendarDateListAdapter(BaseActivity context) {
		super(context);
	}

	private class ViewHolder {
		TextView dateTv;
		ImageView iconIv;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_calendar_date_list, null);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.item_calendar_date_tv);
			viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.item_calendar_icon_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.dateTv.setText((String) getItem(position));

		// Other rows clear the drawable and go INVISIBLE, so a reused row loses its old mark but
		// keeps its space. An index outside the list marks no row.
		if (selectDateIndex == position) {
			viewHolder.iconIv.setImageResource(R.drawable.calendar_date_list_select);
			viewHolder.iconIv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iconIv.setImageDrawable(null);
			viewHolder.iconIv.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
