/*
 * Shows the server's city list with a location row at the top, and saves the tapped city as JSON
 * under "xml_city" before finishing with RESULT_OK. A location client scans on a fixed interval
 * and posts fail or success codes to myHandler. The static isFirstInitLocation flag lets only the
 * first located city through until requestLocation sets it again, and fail codes are ignored while
 * a city is shown. Pull-to-refresh re-requests the list, and a floating group header follows the
 * first visible row.
 */
package com.privirix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.CityListBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.SelectCityAdapter;
import com.privirix.ui.view.NListView;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, NListView.FirstVisbilityListener {
	private NListView cityListView;
	private SelectCityAdapter selectCityAdapter;
	private View groupLL; // 分组
	private TextView groupTv;
	/**
	 * Static, so its state persists across instances; onDestroy resets it to true.
	 */
	public static boolean isFirstInitLocation = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_city);
		super.onCreate(savedInstanceState);
		// The location client starts once here and then reports every 5 seconds until onDestroy
		// stops it.
		initLocation();
	}

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mLocationClient != null) {
				// Any exception thrown while stopping the client is ignored.
				mLocationClient.stop();
			}
		} catch (Exception e) {
		}
		// Reset so that the next time this screen opens, the first located city is shown again.
		isFirstInitLocation = true;
	}

	@Override
	protected void findViews() {
		TextView title = ((TextView) findViewById(R.id.base_title_titletextView));
		title.setText(getString(R.string.title_activity_select_city));
		cityListView = ((NListView) findViewById(R.id.select_city_listview));
		groupLL = findViewById(R.id.select_city_group_layout);
		groupTv = (TextView) groupLL.findViewById(R.id.item_select_city_name_tv);
	}

	@Override
	protected void initViews() {
		ViewUtil.setListViewHeightBasedOnChildren(cityListView);
		cityListView.setFooterVisible(View.GONE);
		cityListView.setFooterDividersEnabled(false);
		cityListView.setHeaderDividersEnabled(false);
		cityListView.setPullLoadEnable(false);
		// Only pull-to-refresh is enabled; pulling up to load more is off.
		cityListView.setPullRefreshEnable(true);
		cityListView.setOnItemClickListener(this);
		cityListView.setFirstVisbilityListener(this);
		selectCityAdapter = new SelectCityAdapter(this);
		cityListView.setAdapter(selectCityAdapter);
		cityListView.setXListViewListener(new NListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadCityList();
			}

			@Override
			public void onLoadMore() {
			}
		});

		loadCityList();
	}

	private void stopLoad() {
		cityListView.stopLoadMore();
		cityListView.stopRefresh();
	}

	/**
	 * 获取城市列表
	 */
	private void loadCityList() {
		DataUtil.getInstance().getData(
				this,
				myHandler,
				new RequestAction(Hdata.GET_NEW_CITY_LIST,
						DataLevel.DATA_LEVEL_SER), null);
		showLoading();
	}

	/**
	 * 按照前面所设置的设置属性获取定位SDK中的定位功能
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5 * 1000); // 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start(); // 启动定位
	}

	/**
	 * 监听位置变化函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location == null) {
				// A null location or an empty city name shows the failure text until a city is
				// located. While fixes keep failing, this repeats on each scan.
				myHandler.sendEmptyMessage(REQUEST_LOCATION_FAIL);
			} else if (TextUtils.isEmpty(location.getCity())) {
				myHandler.sendEmptyMessage(REQUEST_LOCATION_FAIL);
			} else {

				// 只定位一次
				if (isFirstInitLocation) {
					isFirstInitLocation = false;
					// Every "市" is removed from the located city name before it is shown.
					cityStr = location.getCity().replace("市", "");
					myHandler
							.sendEmptyMessage(REQUEST_LOCATION_SECCESS);
				}
			}

		}
	}

	/** 定位失败 */
	private final int REQUEST_LOCATION_FAIL = 1001;
	/** 定位成功 */
	private final int REQUEST_LOCATION_SECCESS = 1002;

	private String cityStr = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_select_city_refresh_iv: // 重新定位
			requestLocation();
			break;
		}
	}

	/**
	 * 请求位置信息
	 */
	private void requestLocation() {
		// Does not restart the client. Resetting the flag lets the next periodic fix, or fail
		// code, update the row.
		selectCityAdapter.progressBarShow();
		isFirstInitLocation = true;
		selectCityAdapter.setLocationText(
				getString(R.string.info_select_city_current_city_loading),
				false);
	}

	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		// Read before the switch because the failure branch also needs it to stop the refresh
		// spinner.
		Serializable actionObj = msg.getData().getSerializable("action");

		switch (msg.what) {
		case REQUEST_LOCATION_FAIL:
			// A city already located stays shown when a later scan fails.
			if (!isFirstInitLocation) {
				break;
			}
			selectCityAdapter.progressBarDismiss();
			selectCityAdapter
					.setLocationText(
							getString(R.string.info_select_city_location_request_fail),
							false);
			break;
		case REQUEST_LOCATION_SECCESS:
			selectCityAdapter.progressBarDismiss();
			selectCityAdapter.setLocationText(cityStr, true);
			break;
		case AppConstants.GET_DATA_SUCCESS:
			if (msg.obj != null && msg.obj instanceof String && actionObj != null
					&& actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.GET_NEW_CITY_LIST.equals(action.getValue())) {
					// stopLoad runs on both success and failure of the list request, so the
					// refresh spinner always ends.
					stopLoad();
					CityListBean cityListBean = mGson.fromJson(
							(String) msg.obj, CityListBean.class);
					selectCityAdapter.clearList();
					selectCityAdapter.addCityList(cityListBean
							.getShowCityGroupList());
				}
			}
			break;
		default:
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(),
						Toast.LENGTH_LONG);

			}
			
			if (actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.GET_NEW_CITY_LIST
						.equals(action.getValue())) {
					stopLoad();
					
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter item is at position minus one, which offsets the list's first row.
		CityListBean.City cityBean = selectCityAdapter.getItem(position - 1);
		// Rows with id -1 can't be selected; showOptionLayout shows their names as group titles. A
		// row with id -2 named "Auto" re-requests the location, and any other row is saved.
		if (cityBean.getId() != -1) {
			if (cityBean.getId() == -2
					&& cityBean.getName().equals("Auto")) {// 重新定位
				requestLocation();
			} else {
				UtilSharePreferences.putString(this, SP_NAME, "xml_city",
						mGson.toJson(cityBean));
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void showOptionLayout(int firstVisibleItem) {
		// The group header appears only when the first visible index is greater than 2 and within
		// the adapter count. It shows the item at index minus one: its own name for a group row
		// (id -1), otherwise its group name.
		if (firstVisibleItem > 2
				&& firstVisibleItem < selectCityAdapter.getCount()) {
			CityListBean.City cityBean = selectCityAdapter
					.getItem(firstVisibleItem - 1);
			groupLL.setVisibility(View.VISIBLE);
			if (cityBean.getId() == -1) {
				groupTv.setText(cityBean.getName());
			} else {
				groupTv.setText(cityBean.getGroupName());
			}
		} else {
			groupLL.setVisibility(View.GONE);
		}
	}
}
