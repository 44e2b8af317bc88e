/*
 * Shows search-history strings in rows that each have a delete icon, and reuses recycled row views
 * through a ViewHolder kept in the view's tag. Deletion is handed to the activity: the icon
 * carries the row position as its tag, and the activity is its click listener.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.dorvotix.ui.R;

/**
 * 搜索历史表适配器
 */
public class HistorySearchListAdapter extends HorseBaseAdapter<String> {

    public HistorySearchListAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView=getInflater().inflate(R.layout.item_search_history_list, null);
            viewHolder.searchTextTv = (TextView) convertView.findViewById(R.id.item_search_history_text_tv);
            viewHolder.deleteIv = (ImageView) convertView.findViewById(R.id.item_search_history_delete_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        String value = getList().get(position);
        viewHolder.searchTextTv.setText(value);
        // This is set on every bind because a recycled view still holds the position of the row it
        // last showed.
        viewHolder.deleteIv.setTag(position);
        // The activity receives the click and reads the Integer tag to tell which entry was
        // tapped.
        viewHolder.deleteIv.setOnClickListener(context);
        return convertView;
    }


    private class ViewHolder {
        private TextView searchTextTv;
        private ImageView deleteIv;
    }
}
