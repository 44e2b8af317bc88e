/*
 * Lists selected seats with their area, seat name, price and assigned person, and lets the user
 * change the person for a seat. Items are cast to ShowRoundSeatBean.SeatBean, and the host context
 * must be a SelectQueryActivity. Tapping a row's person area stores that seat's id on the
 * activity. It then starts SelectContacterActivity for a result under
 * REQUEST_CODE_SELECT_CONTACTER.
 */
package com.privirix.ui.adapt;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.ShowRoundSeatBean;
import com.privirix.ui.SelectContacterActivity;
import com.privirix.ui.SelectQueryActivity;
import com.dorvotix.ui.R;

public class SelectQuerySelectContactListAdapter<T> extends HorseBaseAdapter<T> {

    public SelectQuerySelectContactListAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_select_query_contact_list, null);
            vh.areaNameTV = (TextView) convertView.findViewById(R.id.item_select_query_seat_area);
            vh.nameTV = (TextView) convertView.findViewById(R.id.item_select_query_seat_name);
            vh.priceTV = (TextView) convertView.findViewById(R.id.item_select_query_seat_price);
            vh.personTv = (TextView) convertView.findViewById(R.id.item_select_query_seat_person);
            vh.personLayout = (LinearLayout) convertView.findViewById(R.id.item_select_query_seat_person_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ShowRoundSeatBean.SeatBean tBean = (ShowRoundSeatBean.SeatBean) getList().get(position);

        vh.areaNameTV.setText(tBean.getAreaName());
        vh.nameTV.setText(tBean.getSeatName());
        vh.priceTV.setText(tBean.getPrice() + context.getString(R.string.yuan));
        vh.personTv.setText(tBean.getPersonName());
        // A new listener is set on every bind so that a recycled row acts for its current
        // position. The item is read again with getItem when the tap happens.
        vh.personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectContacterActivity.class);
                // The seat's current person id goes into the intent under the key personId.
                intent.putExtra("personId", ((ShowRoundSeatBean.SeatBean) getItem(position)).getPersonId());
                ((SelectQueryActivity) context).setSeatId(((ShowRoundSeatBean.SeatBean) getItem(position)).getSeatId());
                // setSeatId runs just before this call, so the seat id is already stored on the
                // activity when the result comes back.
                context.startActivityForResult(intent, BaseActivity.REQUEST_CODE_SELECT_CONTACTER);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public TextView areaNameTV;
        public TextView nameTV;
        public TextView priceTV;
        public TextView personTv;
        public LinearLayout personLayout;
    }

}
