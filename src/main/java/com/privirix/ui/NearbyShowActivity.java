/*
 * Lists shows near the device's current location. onCreate starts a Baidu LocationClient that
 * reports a position every 5 seconds. Only the first usable fix triggers loadShowList; later fixes
 * just overwrite the stored coordinates, which the next pull-to-refresh sends. The reply's
 * "showList" JSON is parsed into ShowBean objects and shown by showTicketsViews, together with a
 * count and an empty-state image. Tapping a show opens ShowDetailActivity with its id, and
 * onDestroy stops the location client.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.bean.ShowBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.DefaultShowListAdapter;
import com.privirix.ui.view.NListView;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;
import com.lidroid.xutils.exception.BaseException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近演出
 *
 */
public class NearbyShowActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 百度地图定位id */
	public LocationClient mLocationClient = null;
	/**
	 * The listener is created with the activity and registered in initLocation.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * The listener writes these fields and loadShowList reads them. Both stay 0.0 until the first
	 * fix arrives.
	 */
	double longitude;
	double latitude;

	private NListView showLv;
	private TextView numTv;
	private ImageView topLayerImageView;

	private DefaultShowListAdapter<ShowBean> showListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nearby_show);
		super.onCreate(savedInstanceState);
		initLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from stopping the client is ignored, so the activity still finishes being
		// destroyed.
		try {
			// 退出时销毁定位
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_near_by_show));
		showLv = (NListView) findViewById(R.id.nearby_show_listview);
		numTv = (TextView) findViewById(R.id.nearby_show_num_tv);
		topLayerImageView = (ImageView) findViewById(R.id.nearby_show_lv_top_layer);
	}

	@Override
	protected void initViews() {
		showListAdapter = new DefaultShowListAdapter<ShowBean>(this, true);
		showLv.setAdapter(showListAdapter);
		showLv.setPullRefreshEnable(true);
		// Load-more is turned off. onLoadMore below only stops the animation.
		showLv.setPullLoadEnable(false);
		showLv.setOnItemClickListener(this);
		showLv.setXListViewListener(new NListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadShowList();
			}

			@Override
			public void onLoadMore() {
				stopLoadAnimation();
			}
		});
	}

	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// bd09ll asks for latitude and longitude in Baidu's own coordinate system, and the server
		// receives the values as they arrive.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 5000 ms makes the client deliver a new location every 5 seconds until it
		// is stopped.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * This flag makes sure only the first callback sends a request automatically.
	 */
	private boolean isFirstInitLocation = true;

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// 记录下经纬度，下次用
				if (isFirstInitLocation) {
					// The flag is cleared before the coordinates are checked. If that first fix
					// carries Double.MIN_VALUE, no request is sent, and the list then loads only
					// on a pull-to-refresh.
					isFirstInitLocation = false;
					try {
						latitude = (location.getLatitude());
						longitude = (location.getLongitude());
						if (longitude != Double.MIN_VALUE && latitude != Double.MIN_VALUE) {
							loadShowList();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					latitude = (location.getLatitude());
					longitude = (location.getLongitude());
				}
			}
		}
	}

	private void loadShowList() {
		// The dialog and the refresh animation are both stopped when the reply reaches
		// myHanleMessage.
		showLoading();
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("longitude", String.valueOf(longitude));
		requestParameters.put("latitude", String.valueOf(latitude));
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_NEARBY_SHOW_LIST, DataLevel.DATA_LEVEL_SER), requestParameters);
	}

	@Override
	protected void myHanleMessage(Message msg) {
		// Every reply, successful or not, ends the pull-to-refresh animation and the dialog.
		stopLoadAnimation();
		dismissMpDialog();
		Serializable actionObj = null;
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:
			actionObj = msg.getData().getSerializable("action");
			if (msg.obj == null || !(msg.obj instanceof String) || actionObj == null || !(actionObj instanceof RequestAction)) {
				break;
			}
			RequestAction action = (RequestAction) actionObj;
			if (Hdata.GET_NEARBY_SHOW_LIST.equals(action.getValue())) {
				String showListJson = "";
				try {
					// The list is read from the response object's "showList" field. If that field
					// is missing, the catch shows an empty list, showListJson stays "", and the
					// else branch below shows the empty list again.
					showListJson = new JSONObject((String) msg.obj).getString("showList");
				} catch (JSONException e1) {
					e1.printStackTrace();
					showTicketsViews(null);
				}
				if (!TextUtils.isEmpty(showListJson)) {
					List<ShowBean> showList = mGson.fromJson(showListJson, new TypeToken<List<ShowBean>>() {
					}.getType());
					showTicketsViews(showList);
				} else {
					showTicketsViews(null);
				}
				showLv.setPullLoadEnable(false);
				stopLoadAnimation();
			}
			break;
		default:
			if (msg.obj == null || !(msg.obj instanceof BaseException)) {
				break;
			}
			BaseException e = (BaseException) msg.obj;
			UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			break;
		}
	}

	private void showTicketsViews(List<ShowBean> showBeans) {
		// The count label shows 0 for a null list.
		numTv.setText(String.valueOf(showBeans == null ? 0 : showBeans.size()));
		if (showBeans == null || showBeans.size() == 0) {
			showListAdapter.clearList();
			showListAdapter.notifyDataSetChanged();
			// An empty result shows the overlay image. The list view itself is not hidden.
			topLayerImageView.setVisibility(View.VISIBLE);
		} else {
			// The list is made visible again in case an earlier empty result went with it being
			// hidden.
			showLv.setVisibility(View.VISIBLE);
			topLayerImageView.setVisibility(View.GONE);
			showListAdapter.clearList();
			showListAdapter.addListBottom(showBeans);
		}
	}

	public void stopLoadAnimation() {
		showLv.stopLoadMore();
		showLv.stopRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShowBean tBean = (ShowBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, ShowDetailActivity.class);
		intent.putExtra("key_show_id", tBean.getId());
		startActivity(intent);
	}
}
