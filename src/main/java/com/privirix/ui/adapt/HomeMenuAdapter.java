/*
 * Binds the rows of the left-hand home menu from the list kept by HorseBaseAdapter: the row at
 * selectedItem gets the selected colour, icon and marker, and row 0 can carry a count badge.
 * setSelectedItem and resetUnusedNum store their value and redraw every row.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.HomeMenuItemBean;
import com.dorvotix.ui.R;

/**
 * 主界面 左侧菜单 Adapter
 *
 */
public class HomeMenuAdapter extends HorseBaseAdapter<HomeMenuItemBean> {

    /**
     * Index of the highlighted row; it starts at 0, the first row.
     */
    private int selectedItem = 0;
    /**
     * Count shown in the badge on row 0; zero or a negative value hides the badge.
     */
    private int unusedNum = 0;

    public HomeMenuAdapter(BaseActivity context) {
        super(context);
    }

    /**
     * Rows are recycled through the tag. Colour, icon and marker are set in both branches so that
     * a reused view never keeps the previous row's highlight.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_menu_home, null);
            viewHolder.select = convertView.findViewById(R.id.item_menu_select);
            viewHolder.iconIV = (ImageView)convertView.findViewById(R.id.item_menu_icon);
            viewHolder.nameTv = (TextView)convertView.findViewById(R.id.item_menu_name);
            viewHolder.unusedTv = (TextView)convertView.findViewById(R.id.item_menu_unused_count_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        HomeMenuItemBean itemBean = getList().get(position);
        viewHolder.nameTv.setText(itemBean.getName());
        if(position == selectedItem){
            viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.home_menu_select));
            viewHolder.iconIV.setImageResource(itemBean.getIconSelectDrawableId());
            viewHolder.select.setVisibility(View.VISIBLE);
        }else {
            viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.home_menu_normal));
            viewHolder.iconIV.setImageResource(itemBean.getDrawableId());
            viewHolder.select.setVisibility(View.INVISIBLE);
        }
        if(position == 0 && unusedNum > 0){
            // 未使用的票显示个数
            if(unusedNum > 99){
                // The badge is capped at three characters: 42 shows "42", and 150 shows "99+".
                viewHolder.unusedTv.setText("99+");
            }else {
                viewHolder.unusedTv.setText(unusedNum + "");
            }
            viewHolder.unusedTv.setVisibility(View.VISIBLE);
        }else{
            viewHolder.unusedTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the four views of a row so that rebinding skips findViewById.
     */
    static class ViewHolder {
        public View select;
        public ImageView iconIV;
        public TextView nameTv;
        public TextView unusedTv;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * The index is not checked against the list size, so a value outside the rows highlights
     * nothing.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    public void resetUnusedNum(int unusedNum) {
        this.unusedNum = unusedNum;
        notifyDataSetChanged();
    }

}
