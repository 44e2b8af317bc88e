/*
 * Shows the logged-in user's collected shows in a pull-to-refresh list. Each resume and each pull
 * calls loadCollections, which sends a QUERY_COLLECTION request with the user id through DataUtil.
 * The reply comes back on myHandler to myHanleMessage. There the "storeList" field is parsed with
 * Gson into ShowBeans and passed to showTicketsViews, which either refills the adapter or clears
 * it and shows a no-data toast. Load-more stays off throughout, and tapping a row opens
 * ShowDetailActivity with that show's id.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.ShowBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.DefaultShowListAdapter;
import com.privirix.ui.view.NListView;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private NListView listView;
	
	/**
	 * Refilled on every reply: showTicketsViews clears it before adding, so repeated refreshes do
	 * not stack rows.
	 */
	private DefaultShowListAdapter<ShowBean> showListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// creation step runs.
		setContentView(R.layout.activity_collection);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onResume() {
		
		super.onResume();
		
		// The list is fetched again every time the activity returns to the front, not only when it
		// is first created.
		loadCollections();
	}

	@Override
	protected void findViews() {
		
		((TextView)findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_collection));
		listView = (NListView)findViewById(R.id.mycollection_lv);
	}

	@Override
	protected void initViews() {
		
		listView.setOnItemClickListener(this);
		//默认停止加载更多
		listView.setPullLoadEnable(false);
		//默认允许刷新
		listView.setPullRefreshEnable(true);
		//默认隐藏尾部view
		listView.setFooterVisible(View.GONE);
		//监听器
		listView.setXListViewListener(new NListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
				loadCollections();
			}
			
			@Override
			public void onLoadMore() {
				
				
				// Load-more is disabled in initViews and after each reply because the request
				// sends no page parameters; if this callback still fires, it only ends the
				// animations.
				stopLoadAnimation();
			}
		});
		showListAdapter = new DefaultShowListAdapter<ShowBean>(this);
		listView.setAdapter(showListAdapter);
	}

	@Override
	public void onClick(View v) {
	
		
	}

	//停止刷新动画
	private void stopLoadAnimation(){
		
		// Both are stopped so that one helper ends whichever gesture, refresh or load-more, is
		// still animating.
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	private void loadCollections(){
		
		// When not logged in, no request is sent, no loading dialog is shown and a pull is stopped.
		if(isLogined()){
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("userId", loginResultBean.getId());
			// The reply is handled later in myHanleMessage, and the QUERY_COLLECTION action in the
			// message bundle lets that method match it to this request.
			DataUtil.getInstance().getData(this , myHandler, new RequestAction(Hdata.QUERY_COLLECTION, DataLevel.DATA_LEVEL_SER), requestParameters);
			showLoading();
		}else{
			stopLoadAnimation();
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		
		dismissMpDialog();
		Bundle bundle = msg.getData();
		Serializable actionObj = bundle.getSerializable("action");
		dismissMpDialog();
		// Only GET_DATA_SUCCESS counts as success, and every other what value goes to the failure
		// branch. A success whose obj is not a String, or whose action is not QUERY_COLLECTION,
		// changes nothing here.
		switch (msg.what) {
		
		case AppConstants.GET_DATA_SUCCESS:
			//网络请求成功
			if(msg.obj != null && (msg.obj instanceof String)){
				//得到网络返回的数据，处理数据
				
				if(actionObj != null && actionObj instanceof RequestAction){
					
					RequestAction actionObject = (RequestAction) actionObj;
					if(Hdata.QUERY_COLLECTION.equals(actionObject.getValue())){

						// This stays empty if parsing fails, so the else branch below runs
						// after the catch block.
						String showListJson = "";
						try {
							JSONObject object = new JSONObject((String)msg.obj);
							// If the reply has no storeList key, getString throws, showListJson
							// stays empty, and the screen shows the no-data state.
							showListJson = object.getString("storeList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(!TextUtils.isEmpty(showListJson)){
							// An empty JSON array parses to an empty list, which showTicketsViews
							// treats like null: the adapter is cleared and the no-data toast is
							// shown.
							List<ShowBean> shows = mGson.fromJson(showListJson, new TypeToken<List<ShowBean>>() {}.getType());
							showTicketsViews(shows);
						}
						else{
							showTicketsViews(null);
						}
						listView.setPullLoadEnable(false);
						stopLoadAnimation();
					}
				}
			}
			break;

		default:
			//网络请求失败
			if(actionObj != null && actionObj instanceof RequestAction){
				
				RequestAction actionObject = (RequestAction) actionObj;//获取请求属性，来确定UI显示出对应的 错误消息
				// The break below skips the exception toast for this action, so the user sees only
				// the no-data toast from showTicketsViews.
				if(Hdata.QUERY_COLLECTION.equals(actionObject.getValue())){
					
					listView.setPullLoadEnable(false);
					showTicketsViews(null);
					stopLoadAnimation();
					break;
				}
			}
				
			// Failures of other actions show only the exception's message, and only when obj is a
			// BaseException.
			if(msg.obj != null && (msg.obj instanceof BaseException)){
				BaseException baseException = (BaseException) msg.obj;
				UtilToast.toastCenter(this,baseException.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}
	}
	
	private void showTicketsViews(List<ShowBean> ticketsBeans){
		
		// Null and empty are handled the same way, so callers pass null to mean nothing to show.
		if(ticketsBeans != null && ticketsBeans.size() != 0){

			listView.setVisibility(View.VISIBLE);
			showListAdapter.clearList();
			showListAdapter.addListBottom(ticketsBeans);
		}
		else{
			
			showListAdapter.clearList();
			showListAdapter.notifyDataSetChanged();
			UtilToast.toastCenter(this,getString(R.string.no_have_data));
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The clicked position is shifted down by one before the adapter lookup. Anything other
		// than a ShowBean at that index opens nothing.
		Object object = showListAdapter.getItem(position-1);
		
		if(object != null && object instanceof ShowBean){
			
			Intent showDetailIntent = new Intent(this, ShowDetailActivity.class);
			showDetailIntent.putExtra("key_show_id", ((ShowBean)object).getId());
			startActivity(showDetailIntent);
		}
	}
}
