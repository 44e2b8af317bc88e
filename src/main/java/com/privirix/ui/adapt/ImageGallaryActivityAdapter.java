/*
 * Shows an array of image URLs as rows of a gallery-style list and can save any one of them to the
 * device. getView inflates or reuses a row and passes the URL for its position to the activity's
 * BitmapUtils for display. saveImage works apart from display: it fetches the drawable through its
 * own AsyncImageLoader, writes the bitmap to disk on a background AsyncTask, then reports the
 * outcome with a toast on the main thread. The BitmapUtils comes from the activity at construction
 * and can be replaced through the setter.
 */
package com.privirix.ui.adapt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privirix.app.LocalData;
import com.privirix.base.BaseActivity;
import com.privirix.net.AsyncImageLoader;
import com.privirix.util.CCTools;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;

public class ImageGallaryActivityAdapter extends BaseAdapter{

	private Context mContext;
	private BitmapUtils bitmapUtils;
	private String[] imagesUrl;
	AsyncImageLoader imageLoader;
	
	public ImageGallaryActivityAdapter(BaseActivity context,String[] imagesUrl){
		mContext = context;
		this.bitmapUtils = context.getBitmapUtils();
		this.imagesUrl = imagesUrl;
		imageLoader = new AsyncImageLoader();
	}
	
	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}
	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}
	public void setCancel() {

	}
	
    
	@Override
	public int getCount() {
		// A null array yields zero rows, so the adapter can be built before any URLs exist.
		return imagesUrl==null?0:imagesUrl.length;
	}
	@Override
	public String getItem(int position){
		// Expects a position below getCount(); unlike getCount, it does not handle a null array.
		return imagesUrl[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child views are cached in
		// the tag so later binds skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_poster_bigimg_gallery, null);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.item_poster_bigimg_gallery_progressbar);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_poster_bigimg_gallery_imageview);
		    convertView.setTag(holder);  
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Display is requested on every bind, so a recycled row is pointed at the URL for its new
		// position.
		this.getBitmapUtils().display(holder.imageView, getItem(position));
		
		return convertView;
	}
	
	public void saveImage(int position){
		String urlString = getItem(position);
		// The loader hands the URL back as imageUrl, and the file name is built from it.
		imageLoader.loadDrawable(urlString, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, final String imageUrl) {
				if(imageDrawable!=null){
					// The cast expects the loader to return a BitmapDrawable; a null drawable or
					// bitmap ends the save without any toast.
					Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
					if(bitmap != null){
						new AsyncTask<Bitmap,Void,String>(){

							@Override
							protected String doInBackground(Bitmap... params) {
								String savedPath = null;
								try {
									// The file name is "poster" plus the text after the last
									// slash, so ".../img/b.jpg" gives "posterb.jpg"; with no slash
									// lastIndexOf is -1 and the whole URL is used. An IOException
									// leaves savedPath null.
									savedPath = CCTools.saveBitmap(params[0], LocalData.DOWNLOADED_IMAGE, "poster"+imageUrl.substring(imageUrl.lastIndexOf("/")+1));
								} catch (IOException e) {
									e.printStackTrace();
								}
								return savedPath;
							}
							@Override
							protected void onPostExecute(String result) {
								// This runs on the main thread; a null or empty path shows the
								// error toast, otherwise CCTools.refreshImage is called with the
								// saved path before the success toast.
								if(TextUtils.isEmpty(result)){
									ViewUtil.toast(mContext, R.string.toast_save_image_error);
								}else{
									CCTools.refreshImage(mContext, result);
									UtilToast.showToast(mContext, R.string.toast_save_image_ok);
								}
							}
							
						}.execute(bitmap);
					}
				}
			}
		});
	}
	
	private class ViewHolder{
		public ProgressBar progressBar;
		public ImageView imageView;
	}
}
