/*
 * Fills each row of a ticket list from a MyTicketsBean.MyTicketsItemBean: the show title, a
 * formatted city-and-venue line, the show round, the ticket count, a status stamp and a
 * ticket-type label. Row views are looked up once when a row layout is inflated and are cached in
 * a ViewHolder stored as the view's tag. A recycled row then skips the findViewById lookups and
 * only has its data rebound.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.MyTicketsBean;
import com.dorvotix.ui.R;

public class MyTicketPackageNoUseAdapter extends HorseBaseAdapter<MyTicketsBean.MyTicketsItemBean> {

    public MyTicketPackageNoUseAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are looked up. Otherwise the holder kept in the tag is taken back.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_my_ticket_package_nouse, null);
            vh.titleTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_nouse_show_title_tv);
            vh.stadiumTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_nouse_show_stadium_tv);
            vh.showTimeTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_nouse_show_time_tv);
            vh.countTv = (TextView) convertView.findViewById(R.id.item_my_ticket_package_nouse_ticket_count_tv);
            vh.seeQrCodeBtn = (TextView) convertView.findViewById(R.id.item_my_ticket_package_nouse_see_qrcode_btn);
            vh.statusIv = (ImageView) convertView.findViewById(R.id.item_my_ticket_package_nouse_status_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MyTicketsBean.MyTicketsItemBean itemBean = getList().get(position);
        vh.titleTv.setText(itemBean.getTitle());
        // The format string from R.string.info_item_ticket_detail_city_and_stadium takes the city
        // as its first argument and the name as its second.
        vh.stadiumTv.setText(String.format(context.getString(R.string.info_item_ticket_detail_city_and_stadium), itemBean.getCity(), itemBean.getName()));

        vh.showTimeTv.setText(itemBean.getShow_round());
        // The total is followed by a space and then the R.string.zhang text.
        vh.countTv.setText(itemBean.getTotal() + " " + context.getString(R.string.zhang));
        // The order status arrives as a string and must parse to an integer, or Integer.parseInt
        // throws NumberFormatException. Status 1 hides the stamp, and statuses 2 and 3 show the
        // used or expired drawable.
        switch (Integer.parseInt(itemBean.getOrder_status())) {
            case 1:
                vh.statusIv.setVisibility(View.GONE);
                break;
            case 2:
                vh.statusIv.setVisibility(View.VISIBLE);
                vh.statusIv.setImageResource(R.drawable.item_my_ticket_package_history_used);
                break;
            case 3:
                vh.statusIv.setVisibility(View.VISIBLE);
                vh.statusIv.setImageResource(R.drawable.item_my_ticket_package_history_expired);
                break;
        }
        // 1二维码电子票 2纸质票
        switch (Integer.parseInt(itemBean.getTicketType())) {
            // Both the text colour and the label are set for each type, so a recycled row that
            // showed the other type is fully overwritten.
            case 1:
                vh.seeQrCodeBtn.setTextColor(context.getResources().getColor(R.color.item_my_ticket_package_title));
                vh.seeQrCodeBtn.setText(context.getString(R.string.info_item_my_ticket_package_nouse_see_qrcode));
                break;
            case 2:
                vh.seeQrCodeBtn.setTextColor(context.getResources().getColor(R.color.item_my_ticket_package_paper_ticket));
                vh.seeQrCodeBtn.setText(context.getString(R.string.info_item_my_ticket_package_paper_ticket));
                break;
        }
        return convertView;
    }

    /**
     * Holds the six child views of one row so that each bind reaches them without searching the
     * view tree.
     */
    private class ViewHolder {
        TextView titleTv;
        TextView stadiumTv;
        TextView showTimeTv;
        TextView countTv;
        TextView seeQrCodeBtn;
        ImageView statusIv;
    }
}
