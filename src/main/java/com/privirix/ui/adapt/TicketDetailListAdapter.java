/*
 * Binds each MyTicketBean in the adapter's list to one e-ticket row, showing the show, venue,
 * attendee, seat, order, price, entry gate and status, plus a QR code built from the ticket
 * number. createView reuses a recycled row through the ViewHodler kept in its tag, fills every
 * text field at once, then starts one AsyncTask per bind that renders the QR bitmap off the UI
 * thread. When the task finishes, it checks a tag on the QR image view so a recycled row only
 * shows the code of the ticket it is currently bound to.
 */
package com.privirix.ui.adapt;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.MyTicketsBean;
import com.privirix.util.CCTools;
import com.privirix.util.QRCodeUtils;
import com.dorvotix.ui.R;

/**
 * 电子票信息列表适配器<br>
 *
 */
public class TicketDetailListAdapter extends HorseBaseAdapter<MyTicketsBean.MyTicketBean> {

	/**
	 * Passes the activity to HorseBaseAdapter, which provides the context, the inflater and the
	 * list used below.
	 */
	public TicketDetailListAdapter(BaseActivity context) {
		super(context);
	}
	
	/**
	 * Caches the row's child views so a recycled row needs no findViewById calls; one instance is
	 * stored in each inflated row's tag.
	 */
	private class ViewHodler {
		private TextView showTitleTv; // 电子票所属演出名称
		private TextView stadiumTv; // 电子票所属场馆信息
		private TextView nameTv; // 观演人姓名
		private TextView idcardTv; // 观演人证件号
		private TextView showTimeTv; // 演出时间（包含日期与轮次）
		private TextView seatTv; // 座位号
		private TextView ticketNoTv; // 电子票号
		private TextView orderNoTv; // 订单编号
		private TextView priceNameTv; // 票档名称
		private TextView entryTv; // 入场提示
		
		private ImageView qrcodeIv; // 二维码

		private ImageView statusIv; // 票据状态
	}

	/**
	 * Either inflates a new row and fills a fresh holder, or reuses the holder of a recycled row,
	 * then overwrites every field from the bean at this position.
	 */
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {

		final ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = getInflater().inflate(R.layout.item_ticket_detail_gallery, null);
			hodler.showTitleTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_show_title_tv);
			hodler.stadiumTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_city_stadium_tv);
			hodler.nameTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_name_tv);
			hodler.idcardTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_idcard_tv);
			hodler.showTimeTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_show_time_tv);
			hodler.seatTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_seat_tv);
			hodler.ticketNoTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_ticket_no_tv);
			hodler.orderNoTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_order_no_tv);
			hodler.priceNameTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_price_name_tv);
			hodler.entryTv = (TextView) convertView.findViewById(R.id.item_ticket_detail_gallery_entry_tv);
			hodler.qrcodeIv = (ImageView) convertView.findViewById(R.id.item_ticket_detail_gallery_qrcode_iv);
			hodler.statusIv = (ImageView) convertView.findViewById(R.id.item_my_ticket_package_history_status_iv);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// Reads the bean straight from the backing list, so position must be within 0 to size - 1
		// or the list's get throws.
		final MyTicketsBean.MyTicketBean ticketBean = getList().get(position);
		hodler.showTitleTv.setText(ticketBean.getTitle());
		// The string resource is a format with two arguments: the ticket city first, then the
		// venue name.
		hodler.stadiumTv.setText(String.format(context.getString(R.string.info_item_ticket_detail_city_and_stadium), ticketBean.getTicket_city(), ticketBean.getName()));
		hodler.nameTv.setText(ticketBean.getRealname());
		// The ID number goes through CCTools.hidePartLongIdNo before it is shown, rather than
		// being displayed as stored.
		hodler.idcardTv.setText(CCTools.hidePartLongIdNo(ticketBean.getIdcard()));
		hodler.showTimeTv.setText(ticketBean.getShow_round());

		// An empty or null seat falls back to a resource text, so a recycled row never keeps the
		// previous ticket's seat.
		if (TextUtils.isEmpty(ticketBean.getSeat())) {
			hodler.seatTv.setText(context.getString(R.string.info_item_ticket_detail_seat_null));
		} else {
			hodler.seatTv.setText(ticketBean.getSeat());
		}
		hodler.ticketNoTv.setText(ticketBean.getTicket_no());
		hodler.orderNoTv.setText(ticketBean.getOrderNo());
		// Joins the price tier name and the amount with a fullwidth currency sign, e.g. "VIP" and
		// "380" give "VIP ￥380".
		hodler.priceNameTv.setText(ticketBean.getShow_price_name() + " \uffe5" + ticketBean.getAmount());
		if (TextUtils.isEmpty(ticketBean.getTicket_entrance())) {
			hodler.entryTv.setText(context.getString(R.string.info_item_ticket_detail_entry_null));
		} else {
			hodler.entryTv.setText(ticketBean.getTicket_entrance());
		}
		/**
		 *  票据状态<br>
		 *  0、1 不显示状态图标<br>
		 *  2已使用<br>
		 *  3逾期
		 */
		int status = Integer.parseInt(ticketBean.getTicket_status());
		// The status comes from Integer.parseInt, which throws NumberFormatException on a null or
		// non-numeric value. Cases 0 and 1 set GONE explicitly because a recycled row may still be
		// showing a used or expired icon.
		switch (status) {
		case 0:
			hodler.statusIv.setVisibility(View.GONE);
			break;
		
		case 1:
			hodler.statusIv.setVisibility(View.GONE);
			break;
			
		case 2:
			hodler.statusIv.setVisibility(View.VISIBLE);
			hodler.statusIv.setImageResource(R.drawable.item_my_ticket_package_history_used);
			break;
			
		case 3:
			hodler.statusIv.setVisibility(View.VISIBLE);
			hodler.statusIv.setImageResource(R.drawable.item_my_ticket_package_history_expired);
			break;

		default:
			break;
		}
		// 生成二维码. The tag lets a late task see that its row now shows another ticket.
		hodler.qrcodeIv.setTag(ticketBean);
		// A new task starts on every bind, including binds of recycled rows, and its only input is
		// the ticket number.
		new AsyncTask<String, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... qrcodes) {
				Bitmap qrcodeBitmap = null;
				try {
					// Renders a square bitmap whose side is 300dp converted to pixels for this
					// screen; if encoding fails, the result is null and nothing is drawn.
					qrcodeBitmap = QRCodeUtils.Create2DCode(qrcodes[0], CCTools.dip2px(context, 300.0f), CCTools.dip2px(context, 300.0f));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				return qrcodeBitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

				// Compares by reference: the tag only matches if this row is still bound to the
				// same bean object the task was started for.
				if (result != null && hodler.qrcodeIv.getTag() == ticketBean) {
					hodler.qrcodeIv.setImageBitmap(result);
				}
			}
		}.execute(ticketBean.getTicket_no());

		return convertView;
	}

}
