/*
 * Supplies views for the home poster gallery and presents its list as an endless strip: every
 * position maps to list index position modulo the list size. Images load through xUtils
 * BitmapUtils, with AppConstants.IMAGE_DIR as its cache directory and the banner placeholder shown
 * while loading and on failure.
 */
package com.privirix.ui.adapt;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.PosterListBean;
import com.dorvotix.ui.R;
import com.lidroid.xutils.BitmapUtils;

public class HomePosterAdapter<T> extends HorseBaseAdapter<T> {
	
	/**
	 * Set up once in the constructor and shared by every row this adapter binds.
	 */
	private BitmapUtils bitmapUtils;
	static class ViewHolder{
		public ImageView imageView;
		public TextView textView;
	}
	
	public HomePosterAdapter(BaseActivity baseActivity){
		super(baseActivity);
		bitmapUtils = new BitmapUtils(baseActivity, AppConstants.IMAGE_DIR);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_img_banner);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img_banner);
		// RGB_565 stores 2 bytes per pixel with no alpha, against 4 bytes for ARGB_8888, which
		// halves bitmap memory.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// Reports an effectively endless item count so the gallery can be swiped in either
		// direction without reaching an end; with no posters there is nothing to repeat.
		return getList().isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_ad_gallery, null);
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.item_ad_gallery_imageview);
			viewHolder.textView = (TextView)convertView.findViewById(R.id.item_ad_gallery_title);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The modulo repeats the posters: with 3 of them, position 31 shows poster 1. The cast
		// needs T to be PosterBean, and any other element type throws ClassCastException.
		PosterListBean.PosterBean posterBean = (PosterListBean.PosterBean)getList().get(position % getList().size());
		bitmapUtils.display(viewHolder.imageView, posterBean.getPoster());
		viewHolder.textView.setText(posterBean.getTitle());
		return convertView;
	}

}
