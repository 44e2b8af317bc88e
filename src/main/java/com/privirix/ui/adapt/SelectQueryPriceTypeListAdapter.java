/*
 * Lists the chosen ticket count for each price type. When the seat is a package and enough tickets
 * are chosen for at least one set, the count is shown as sets plus tickets.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.PriceTypeBean;
import com.dorvotix.ui.R;

public class SelectQueryPriceTypeListAdapter extends HorseBaseAdapter<PriceTypeBean> {
    public SelectQueryPriceTypeListAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_select_query_price_type_list, null);
            vh.ticketNumTv = (TextView) convertView.findViewById(R.id.item_select_query_ticket_num_tv);
            vh.priceTypeNameTv = (TextView) convertView.findViewById(R.id.item_select_query_price_type_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        PriceTypeBean priceTypeBean = getList().get(position);
        // Sets are counted only once num reaches packageNum. Below that, only the plain ticket
        // count is shown.
        if (priceTypeBean.getSeatBean().getIsPackage().equals("1") && priceTypeBean.getNum() >= priceTypeBean.getSeatBean().getPackageNum()) {
            // Integer division drops the remainder. For example, num 5 with packageNum 2 gives tao
            // 2, and the text reads 2, R.string.tao, 5, R.string.zhang.
            int tao = priceTypeBean.getNum() / priceTypeBean.getSeatBean().getPackageNum();
            vh.ticketNumTv.setText(tao + context.getString(R.string.tao) + priceTypeBean.getNum() + context.getString(R.string.zhang));
        } else {
            vh.ticketNumTv.setText(priceTypeBean.getNum() + context.getString(R.string.zhang));
        }
        vh.priceTypeNameTv.setText(priceTypeBean.getPriceName());
        return convertView;
    }

    private class ViewHolder {
        private TextView ticketNumTv;
        private TextView priceTypeNameTv;
    }

}
