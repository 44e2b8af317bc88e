/*
 * Shows the seats picked so far, grouped by area, each with an area name and colour marker, a seat
 * name, a price and a delete button. A row draws a heading only when its area differs from the row
 * above. Seats of the same area must therefore sit next to each other to get one heading per area.
 * Tapping a heading hides the activity's listView, and tapping delete sends a DELETE_SEAT message
 * holding the row position to the activity's myHandler.
 */
package com.privirix.ui.adapt;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privirix.app.StaticDataUtil;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.ShowRoundSeatBean;
import com.privirix.ui.SelectSeatActivity;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;

public class SelectSeatPriceAdapter<T> extends HorseBaseAdapter<T> {

    @SuppressLint("DefaultLocale")
    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_popwin_select_seat_price, null);
            vh.areaNameTV = (TextView) convertView.findViewById(R.id.item_popwin_select_seat_price_title_tv);
            vh.itemAreaNameTV = (TextView) convertView.findViewById(R.id.item_popwin_select_seat_price_area_name_tv);
            vh.nameTV = (TextView) convertView.findViewById(R.id.item_popwin_select_seat_price_name_tv);
            vh.priceTV = (TextView) convertView.findViewById(R.id.item_popwin_select_seat_price_tv);
            vh.deleteTV = (TextView) convertView.findViewById(R.id.item_popwin_select_seat_price_delete_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ShowRoundSeatBean.SeatBean tBean = (ShowRoundSeatBean.SeatBean) getList().get(position);

        // With areas A, A, B, row 0 shows heading A with the down arrow, row 1 hides its heading,
        // and row 2 shows heading B with no drawable.
        if (position == 0) {
            vh.areaNameTV.setCompoundDrawables(null, null, priceDown, null);
            vh.areaNameTV.setText(tBean.getAreaName());
            vh.areaNameTV.setVisibility(View.VISIBLE);
        } else {
            ShowRoundSeatBean.SeatBean lastBean = (ShowRoundSeatBean.SeatBean) getList().get(position - 1);
            // Each branch sets the heading's visibility, and the visible ones reset its text and
            // drawable, because the row may be a recycled one.
            if (tBean.getAreaName().equals(lastBean.getAreaName())) {
                vh.areaNameTV.setVisibility(View.GONE);
            } else {
                vh.areaNameTV.setText(tBean.getAreaName());
                vh.areaNameTV.setCompoundDrawables(null, null, null, null);
                vh.areaNameTV.setVisibility(View.VISIBLE);
            }
        }
        vh.itemAreaNameTV.setText(tBean.getAreaName());
        vh.nameTV.setText(tBean.getSeatName());
        vh.priceTV.setText(tBean.getPrice() + context.getString(R.string.yuan));

        // The colour string loses its hash and is lower-cased, so #AB12CD becomes ab12cd, and that
        // key looks up the left drawable for the area.
        vh.itemAreaNameTV.setCompoundDrawables(StaticDataUtil.getSeatDrawableMap(context).get(tBean.getColor().replace("#", "").toLowerCase()), null, null, null);
        // Acts on the listView field of the activity, not on this adapter's own listView field.
        vh.areaNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seatActivity.listView.setVisibility(View.GONE);
            }
        });
        vh.deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is sent as a boxed Integer in msg.obj.
                Message msg = new Message();
                msg.what = SelectSeatActivity.DELETE_SEAT;
                msg.obj = position;
                seatActivity.myHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public TextView areaNameTV;
        public TextView itemAreaNameTV;
        public TextView nameTV;
        public TextView priceTV;
        public TextView deleteTV;
    }

    String oldAreaName;
    SelectSeatActivity seatActivity;
    Drawable priceDown;
    ListView listView;

    public SelectSeatPriceAdapter(SelectSeatActivity context, ListView listView) {
        super(context);
        this.seatActivity = context;
        this.listView = listView;
        // setCompoundDrawables draws a drawable with the bounds it already has, so the bounds are
        // set here once. The arrow's size is CCTools.dip2px for 12 by CCTools.dip2px for 6.
        priceDown = context.getResources().getDrawable(R.drawable.select_seat_price_down);
        priceDown.setBounds(0, 0, CCTools.dip2px(context, 12), CCTools.dip2px(context, 6)); // 设置边界
    }

}
