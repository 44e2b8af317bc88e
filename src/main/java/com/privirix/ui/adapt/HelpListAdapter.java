/*
 * Turns a list of HelpListBean entries into rows of two kinds, picked by each bean's own type.
 * Type 0 becomes a title row that PinnedSectionListView keeps pinned as a section header, and any
 * other type becomes a question-and-answer row. Tapping a question row serializes its bean to JSON
 * with Gson and opens HelpWebActivity with it under the "helpBeanJson" extra.
 */
package com.privirix.ui.adapt;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.HelpListBean;
import com.privirix.ui.HelpWebActivity;
import com.privirix.ui.view.PinnedSectionListView;
import com.dorvotix.ui.R;

/**
 * 系统帮助列表适配器
 */
public class HelpListAdapter extends HorseBaseAdapter<HelpListBean> implements PinnedSectionListView.PinnedSectionListAdapter {

    public HelpListAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        View view;
        // Every call inflates a fresh layout and ignores convertView, so the type alone decides
        // which layout gets built.
        int type = getItemViewType(position);
        if (type == 0) {
            view = getInflater().inflate(R.layout.item_help_list, null);
            TextView titleTv = (TextView) view.findViewById(R.id.item_help_list_title);
            titleTv.setText(getList().get(position).getTitle());
        } else {
            view = getInflater().inflate(R.layout.item_help_ask_list, null);
            TextView askTv = (TextView) view.findViewById(R.id.item_ask_list_ask);
            TextView answerTv = (TextView) view.findViewById(R.id.item_ask_list_answer);
            askTv.setText(getList().get(position).getAsk());
            answerTv.setText(getList().get(position).getAnswer());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HelpWebActivity.class);
                    // The bean is looked up by position when the click happens, not when the row
                    // is bound.
                    intent.putExtra("helpBeanJson", new Gson().toJson(getList().get(position)));
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Android requires view types from 0 to getViewTypeCount() - 1, so each bean's type must
        // be 0 or 1.
        return getItem(position).getType();
    }
}
