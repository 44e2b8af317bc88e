/*
 * Feeds a ListView whose first two rows are fixed and whose remaining rows each show one ShowBean:
 * row 0 holds the city label and a rotating poster gallery, and row 1 holds three shortcut
 * buttons. Shows arrive through addListBottom, addListTop and clearList, and posters arrive
 * through showAdViews; each of these calls notifyDataSetChanged. Rebinding row 0 runs setIndex,
 * which refills the gallery's HomePosterAdapter, rebuilds the indicator dots and starts
 * changeAdThread. That thread sleeps, advances adIndex under the adapter's lock and sends a
 * message to MyHandler, whose showAd moves the gallery. Gallery selection writes adIndex back, so
 * rotation carries on from a swiped poster, and stopChangeAd ends the thread.
 */
package com.privirix.ui.adapt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.bean.CityListBean;
import com.privirix.bean.PosterListBean;
import com.privirix.bean.ShowBean;
import com.privirix.ui.ShowDetailActivity;
import com.privirix.ui.view.RoundedImageView;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns off the lint check for MyHandler, which is a non-static inner Handler subclass and so
 * holds a reference to this adapter.
 */
@SuppressLint("HandlerLeak") 
public class HomeListAdapter extends BaseAdapter {

	/**
	 * Also serves as the click listener for the city and shortcut buttons, and starts
	 * ShowDetailActivity from gallery clicks.
	 */
	private BaseActivity context;
	private LayoutInflater inflater;
	/**
	 * The library singleton is shared with the rest of the app; the constructor calls init on it
	 * every time an adapter is built.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MyHandler myHandler;
	/**
	 * Backs the row 0 gallery; setIndex clears it and refills it from posterBeans on every bind of
	 * that row.
	 */
	private HomePosterAdapter<PosterListBean.PosterBean> homeAdAdapter;
	private List<ShowBean> showList;
	private DisplayImageOptions options;
	
	/**
	 * Read by changeAdThread on every loop pass; while it is false the thread sleeps for no
	 * interval and sends no messages.
	 */
	private volatile boolean changeAdAuto = true;
	/**轮换自动停止*/
	private volatile boolean stopChangeAd = false;
	/**
	 * Sleep between rotation steps, in milliseconds: 6000 gives one poster change about every 6
	 * seconds.
	 */
	private int changeAdTime = 6000;
	/**广告总数*/
	private volatile int adCount = AppConstants.adCount;
	/**当前广告*/
	private volatile int adIndex = 0;
	/**熬换广告*/
	private final int CHANGE_AD = 1;
	/**
	 * The row 0 holder this adapter built most recently; setIndex and the handler callbacks work
	 * through it.
	 */
	private HolderFirst holderFirst;
	/**
	 * The adapter's own copy of the posters, written only by showAdViews and read by setIndex.
	 */
	private List<PosterListBean.PosterBean> posterBeans;
	
	/**
	 * The listView argument is not stored. MyHandler is created here, so it delivers on the Looper
	 * of the thread that builds the adapter, and showAd touches the gallery on that thread.
	 */
	public HomeListAdapter(BaseActivity context, ListView listView) {
		inflater = LayoutInflater.from(context);
		showList = new ArrayList<ShowBean>();
		posterBeans = new ArrayList<PosterListBean.PosterBean>();
		this.context = context;
		myHandler = new MyHandler();
		homeAdAdapter = new HomePosterAdapter<PosterListBean.PosterBean>(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Stub, empty-URI and failure images all use the same list placeholder; images are cached
		// in memory and on disc and drawn with a corner radius of 24.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_img_list)
		.showImageForEmptyUri(R.drawable.default_img_list)
		.showImageOnFail(R.drawable.default_img_list)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(24))
		.build();
	}
	
	/**
	 * Appends to the end, but a null or empty list clears every show instead: passing an empty
	 * page leaves only the two header rows.
	 */
	public void addListBottom(List<ShowBean> list){
		if(list != null && list.size() > 0){
			showList.addAll(list);
		}else{
			showList.clear();
		}
		notifyDataSetChanged();
	}
	
	public void clearList(){
		showList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Inserts ahead of the existing shows in their given order; unlike addListBottom it has no
	 * null check, so a null list throws.
	 */
	public void addListTop(List<ShowBean> list){
		showList.addAll(0, list);
		notifyDataSetChanged();
	}

	/**
	 * Two header rows plus one row per show: 3 shows give 5 rows, and an empty list still gives 2.
	 */
	@Override
	public int getCount() {
		if(showList == null){
			return 2;
		}
		return showList.size() + 2;
	}

	/**
	 * Show rows start at position 2, so position 2 reads showList index 0; positions 0 and 1 are
	 * header rows with no ShowBean.
	 */
	@Override
	public ShowBean getItem(int position) {
		return showList.get(position - 2);
	}

	/**
	 * Same offset as getItem: position 2 has id 0, and the header rows get -2 and -1.
	 */
	@Override
	public long getItemId(int position) {
		return position - 2;
	}

	/**
	 * The adapter declares only one view type, so ListView may hand back a recycled view built for
	 * a different row kind. Each branch below therefore checks the holder class and swaps in a
	 * matching holder when it does not fit.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			if(position == 0){
				// The holder constructors ignore the null view passed in and inflate their own
				// layouts.
				holder = new HolderFirst(convertView);
				holderFirst = (HolderFirst) holder;
			}else if(position == 1){
				holder = new HolderSencond(convertView);
			}else {
				holder = new HolderThreed(convertView);
			}
			convertView = holder.getConvertView();
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position == 0){
			if(holder instanceof HolderFirst){

			}else{
				// Row 0 reuses the header holder stored last instead of inflating a second
				// gallery, so setIndex and the handler keep working on the views that are on
				// screen.
				holder = holderFirst;
				convertView = holder.getConvertView();
			}
			// The stored city is JSON under key "xml_city"; when nothing was stored or parsing
			// yields null, the default_city string is shown instead.
			String json = UtilSharePreferences.getString(context, BaseActivity.SP_NAME, "xml_city", "");
			Gson gson = new Gson();
			CityListBean.City cityBean = gson.fromJson(json, CityListBean.City.class);
			if(cityBean != null) {
				((HolderFirst)holder).cityBtn.setText(cityBean.getName());
			} else {
				((HolderFirst)holder).cityBtn.setText(context.getString(R.string.default_city));
			}
			((HolderFirst)holder).cityBtn.setOnClickListener(context);
			((HolderFirst)holder).adGallery.setAdapter(homeAdAdapter);
			((HolderFirst)holder).adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Gallery positions run up to Integer.MAX_VALUE, so they are folded onto the
					// poster list: with 3 posters, position 31 opens poster 1.
					int index = position % (homeAdAdapter.getList().size());
					PosterListBean.PosterBean posterBean = homeAdAdapter.getItem(index);
					if(posterBean != null){
						//需要传入ID
						Intent intent = new Intent(context, ShowDetailActivity.class);
						intent.putExtra("key_show_id", posterBean.getId());
						context.startActivity(intent);
					}
				}
			});
			// 轮换广告
			setIndex();
		}else if(position == 1){
			// Same recycling check as row 0, except that a recycled view of the wrong kind gets a
			// newly inflated options holder.
			if(holder instanceof HolderSencond){

			}else{
				holder = new HolderSencond(convertView);
				convertView = holder.getConvertView();
			}
			((HolderSencond)holder).calendarBtn.setOnClickListener(context);
			((HolderSencond)holder).nearbyBtn.setOnClickListener(context);
			((HolderSencond)holder).collectionBtn.setOnClickListener(context);
		}else {
			// Show rows do the same check; a recycled header view is replaced by a newly inflated
			// show holder.
			if(holder instanceof HolderThreed){

			}else{
				holder = new HolderThreed(convertView);
				convertView = holder.getConvertView();
			}
			ShowBean show = showList.get(position - 2);
			final HolderThreed showHolder=(HolderThreed) holder;
			// Tags the image view with the URL it should now show, so a cancelled load for an
			// older URL can tell that it no longer owns the row.
			showHolder.imageView.setTag(show.getNewThumb());
			// The placeholder failImage stays up while loading and after a failure; only a
			// completed load hides it and shows the real image.
			imageLoader.displayImage(show.getNewThumb(), showHolder.imageView, options, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					showHolder.imageView.setVisibility(View.GONE);
					showHolder.failImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					showHolder.failImage.setVisibility(View.GONE);
					showHolder.imageView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					showHolder.imageView.setVisibility(View.GONE);
					showHolder.failImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// A row that has gone on to another image leaves the views to that image's load.
					super.onLoadingCancelled(imageUri, view);
					if (imageUri.equals(showHolder.imageView.getTag())) {
						showHolder.imageView.setVisibility(View.GONE);
						showHolder.failImage.setVisibility(View.VISIBLE);
					}
				}});
			showHolder.title_tv.setText(show.getTitle());
			showHolder.location_tv.setText(show.getStadium());
			showHolder.time_tv.setText(show.getShowTime());
			showHolder.price_tv.setText(show.getLowestPrice());
			// Status codes 0 to 3 pick one of four labels, and any other number falls back to the
			// first; a status that is not numeric makes parseInt throw NumberFormatException.
			switch (Integer.parseInt(show.getStatus())) {
			case 0:
				showHolder.status_tv.setText(context.getString(R.string.info_item_show_list_status1));
				break;
			case 1:
				showHolder.status_tv.setText(context.getString(R.string.info_item_show_list_status2));
				break;
			case 2:
				showHolder.status_tv.setText(context.getString(R.string.info_item_show_list_status3));
				break;
			case 3:
				showHolder.status_tv.setText(context.getString(R.string.info_item_show_list_status4));
				break;
			default:
				showHolder.status_tv.setText(context.getString(R.string.info_item_show_list_status1));
				break;
			}
			//选座字样
			if("0".equals(show.getIsOpen())||"0".equals(show.getChooseSeat())||show.getStatus().equals("3")){
				// The seat badge is hidden when isOpen or chooseSeat is "0", or when the status is
				// "3"; otherwise it is shown.
				showHolder.img_seat_iv.setVisibility(View.GONE);
			}else{
				showHolder.img_seat_iv.setVisibility(View.VISIBLE);
			}
			//抢票提示
			if("3".equals(show.getStatus())){
				// Only status "3" rows can show the notice: it needs isRobTicket "1" and a
				// non-null description, and a null description hides the notice again.
				if(show.getIsRobTicket()!=null && show.getIsRobTicket().equals("1")){
					showHolder.notice_ll.setVisibility(View.VISIBLE);
					if(show.getRobDesc()==null){
						showHolder.notice_ll.setVisibility(View.GONE);;
					}
					showHolder.notice_tv.setText(show.getRobDesc());
				}else{
					showHolder.notice_ll.setVisibility(View.GONE);
				}
			}else{
				// Writes "0" into the bean itself, so the ShowBean kept in showList is changed,
				// not only the view.
				show.setIsRobTicket("0");
				showHolder.notice_ll.setVisibility(View.GONE);
			}
			//附近字样
			
			if("1".equals(show.getIsNearby())){
				showHolder.nearby_tv.setText(context.getString(R.string.nearby));
				showHolder.nearby_tv.setVisibility(View.VISIBLE);
			}else{
				showHolder.nearby_tv.setText("");
				showHolder.nearby_tv.setVisibility(View.GONE);
			}
			
			//学生票
			if("1".equals(show.getHasStudentTicket())){
				showHolder.img_student_iv.setVisibility(View.VISIBLE);
			}else{
				showHolder.img_student_iv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Builds the header row: the gallery, its dot group, the image that stands in when there are
	 * no posters, and the city label.
	 */
	private class HolderFirst extends ViewHolder {
		TextView cityBtn;
		Gallery adGallery;
		RadioGroup adRadioGroup;
		ImageView adTopImageView;
		
		public HolderFirst(View convertView){
			super();
			View view = inflater.inflate(R.layout.item_home_list_first_ad, null);
			adGallery = (Gallery) view.findViewById(R.id.home_ad_gallery);
			adRadioGroup = (RadioGroup) view.findViewById(R.id.home_ad_points_radiogroup);
			adTopImageView = (ImageView) view.findViewById(R.id.home_ad_top_layer);
			cityBtn = (TextView) view.findViewById(R.id.home_city);
			setConvertView(view);
		}
	}
	
	/**
	 * Reuses its parameter as a local for the inflated options layout, so the caller's view is
	 * never read.
	 */
	private class HolderSencond extends ViewHolder {
		TextView calendarBtn;
		TextView nearbyBtn;
		TextView collectionBtn;
		
		public HolderSencond(View convertView){
			super();
			convertView = inflater.inflate(R.layout.item_home_list_second_options, null);
			calendarBtn = (TextView) convertView.findViewById(R.id.home_btn_calendar);
			nearbyBtn = (TextView) convertView.findViewById(R.id.home_btn_nearby);
			collectionBtn = (TextView) convertView.findViewById(R.id.home_btn_collection);
			setConvertView(convertView);		
		}
	}
	
	/**
	 * Inflates one show row and keeps each of its views to skip repeated findViewById calls during
	 * binding.
	 */
	private class HolderThreed extends ViewHolder {
		ImageView imageView;
		RoundedImageView failImage;
		TextView title_tv;
		TextView location_tv;
		TextView time_tv;
		TextView price_tv;
		TextView status_tv;
		TextView nearby_tv;
		ImageView img_seat_iv;
		ImageView img_student_iv;
		LinearLayout notice_ll;
		TextView notice_tv;
		public HolderThreed(View convertView){
			super();
			convertView = inflater.inflate(R.layout.item_home_list_show, null);
			imageView = (ImageView) convertView.findViewById(R.id.item_show_list_img);
			failImage = (RoundedImageView) convertView.findViewById(R.id.item_show_list_fail_img);
			title_tv = (TextView) convertView.findViewById(R.id.item_show_list_title);
			location_tv = (TextView) convertView.findViewById(R.id.item_show_list_stadium);
			time_tv = (TextView) convertView.findViewById(R.id.item_show_list_time);
			price_tv = (TextView) convertView.findViewById(R.id.item_show_list_price);
			status_tv = (TextView) convertView.findViewById(R.id.item_show_list_status);
			nearby_tv = (TextView) convertView.findViewById(R.id.item_show_list_nearby_or_distance);
			img_seat_iv=(ImageView) convertView.findViewById(R.id.item_show_list_seat);
			img_student_iv=(ImageView) convertView.findViewById(R.id.item_show_list_student);
			notice_ll = (LinearLayout) convertView.findViewById(R.id.item_show_list_notice_ll);
			notice_tv = (TextView) convertView.findViewById(R.id.item_show_list_notice_tv);
			setConvertView(convertView);
		}
	}
	
	/**
	 * Keeps the root view that each subclass inflates, so getView can return it and set the holder
	 * as its tag.
	 */
	private class ViewHolder {
		private View convertView;

		public View getConvertView() {
			return convertView;
		}

		public void setConvertView(View convertView) {
			this.convertView = convertView;
		}
	}

	/**
	 * 展示广告栏	
	 */
	public void showAdViews(List<PosterListBean.PosterBean> posterBeans){		
		// The posters are copied into this adapter's list and row 0 is bound again, because
		// setIndex is called from getView.
		this.posterBeans.clear();
		this.posterBeans.addAll(posterBeans);
		notifyDataSetChanged();

	}
	/**
	 * With no posters, the static top image replaces the gallery and dots. Otherwise it publishes
	 * the count, refills the gallery, jumps ten copies into the endless list, makes sure the
	 * thread is running, resumes rotation and rebuilds one dot per poster. All work goes through
	 * holderFirst, so row 0 must have been built first, which holds because only getView calls
	 * this.
	 */
	private void setIndex(){
		if(posterBeans==null||posterBeans.size()==0){
			holderFirst.adTopImageView.setVisibility(View.VISIBLE);
			holderFirst.adGallery.setVisibility(View.GONE);
			holderFirst.adRadioGroup.setVisibility(View.GONE);
			return;
		}
		// AppConstants.adCount is static and is what showAd reads, while adCount is what the
		// thread wraps against; both are set to the same size here.
		AppConstants.adCount=posterBeans.size();
		System.out.println("初始的所选为  "+ adIndex);
		adCount = posterBeans.size();
		holderFirst.adGallery.setVisibility(View.VISIBLE);
		holderFirst.adRadioGroup.setVisibility(View.VISIBLE);
		holderFirst.adTopImageView.setVisibility(View.GONE);
		homeAdAdapter.clearList();
		homeAdAdapter.addListBottom(posterBeans);
		// Starting at size × 10 leaves room to swipe backwards and still lands on poster 0: with 3
		// posters the selection is 30.
		holderFirst.adGallery.setSelection(homeAdAdapter.getList().size()* 10, true);
		// A Thread can be started only once, and this runs on every bind of row 0, so start is
		// skipped while the thread is alive.
		if(!changeAdThread.isAlive()){
			changeAdThread.start();
		}
		//如果广告栏大于0，也就是训令处于停止状体解释进行启动
		setChangeAdAuto(true);
		
		//设置底部的radioGroup
		holderFirst.adRadioGroup.removeAllViews();
		// The group still holds the id checked among the removed dots, and check ignores that id.
		holderFirst.adRadioGroup.clearCheck();
		int n = posterBeans.size();
		// All dots share one LayoutParams: 8 by 8 in the units CCTools.dip2px returns, with
		// margins of 5 on the left, right and bottom.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(CCTools.dip2px(context, 8), CCTools.dip2px(context, 8));
		int margin = CCTools.dip2px(context, 5);
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.bottomMargin = margin;
		for(int i=0; i<n; i++){
			
			RadioButton itemButton = (RadioButton) inflater.inflate(R.layout.view_rbtn_point, null);
			itemButton.setLayoutParams(params);
			// Dot ids are 100 plus the poster index, so poster i can be checked as id 100 + i
			// without looking up views.
			itemButton.setId(100 + i);
			holderFirst.adRadioGroup.addView(itemButton);
		}
		holderFirst.adRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int selectId = holderFirst.adGallery.getSelectedItemPosition();
				int selectIndex = selectId % homeAdAdapter.getList().size();
			}
		});
		holderFirst.adRadioGroup.check(100);
		// Keeps the dots and adIndex in step with the gallery, whether it moved by a swipe or by
		// showAd: with 3 posters, position 32 checks dot 102 and sets adIndex to 2.
		holderFirst.adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				int index = position % (homeAdAdapter.getList().size());
				holderFirst.adRadioGroup.check(index + 100);
				synchronized (HomeListAdapter.this) {
					adIndex = index;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	
		
	}
	/**
	 * Moves, with animation, to poster i inside the block of copies setIndex started at: with a
	 * count of 3 and i = 2, the target position is 32.
	 */
	private void showAd(int i){
		
			holderFirst.adGallery.setSelection(AppConstants.adCount * 10 + i, true);
	}	

	
	/**
	 * Each override only calls through to SimpleImageLoadingListener.
	 */
	class MyImageListener extends SimpleImageLoadingListener{

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
		}
		
	}
	
	/**
	 * Turns CHANGE_AD messages from changeAdThread into showAd calls on the Looper that the
	 * handler was created with; any other message code is ignored.
	 */
	class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CHANGE_AD:
					showAd(msg.arg1);
					break;
	
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Loops until stopChangeAd is set. An interrupt ends the current sleep early, but one more
	 * message is still sent before the loop checks the flag again.
	 */
	Thread changeAdThread = new Thread(){

		@Override
		public void run() {
			while(!stopChangeAd){
				if(changeAdAuto){
					try {
						sleep(changeAdTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = myHandler.obtainMessage(CHANGE_AD);
					// Wraps the index at adCount; with 3 posters the order is 0, 1, 2, 0. A swipe
					// writes adIndex under the same lock, so neither step is lost.
					synchronized (HomeListAdapter.this) {
						adIndex++;
						if(adIndex == adCount){
							adIndex = 0;
						}
						msg.arg1 = adIndex;
					}
					msg.sendToTarget();
				}
			}
		}
		
	};

	/**
	 * Pauses or resumes message sending only; the thread itself keeps looping either way.
	 */
	public void setChangeAdAuto(boolean changeAd){
		changeAdAuto = changeAd;
	}

	/** Ends the rotation thread for good; the activity calls it when it is destroyed. */
	public void stopChangeAd(){
		stopChangeAd = true;
		changeAdThread.interrupt();
	}
	
}
