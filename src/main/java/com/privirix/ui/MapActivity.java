/*
 * Shows a single fixed marker on a Baidu MapView at a latitude and longitude passed as string
 * extras. initViews zooms the map to level 16. Each onResume re-reads the extras and redraws and
 * centres the marker, or shows a toast when either value is empty. The MapView's resume, pause and
 * destroy are forwarded from the matching activity lifecycle methods.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.privirix.base.BaseActivity;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

public class MapActivity extends BaseActivity {
	
	private MapView addMap;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	
	private String latitude;
	private String longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_map);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MapView must receive the activity's lifecycle calls; the pause and destroy forwarding
		// below completes the set.
		addMap.onResume();
		// Read on every resume, so the marker is rebuilt each time the screen comes back.
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){
			setAddressToMap(latitude,longitude);
		}else{
			UtilToast.showToast(this, R.string.toast_location_is_empty);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		addMap.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		addMap.onDestroy();
	}

	@Override
	protected void findViews() {
		((TextView)findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_map));
		addMap = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	protected void initViews() {
		mBaiduMap = addMap.getMap();
        //修改缩放级别
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16f);
        mBaiduMap.animateMapStatus(u);
	}

	@Override
	protected void myHanleMessage(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Both strings must parse as decimal numbers, because only emptiness is checked before
	 * parseDouble; "39.9" becomes 39.9.
	 */
	private void setAddressToMap(String latitude,String longitude){
		//定义Maker坐标点
        LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.show_detail_map_marker);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
            .position(point)
            .icon(bitmap).draggable(false);
        //在地图上添加Marker，并显示
        mBaiduMap.clear(); 
        // The clear just above drops the marker from an earlier resume, so only one marker is ever
        // shown.
        mBaiduMap.addOverlay(option);
        //移动地图
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
        // Recentres on the point at once, without animation, and keeps the zoom set in initViews.
        mBaiduMap.setMapStatus(u);
	}
}
