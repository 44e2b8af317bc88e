/*
 * Shows one row per day, with weekday, day number and show posters, for a list whose items must be
 * CalendarDayShowListBean. A row shows at most MAX_ROW_POSTER_COUNT posters, and each opens
 * ShowDetailActivity for its show. A day with more shows than that gets a more button, and both
 * the button and the date area open CalendarMoreShowListActivity for that day using cityString and
 * monthString. Rows are reused through a ViewHolder, so poster visibility, the more button and the
 * date-area click are set again on each bind.
 */
package com.privirix.ui.adapt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.CalendarMonthShowListBean;
import com.privirix.ui.CalendarMoreShowListActivity;
import com.privirix.ui.ShowDetailActivity;
import com.dorvotix.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: CalendarShowListAdapter <br>
 * Description: 展演日历适配器<br>
 * 
 */
public class CalendarShowListAdapter<T> extends HorseBaseAdapter<T> {

	/**
	 * With five shows on a day, two posters appear and the more button shows, since 5 > 2. With
	 * exactly two shows, both posters appear and there is no more button.
	 */
	private static final int MAX_ROW_POSTER_COUNT = 2;
	
	/**
	 * cityString and monthString are only read when a day's more view opens. monthString must hold
	 * at least four characters by then.
	 */
	private String cityString;
	private String monthString;

	public String getCityString() {
		return cityString;
	}

	public void setCityString(String cityString) {
		this.cityString = cityString;
	}

	public String getMonthString() {
		return monthString;
	}

	public void setMonthString(String monthString) {
		this.monthString = monthString;
	}

	public CalendarShowListAdapter(BaseActivity context) {
		super(context);
	}

	static class ViewHolder {
		public ImageView poster1;
		public ImageView poster2;
		public ImageView poster3;
		public TextView weekday_tv;
		public TextView monthday_tv;
		public ImageButton more_iButton;
		public LinearLayout dateLayout;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_calendar_showlist, null);

			viewHolder.poster1 = (ImageView) convertView.findViewById(R.id.item_calendar_showlist_poster1_imageview);
			viewHolder.poster2 = (ImageView) convertView.findViewById(R.id.item_calendar_showlist_poster2_imageview);
			viewHolder.poster3 = (ImageView) convertView.findViewById(R.id.item_calendar_showlist_poster3_imageview);
			viewHolder.weekday_tv = (TextView) convertView.findViewById(R.id.item_calendar_showlist_weekday);
			viewHolder.monthday_tv = (TextView) convertView.findViewById(R.id.item_calendar_showlist_monthday);
			viewHolder.more_iButton = (ImageButton) convertView.findViewById(R.id.item_calendar_showlist_more_ibutton);
			viewHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.item_calendar_showlist_date_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The cast fails for any other item type.
		final CalendarMonthShowListBean.CalendarDayShowListBean tBean = (CalendarMonthShowListBean.CalendarDayShowListBean) getList().get(
				position);
		viewHolder.weekday_tv.setText(tBean.getWeekday());
		viewHolder.monthday_tv.setText(tBean.getDay());
		// A day without a list is bound as a day without shows, so a reused row keeps nothing of its last day.
		final List<CalendarMonthShowListBean.CalendarShowItemBean> showItemBeans = tBean.getShowList() != null ? tBean.getShowList()
				: new ArrayList<CalendarMonthShowListBean.CalendarShowItemBean>();
		// 展开更多
		if (showItemBeans.size() > MAX_ROW_POSTER_COUNT) {
			// Both the date area and the button get a listener bound to this row's day, so either
			// one opens the full list.
			viewHolder.more_iButton.setClickable(true);
			viewHolder.more_iButton.setVisibility(View.VISIBLE);
			viewHolder.dateLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lookMore(tBean);
				}
			});
			viewHolder.more_iButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lookMore(tBean);
				}
			});
		} else {
			// The listeners are cleared as well as the button hidden, so a reused row from a busy
			// day stops opening the more list.
			viewHolder.more_iButton.setVisibility(View.INVISIBLE);
			viewHolder.more_iButton.setClickable(false);
			viewHolder.dateLayout.setOnClickListener(null);
			viewHolder.more_iButton.setOnClickListener(null);
		}

		// 海报图
		int n = Math.min(showItemBeans.size(), MAX_ROW_POSTER_COUNT);
		// Every poster starts hidden and only the first n are shown again. The first two keep
		// their space with INVISIBLE, while poster3 is removed with GONE.
		viewHolder.poster1.setVisibility(View.INVISIBLE);
		viewHolder.poster2.setVisibility(View.INVISIBLE);
		viewHolder.poster3.setVisibility(View.GONE);
		for (int i = 0; i < n; i++) {
			switch (i) {
			case 0:
				viewHolder.poster1.setVisibility(View.VISIBLE);
				// The listener captures this bind's list, so a tap opens the show for the day the
				// row currently displays.
				viewHolder.poster1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(showItemBeans.get(0));
					}
				});
				// The image is loaded through the base adapter's getBitmapUtils from the show's
				// getNewThumb value.
				getBitmapUtils().display(viewHolder.poster1, showItemBeans.get(i).getNewThumb());
				break;
			case 1:
				viewHolder.poster2.setVisibility(View.VISIBLE);
				viewHolder.poster2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(showItemBeans.get(1));
					}
				});
				getBitmapUtils().display(viewHolder.poster2, showItemBeans.get(i).getNewThumb());
				break;
			case 2:
				viewHolder.poster3.setVisibility(View.VISIBLE);
				viewHolder.poster3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(showItemBeans.get(2));
					}
				});
				getBitmapUtils().display(viewHolder.poster3, showItemBeans.get(i).getNewThumb());
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	private void lookMore(CalendarMonthShowListBean.CalendarDayShowListBean tBean) {
		Intent intent = new Intent(context, CalendarMoreShowListActivity.class);
		intent.putExtra("city_name", cityString);
		// key_date is the first four characters of monthString, a dash, then the day value. A
		// monthString shorter than four characters throws here.
		intent.putExtra("key_date", monthString.substring(0, 4) + "-" + tBean.getDay());
		context.startActivity(intent);
	}
	
	/**
	 * 显示详情
	 */
	private void showDetail(CalendarMonthShowListBean.CalendarShowItemBean itemBean) {
		Intent intent = new Intent(context, ShowDetailActivity.class);
		// Only the show id is passed, under key_show_id.
		intent.putExtra("key_show_id", itemBean.getId());
		context.startActivity(intent);
	}
}
