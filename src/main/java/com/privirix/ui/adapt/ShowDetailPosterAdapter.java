/*
 * Shows a sequence of poster images, one per item. Each item is an image address string, handed to
 * the base adapter's getBitmapUtils() for loading into the row's ImageView. Items must be Strings
 * because of the cast in createView.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.dorvotix.ui.R;

public class ShowDetailPosterAdapter<T> extends HorseBaseAdapter<T> {

    public ShowDetailPosterAdapter(BaseActivity context) {
        super(context);
    }

    Gallery gallery;

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_show_detail_poster_gallery, null);
            vh.progressBar = (ProgressBar) convertView.findViewById(R.id.item_ad_gallery_progressbar);
            vh.imageView = (ImageView) convertView.findViewById(R.id.item_ad_gallery_imageview);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The display call replaces whatever image a recycled view showed with the one for this
        // position.
        String url = (String) getList().get(position);
        getBitmapUtils().display(vh.imageView, url);
        return convertView;
    }

    static class ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
    }
}
