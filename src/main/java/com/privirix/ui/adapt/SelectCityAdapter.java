/*
 * Builds the city picker list from three kinds of City entries, told apart by id: -1 is a group
 * heading, -2 is the current-location row, and any other id is a selectable city. createView
 * ignores convertView and inflates a new row on each call. When the location row is built, its
 * text view, refresh icon and progress bar are kept in public fields. setLocationText,
 * progressBarShow and progressBarDismiss then act on those fields, and clicks on the refresh icon
 * go to the hosting activity.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.CityListBean;
import com.privirix.ui.SelectCityActivity;
import com.dorvotix.ui.R;

import java.util.List;

public class SelectCityAdapter extends HorseBaseAdapter<CityListBean.City> {

    /**
     * Null until the location row has been inflated. Each new inflation of that row replaces these
     * references with its newest views.
     */
    public TextView locationTv;
    public ProgressBar progressBar;
    public ImageView refreshIv;

    public SelectCityAdapter(BaseActivity context) {
        super(context);
    }

    /**
     * Appends each group's show list, in order, to the adapter's single flat list and then
     * refreshes the views.
     */
    public void addCityList(List<CityListBean.CityGroup> cityGroupList) {
        for (CityListBean.CityGroup cityGroup : cityGroupList) {
            getList().addAll(cityGroup.getShowCityList());
        }
        notifyDataSetChanged();
    }

    /**
     * When the location row exists, the text is shown and the item at index 1 is renamed to that
     * text, or to "Auto" on failure, so a rebuilt row shows the same name. When the row does not
     * exist, the static SelectCityActivity.isFirstInitLocation flag is set instead.
     */
    public void setLocationText(String text, boolean isSuccess) {
        if (locationTv != null) {
            locationTv.setText(text);
            if (isSuccess) {
                getItem(1).setName(text);
            } else {
                getItem(1).setName("Auto");
            }
        } else {
            SelectCityActivity.isFirstInitLocation = true;
        }
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view = null;
        CityListBean.City cityBean = getItem(position);
        TextView textView = null;
        if (cityBean.getId() == -1) {
            view = getInflater().inflate(R.layout.item_select_city_group, null);
            textView = (TextView) view.findViewById(R.id.item_select_city_name_tv);
        } else if (cityBean.getId() == -2) {
            view = getInflater().inflate(R.layout.item_select_city_item_location, null);
            locationTv = (TextView) view.findViewById(R.id.item_select_city_location_tv);
            refreshIv = (ImageView) view.findViewById(R.id.item_select_city_refresh_iv);
            progressBar = (ProgressBar) view.findViewById(R.id.item_select_city_refresh_progressBar);
            refreshIv.setOnClickListener(context);
        } else {
            view = getInflater().inflate(R.layout.item_select_city_item, null);
            textView = (TextView) view.findViewById(R.id.item_select_city_name_tv);
        }
        if (textView != null) {
            textView.setText(cityBean.getName());
        }
        return view;
    }

    /**
     * Swaps the refresh icon for the spinner, and progressBarDismiss does the reverse. Both do
     * nothing before the location row exists.
     */
    public void progressBarShow() {
        if (refreshIv != null && progressBar != null) {
            refreshIv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void progressBarDismiss() {
        if (refreshIv != null && progressBar != null) {
            refreshIv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

}
