/*
 * Binds payment options to rows, each showing an icon loaded from an image address, a name, a
 * remark and a radio mark. The adapter keeps one selected index, and createView compares each
 * position against it. The row at that index, if there is one, draws the selected radio image, and
 * every other row draws the normal one.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.PayWayBean;
import com.dorvotix.ui.R;
import com.lidroid.xutils.BitmapUtils;

public class PayWayListAdapter extends HorseBaseAdapter<PayWayBean> {
    private BitmapUtils bitmapUtils;
    /**
     * Index of the chosen row. It starts at 0, so the first option shows as selected until
     * setSelected is called.
     */
    private int selected = 0;

    public PayWayListAdapter(BaseActivity context) {
        super(context);
        // BitmapUtils loads and caches images and uses AppConstants.IMAGE_DIR as its disk cache
        // path. The same drawable serves as the placeholder while an image loads and after a load
        // fails.
        bitmapUtils = new BitmapUtils(context, AppConstants.IMAGE_DIR);
        bitmapUtils.configDefaultLoadingImage(R.drawable.order_query_pay_alipay);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.order_query_pay_alipay);
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Only stores the index. Rows show the new choice when they are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_pay_way_list, null);
            vh.iconIv = (ImageView) convertView.findViewById(R.id.item_pay_way_list_icon);
            vh.nameTv = (TextView) convertView.findViewById(R.id.item_pay_way_list_name);
            vh.remarkTv = (TextView) convertView.findViewById(R.id.item_pay_way_list_remark);
            vh.isSelectIv = (ImageView) convertView.findViewById(R.id.item_pay_way_list_is_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        PayWayBean payWayBean = getList().get(position);
        // Starts loading the image at payWayBean.getImages() into the icon view, and the
        // placeholder shows until it arrives.
        bitmapUtils.display(vh.iconIv, payWayBean.getImages());
        vh.nameTv.setText(payWayBean.getName());
        vh.remarkTv.setText(payWayBean.getRemark());
        // Both branches set the image, so a recycled row never keeps the mark from the row it
        // showed before.
        if (selected == position) {
            vh.isSelectIv.setImageResource(R.drawable.order_query_radio_btn_select);
        } else {
            vh.isSelectIv.setImageResource(R.drawable.order_query_radio_btn_normal);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView iconIv;
        private TextView nameTv;
        private TextView remarkTv;
        private ImageView isSelectIv;
    }

}
