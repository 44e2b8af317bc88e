/*
 * Binds MyOrderListItemBean orders into rows that show title, order number, formatted time, ticket
 * count, amount and a coloured status line. selectId, set only by the two-argument constructor,
 * picks the tab's rules: tab 1 handles status "0" and "1" and switches between a paying layout and
 * a grab-ticket layout, tab 2 shows one fixed label, and tab 3 labels status "2" and "3". The
 * one-argument constructor leaves selectId at 0, so no status branch runs and the status line and
 * layouts stay as inflated or recycled.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.MyOrderListItemBean;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;

public class MyOrderPayingAdapter<T> extends HorseBaseAdapter<T>{

	public MyOrderPayingAdapter(BaseActivity context) {
		super(context);
	}
	
	public MyOrderPayingAdapter(BaseActivity context,int selectId) {
		super(context);
		this.selectId = selectId;
	}
	
	/**
	 * Tab selector read on every bind; it defaults to 0 when the one-argument constructor is used.
	 */
	private int selectId;
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_my_order, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_my_order_show_title_tv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.item_my_order_status_tv);
			holder.orderNoTv = (TextView) convertView.findViewById(R.id.item_my_order_orderno_tv);
			holder.orderTimeTv = (TextView) convertView.findViewById(R.id.item_my_order_time_tv);
			holder.ticketNumTv = (TextView) convertView.findViewById(R.id.item_my_order_ticket_num_tv);
			holder.amountTv = (TextView) convertView.findViewById(R.id.item_my_order_amount_tv);
			holder.grabTimeTv = (TextView) convertView.findViewById(R.id.item_my_order_grab_time);
			holder.grabingLl = (LinearLayout) convertView.findViewById(R.id.item_my_order_grabing_layout);
			holder.payingLl = (LinearLayout) convertView.findViewById(R.id.item_my_order_paying_layout);
			holder.overtimeTv = (TextView) convertView.findViewById(R.id.item_my_order_overtime_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every item is cast to MyOrderListItemBean, whatever T is.
		MyOrderListItemBean itemBean = (MyOrderListItemBean) getList().get(position);
		// The overtime hint is filled from AppConstants.overtime on every row, whatever the tab.
		holder.overtimeTv.setText(String.format(context.getString(R.string.paying_text_hint2),AppConstants.overtime));
		holder.titleTv.setText(itemBean.getTitle());
		holder.orderNoTv.setText(itemBean.getOrder_no());
		holder.orderTimeTv.setText(CCTools.dateFormat(itemBean.getOrder_time()));
		holder.ticketNumTv.setText(String.format(context.getString(R.string.item_my_order_ticket_num),itemBean.getNum()));
		holder.amountTv.setText(String.format(context.getString(R.string.item_my_order_amount),itemBean.getAmount()));
		// In tabs 1 and 3 getStatus() must not be null, since equals is called on it. A status
		// that matches no branch sets nothing, so the row keeps the status text, colour and layout
		// visibility it already had.
		if(selectId == 1){
			if(itemBean.getStatus().equals("0")){
				// Status "0" shows the paying label and colour, and shows the paying layout while
				// hiding the grab layout.
				holder.statusTv.setText(String.format(context.getString(R.string.info_item_my_order_status),context.getString(R.string.info_item_my_order_status2)));
				holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_paying));
				holder.grabingLl.setVisibility(View.GONE);
				holder.payingLl.setVisibility(View.VISIBLE);
			}else if(itemBean.getStatus().equals("1")){
				//抢票
				if(itemBean.getIsRobTicket() == null || !itemBean.getIsRobTicket().equals("1") || itemBean.getIfRob() == null || !itemBean.getIfRob().equals("0") || itemBean.getShowStatus() == null || !itemBean.getShowStatus().equals("3")){
					// A status "1" order gets the paying layout unless isRobTicket is "1", ifRob
					// is "0" and showStatus is "3" all at once; a null in any of them counts as
					// not met. For example "1", "0", "2" still shows paying.
					holder.statusTv.setText(String.format(context.getString(R.string.info_item_my_order_status),context.getString(R.string.info_item_my_order_status2)));
					holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_paying));
					holder.grabingLl.setVisibility(View.GONE);
					holder.payingLl.setVisibility(View.VISIBLE);
				}else{
					// All three conditions hold, so the grab label, colour and layout are shown
					// with the rob-seat start time.
					holder.statusTv.setText(String.format(context.getString(R.string.info_item_my_order_status),context.getString(R.string.info_item_my_order_status1)));
					holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_grab));
					holder.payingLl.setVisibility(View.GONE);
					holder.grabingLl.setVisibility(View.VISIBLE);
					holder.grabTimeTv.setText(itemBean.getRobSeatStart());
				}
			}
		}else if(selectId == 2){
			// Tab 2 sets only the label and colour; both layouts keep the visibility they already
			// had.
			holder.statusTv.setText(String.format(context.getString(R.string.info_item_my_order_status),context.getString(R.string.info_item_my_order_status3)));
			holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_payed));
		}else if(selectId == 3){
			// Tab 3 uses different labels and colours for status "2" and "3".
			if(itemBean.getStatus().equals("2")){
				holder.statusTv.setText(String.format(context.getString(R.string.info_item_my_order_status),context.getString(R.string.info_item_my_order_status4)));
				holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_expired));
			}else if(itemBean.getStatus().equals("3")){
				holder.statusTv.setText(String.format(context.getString(R.string.info_item_my_order_status),context.getString(R.string.info_item_my_order_status5)));
				holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_canel));
			}
		}
		return convertView;
	}

	private class ViewHolder{
		TextView titleTv;
		TextView orderNoTv;
		TextView orderTimeTv;
		TextView ticketNumTv;
		TextView amountTv;
		TextView statusTv;
		LinearLayout grabingLl;
		TextView grabTimeTv;
		LinearLayout payingLl;
		TextView overtimeTv;
	}
}
