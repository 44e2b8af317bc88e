/*
 * Fills a ticket-history list with fixed rows that do not depend on any data held by
 * HorseBaseAdapter. getCount returns 5, and createView picks one of two hard-coded entries by
 * position parity.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.dorvotix.ui.R;

public class MyTicketPackageHistoryAdapter extends HorseBaseAdapter<String> {

	public MyTicketPackageHistoryAdapter(BaseActivity context) {
		super(context);
	}
	
	@Override
	public int getCount() {
		// The row count is fixed at five, so the base adapter's item list is never consulted.
		return 5;
	}
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_my_ticket_package_history, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_history_show_title_tv);
			holder.cityAndStadiumTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_history_city_stadium_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_history_name_tv);
			holder.idcardTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_history_idcard_tv);
			holder.showTimeTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_history_show_time_tv);
			holder.seatTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_history_seat_tv);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.item_my_ticket_package_history_status_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Fixed sample rows, alternating between two entries
		if(position % 2 == 0){
			// Positions 0, 2 and 4 get this entry with the expired status image; positions 1 and 3
			// get the other entry with the used image.
			holder.titleTv.setText("黑马LIVE.青年态度全国音乐现场坡上村《孙老师与失恋故事》巡演上海站");
			// The format string takes two arguments, the city first and then the venue.
			holder.cityAndStadiumTv.setText(String.format(context.getString(R.string.info_item_my_ticket_package_history_city_and_stadium),"北京","五棵松体育馆"));
			holder.nameTv.setText("王小明");
			holder.idcardTv.setText("100000********0000");
			holder.showTimeTv.setText("2015-12-13 15:00");
			holder.seatTv.setText("A区 17排 29号");
			holder.statusIv.setImageResource(R.drawable.item_my_ticket_package_history_expired);
		}else{
			holder.titleTv.setText("2015年 BigBang 全球巡演, 北京站");
			holder.cityAndStadiumTv.setText(String.format(context.getString(R.string.info_item_my_ticket_package_history_city_and_stadium),"北京","万事达中心"));
			holder.nameTv.setText("Alex");
			holder.idcardTv.setText("200000********0000");
			holder.showTimeTv.setText("2015-5-26 14:30");
			holder.seatTv.setText("随机");
			holder.statusIv.setImageResource(R.drawable.item_my_ticket_package_history_used);
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView titleTv;
		TextView cityAndStadiumTv;
		TextView nameTv;
		TextView idcardTv;
		TextView showTimeTv;
		TextView seatTv;
		ImageView statusIv;
	}
}
