/*
 * Fills a GridView with TypeBean categories, attaching itself to the grid as its adapter, and
 * marks one category as selected. Positions 0 and 1 use built-in drawables, while later positions
 * load their background and icon from the bean's sources through xUtils BitmapUtils, cached under
 * AppConstants.IMAGE_DIR. The selected position ends with the selection background, and
 * setSelectIndex changes the selection and redraws the grid.
 */
package com.privirix.ui.adapt;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.TypeBean;
import com.dorvotix.ui.R;
import com.lidroid.xutils.BitmapUtils;

/**
 * 首页下拉菜单适配器
 */
public class HomeDownMenuAdapter extends HorseBaseAdapter<TypeBean> {

    private GridView gridView;
    private BitmapUtils bitmapUtils;
    /**
     * Starts at 0, so the first category is selected until setSelectIndex is called.
     */
    private int selectIndex = 0;

    public HomeDownMenuAdapter(BaseActivity context, GridView gridView) {
        super(context);
        this.gridView = gridView;
        gridView.setAdapter(this);
        // The default banner image serves as both the loading and the failed placeholder. RGB_565
        // stores two bytes per pixel with no alpha, instead of four for ARGB_8888.
        bitmapUtils = new BitmapUtils(context, AppConstants.IMAGE_DIR);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_img_banner);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img_banner);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // Redraws the visible cells so the old selection loses its highlight and the new one gets
        // it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_home_down_menu, null);
            viewHolder.bgIv = (ImageView) convertView.findViewById(R.id.item_home_down_menu_bg_iv);
            viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.item_home_down_menu_icon_iv);
            viewHolder.typeTv = (TextView) convertView.findViewById(R.id.item_home_down_menu_type_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TypeBean typeBean = getList().get(position);
        viewHolder.typeTv.setText(typeBean.getName());
        // Only positions from 2 up are loaded by BitmapUtils, because the first two are fixed
        // categories.
        if (position > 1) {
            // The selected cell skips its own background load, since that load could replace the
            // selection background set below when it finishes.
            if (position != selectIndex){
                bitmapUtils.display(viewHolder.bgIv, typeBean.getBgSrc());
            }
            bitmapUtils.display(viewHolder.iconIv, typeBean.getImageSrc());
        } else {
            if (position == 0) {
                viewHolder.bgIv.setImageResource(R.drawable.classes_type1_hot_recommended_bg);
                viewHolder.iconIv.setImageResource(R.drawable.classes_type1_hot_recommended);
            } else if (position == 1) {
                viewHolder.bgIv.setImageResource(R.drawable.classes_type2_all_show_bg);
                viewHolder.iconIv.setImageResource(R.drawable.classes_type2_all_show);
            }
        }
        // This runs after both branches, so it also overrides the fixed backgrounds. With
        // selectIndex 1, position 1 first gets classes_type2_all_show_bg and then
        // classes_type_select_bg.
        if (position == selectIndex) {
            viewHolder.bgIv.setImageResource(R.drawable.classes_type_select_bg);
        }
        return convertView;
    }

    /**
     * 显示所有控件
     */
    private void showAll(ViewHolder viewHolder) {
        viewHolder.bgIv.setVisibility(View.VISIBLE);
        viewHolder.iconIv.setVisibility(View.VISIBLE);
        viewHolder.typeTv.setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏所有控件
     */
    private void hideAll(ViewHolder viewHolder) {
        viewHolder.bgIv.setVisibility(View.INVISIBLE);
        viewHolder.iconIv.setVisibility(View.INVISIBLE);
        viewHolder.typeTv.setVisibility(View.INVISIBLE);
    }


    private class ViewHolder {
        private ImageView bgIv;
        private ImageView iconIv;
        private TextView typeTv;
    }

}
