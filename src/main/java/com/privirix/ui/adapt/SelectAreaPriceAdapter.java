/*
 * Shows each price level as a row with the price, an optional package breakdown and a colour
 * marker on the left. Items are held as T but cast to PriceBean on each bind, so the list must
 * hold PriceBean objects.
 */
package com.privirix.ui.adapt;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.PriceBean;
import com.dorvotix.ui.R;

public class SelectAreaPriceAdapter<T> extends HorseBaseAdapter<T> {
    GridView gridView;

    public SelectAreaPriceAdapter(BaseActivity context, GridView gridView) {
        super(context);
        this.gridView = gridView;
    }

    /**
     * DefaultLocale is suppressed because toLowerCase below runs without an explicit Locale.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public View createView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_select_area_price, null);
            vh.priceTV = (TextView) convertView.findViewById(R.id.item_select_area_price_tv);
            vh.packagePriceTV = (TextView) convertView.findViewById(R.id.item_select_area_package_price_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        PriceBean tBean = (PriceBean) getList().get(position);

        // For a package with price 180, package count 2 and package price 340, the first line
        // reads 340 followed by R.string.yuan, and the second reads (180×2).
        if (tBean.getIsPackage().equals("1")) {
            vh.priceTV.setText(tBean.getPackagePrice() + context.getString(R.string.yuan));
            vh.packagePriceTV.setText("(" + tBean.getPrice() + "×" + tBean.getPackageNum() + ")");
        } else {
            vh.priceTV.setText(tBean.getPrice() + context.getString(R.string.yuan));
            // Cleared so that a reused row does not keep an old package line.
            vh.packagePriceTV.setText("");
        }
        // The colour string is turned into a lower-case key without the hash, so #AB12CD becomes
        // ab12cd. The drawable stored under that key becomes the left drawable.
        vh.priceTV.setCompoundDrawables(StaticDataUtil.getSeatDrawableMap(context).get(tBean.getColor().replace("#", "").toLowerCase()), null, null, null);

        return convertView;
    }

    static class ViewHolder {
        public TextView priceTV;
        public TextView packagePriceTV;
    }

}
