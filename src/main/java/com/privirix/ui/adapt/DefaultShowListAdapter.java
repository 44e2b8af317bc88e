/*
 * Binds show records to list rows: each row's child views are looked up once into a holder kept in
 * the view's tag, the thumbnail is loaded asynchronously through the shared image loader, and load
 * callbacks swap a placeholder view in and out. Title, location, time, price, status label, icons
 * and a notice line are then set from the record's string fields. Two constructor flags decide
 * whether the distance line and the city prefix appear. Although the class is generic, every item
 * is cast to ShowBean when its row is drawn.
 */
package com.privirix.ui.adapt;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.ShowBean;
import com.privirix.ui.view.RoundedImageView;
import com.dorvotix.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 列表的相关适配器
 *
 * @param <T>
 */
public class DefaultShowListAdapter<T> extends HorseBaseAdapter<T> {

    /**
     * When true, each row shows the distance line, parsed from the bean's distance string.
     */
    private boolean isShowDistance = false;

    /**
     * When true, the location line is prefixed with the city.
     */
    private boolean isShowCity = false;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    /**
     * 构建的若干参数
     *
     * @param context
     */
    public DefaultShowListAdapter(BaseActivity context) {
        super(context);
        init();
    }

    public DefaultShowListAdapter(BaseActivity context, ListView mListView) {
        super(context);
        init();
    }

    public DefaultShowListAdapter(BaseActivity context, boolean isShowDistance) {
        super(context);
        this.isShowDistance = isShowDistance;
        init();
    }

    public DefaultShowListAdapter(BaseActivity context, boolean isShowDistance, boolean isShowCity) {
        super(context);
        this.isShowDistance = isShowDistance;
        this.isShowCity = isShowCity;
        init();
    }

    /**
     * 初始化。拿图片
     */
    private void init() {
        imageLoader = ImageLoader.getInstance();
        // Every construction configures the shared loader singleton with defaults built from this
        // adapter's context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // The same list placeholder is used while loading, for an empty URI and on failure; images
        // are cached in memory and on disk and drawn with rounded corners of radius 24.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_img_list).showImageForEmptyUri(R.drawable.default_img_list)
                .showImageOnFail(R.drawable.default_img_list).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(24)).build();
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A new row gets a holder with every child view looked up once and kept in its tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_show_list_homeview, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_show_list_img);
            holder.failImage = (RoundedImageView) convertView.findViewById(R.id.item_show_list_fail_img);
            holder.title_tv = (TextView) convertView.findViewById(R.id.item_show_list_title);//标题
            holder.location_tv = (TextView) convertView.findViewById(R.id.item_show_list_stadium);//地址
            holder.time_tv = (TextView) convertView.findViewById(R.id.item_show_list_time);//开始时间
            holder.price_tv = (TextView) convertView.findViewById(R.id.item_show_list_price);//价格
            holder.status_tv = (TextView) convertView.findViewById(R.id.item_show_list_status);//状态
            holder.distance_tv = (TextView) convertView.findViewById(R.id.item_show_list_nearby_or_distance);//距离
            holder.img_seat_iv = (ImageView) convertView.findViewById(R.id.item_show_list_seat);//座位
            holder.img_student_iv = (ImageView) convertView.findViewById(R.id.item_show_list_student);//学生票
            holder.notice_ll = (LinearLayout) convertView.findViewById(R.id.item_show_list_notice_ll);//提示布局
            holder.notice_tv = (TextView) convertView.findViewById(R.id.item_show_list_notice_tv);//提示文字

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every item is cast to ShowBean, so an adapter filled with another type throws
        // ClassCastException here.
        ShowBean tBean = (ShowBean) (getList().get(position));
        // The placeholder view stays visible while loading and on failure. The real image is shown
        // only after a successful load; a cancelled load leaves the views to the row's newer image.
        holder.imageView.setTag(tBean.getNewThumb());
        imageLoader.displayImage(tBean.getNewThumb(), holder.imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                holder.imageView.setVisibility(View.GONE);
                holder.failImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                holder.failImage.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                holder.imageView.setVisibility(View.GONE);
                holder.failImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                // Compared with the tag rather than a position because a recycled row may already
                // have been bound to another show's image.
                if (imageUri.equals(holder.imageView.getTag())) {
                    holder.imageView.setVisibility(View.GONE);
                    holder.failImage.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.title_tv.setText(tBean.getTitle());
        if (isShowCity) {
            // A null city is shown as the text null before the separator.
            holder.location_tv.setText(String.valueOf(tBean.getCity()) + " · " + tBean.getStadium());
        } else {
            holder.location_tv.setText(tBean.getStadium());
        }
        holder.time_tv.setText(tBean.getShowTime());
        holder.price_tv.setText(tBean.getLowestPrice());

        // The status string must parse as an integer or NumberFormatException is thrown; 0 to 3
        // pick the four status labels in order, e.g. "2" gives the third, and any other number
        // falls back to the first.
        switch (Integer.parseInt(tBean.getStatus())) {
            case 0:
                holder.status_tv.setText(context.getString(R.string.info_item_show_list_status1));
                break;
            case 1:
                holder.status_tv.setText(context.getString(R.string.info_item_show_list_status2));
                break;
            case 2:
                holder.status_tv.setText(context.getString(R.string.info_item_show_list_status3));
                break;
            case 3:
                holder.status_tv.setText(context.getString(R.string.info_item_show_list_status4));
                break;
            default:
                holder.status_tv.setText(context.getString(R.string.info_item_show_list_status1));
        }
        // The seat icon is hidden when the show is not open, offers no seat choice, or has status
        // 3.
        if ("0".equals(tBean.getIsOpen()) || "0".equals(tBean.getChooseSeat()) || tBean.getStatus().equals("3")) {
            holder.img_seat_iv.setVisibility(View.GONE);
        } else {
            holder.img_seat_iv.setVisibility(View.VISIBLE);
        }

        if ("3".equals(tBean.getStatus())) {
            // For status 3 the notice appears only for a rob-ticket show that has a description; a
            // null description hides the notice again right after showing it.
            if (tBean.getIsRobTicket() != null && tBean.getIsRobTicket().equals("1")) {
                holder.notice_ll.setVisibility(View.VISIBLE);
                if (tBean.getRobDesc() == null) {
                    holder.notice_ll.setVisibility(View.GONE);
                }
                holder.notice_tv.setText(tBean.getRobDesc());
            } else {
                holder.notice_ll.setVisibility(View.GONE);
            }
        } else {
            // Any other status overwrites the bean's rob-ticket flag with "0", so code reading the
            // same bean later sees it cleared.
            tBean.setIsRobTicket("0");
            holder.notice_ll.setVisibility(View.GONE);
        }

        if (isShowDistance) {
            // The distance string is parsed as a double and rounded up, so 2.3 is shown as 3
            // through the format string; a non-numeric value throws NumberFormatException.
            holder.distance_tv.setText(String.format(context.getString(R.string.info_nearby_item_dis), (int) Math.ceil(Double.parseDouble(tBean
                    .getDistance()))));
            holder.distance_tv.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden so a recycled row keeps no old distance.
            holder.distance_tv.setText("");
            holder.distance_tv.setVisibility(View.GONE);
        }

        // Only "1" shows the icon.
        if ("1".equals(tBean.getHasStudentTicket())) {
            holder.img_student_iv.setVisibility(View.VISIBLE);
        } else {
            holder.img_student_iv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * One per inflated row, stored in the row's tag so the lookups are done only once.
     */
    private class ViewHolder {
        ImageView imageView;
        RoundedImageView failImage;
        TextView title_tv;
        TextView location_tv;
        TextView time_tv;
        TextView price_tv;
        TextView status_tv;
        TextView distance_tv;
        ImageView img_student_iv;
        ImageView img_seat_iv;
        LinearLayout notice_ll;
        TextView notice_tv;
    }
}
