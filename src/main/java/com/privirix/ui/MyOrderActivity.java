/*
 * Lists the user's orders under three tabs with paged loading. setTab highlights the chosen tab,
 * attaches a fresh MyOrderPayingAdapter, sets the order type, resets the page to 0 and loads.
 * loadOrders sends GET_USER_ORDERS_LIST with the user id, type, page and page size. myHanleMessage
 * parses a MyOrderListBean, moves currentPageIndex to the reply's page plus one, decides whether
 * load-more stays on, and either replaces or appends rows. Each resume reloads the current tab, or
 * tab 2 when the intent carries isZZTicket and no tab has been set yet.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.MyOrderListBean;
import com.privirix.bean.MyOrderListItemBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.MyOrderPayingAdapter;
import com.privirix.ui.view.NListView;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private NListView listView;
	private MyOrderPayingAdapter<MyOrderListItemBean> myOrderPayingAdapter;

	private List<TextView> tabList;
	/**
	 * The current tab, 1 to 3 in the order of the paying, payed and invalid buttons. It is also
	 * sent as the type parameter.
	 */
	private int selectId = 1;
	/**
	 * The page to request next. It is reset to 0 on refresh and set to the reply's page plus one
	 * after each success.
	 */
	private int currentPageIndex = 0;
	/**
	 * Page size, sent as pageCount and used to compute the total number of pages.
	 */
	private int maxCount = 10;
	private String orderTypeString = "1";
	/**
	 * Records that setTab has run for a screen opened with isZZTicket, so tab 2 is forced only on
	 * the first resume.
	 */
	private boolean isClickTab = false;
	
	//是否是住址票 列表跳入
	private boolean isZZTicket = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_order);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that onResume reads isZZTicket from the newest intent rather than from the one
		// that created the activity.
		setIntent(intent);
	}

	@Override
	public void onResume(){
		super.onResume();

		isZZTicket = getIntent().getBooleanExtra("isZZTicket", false);
		// Opened with isZZTicket true, the first resume calls setTab(2), which sets isClickTab.
		// Later resumes call setTab(selectId), so a tab the user picked stays picked.
		if(isZZTicket && !isClickTab)
			setTab(2);
		else
			setTab(selectId);
	}
	private void refreshOrderList(){

		currentPageIndex =0;
		loadOrders();
	}



	@Override
	protected void findViews() {
		((TextView)findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_my_order));

		tabList = new ArrayList<TextView>();
		listView = (NListView)findViewById(R.id.my_order_list);
	}

	@Override
	protected void initViews() {

		TextView payingBtn = (TextView) findViewById(R.id.my_order_table_paying_btn);
		TextView payedBtn = (TextView) findViewById(R.id.my_order_table_payed_btn);
		TextView invalidBtn = (TextView) findViewById(R.id.my_order_table_invalid_btn);
		payingBtn.setOnClickListener(this);
		payedBtn.setOnClickListener(this);
		invalidBtn.setOnClickListener(this);
		tabList.add(payingBtn);
		tabList.add(payedBtn);
		tabList.add(invalidBtn);

		listView.setOnItemClickListener(this);
		//默认允许加载更多
		listView.setPullLoadEnable(true);
		//默认允许刷新
		listView.setPullRefreshEnable(true);
		//监听器
		listView.setXListViewListener(new NListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				refreshOrderList();
			}

			@Override
			public void onLoadMore() {
				loadOrders();
			}
		});

	}

	private void setTab(int id){

		if(isZZTicket){
			//点击了tab 默认false 永远可以切换tab
			isClickTab = true;
		}

		// An id outside 1 to 3 leaves selectId and the highlight unchanged, and the new adapter is
		// then attached to the list only for 1 to 3.
		if(id ==1 || id ==2 || id ==3)
			selectId = id;

		for(int i=0;i<tabList.size();i++){
			if(i == selectId-1){
				tabList.get(i).setTextColor(getResources().getColor(com.leo.libs.R.color.white));
				tabList.get(i).setBackgroundResource(R.drawable.view_table_btn_selected);
			}else{
				tabList.get(i).setTextColor(getResources().getColor(R.color.table_text_darkgray));
				tabList.get(i).setBackgroundResource(R.drawable.view_table_btn_normal);
			}
		}

		// A new adapter for each tab switch drops the previous tab's rows. It receives the tab id.
		myOrderPayingAdapter = new MyOrderPayingAdapter<MyOrderListItemBean>(this, id);
		orderTypeString = selectId+"";
		if(id == 1){
			listView.setAdapter(myOrderPayingAdapter);
		}else if(id == 2){
			listView.setAdapter(myOrderPayingAdapter);
		}else if(id == 3){
			listView.setAdapter(myOrderPayingAdapter);
		}

		// The page is reset to 0 before the request goes out, so a tab switch always starts from
		// the first page.
		refreshOrderList();
		showLoading();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.my_order_table_paying_btn:
			setTab(1);
			break;
		case R.id.my_order_table_payed_btn:
			setTab(2);
			break;
		case R.id.my_order_table_invalid_btn:
			setTab(3);
			break;
		default:
			break;
		}
	}

	//停止刷新动画
	private void stopLoadAnimation(){

		listView.stopLoadMore();
		listView.stopRefresh();
	}

	private void loadOrders(){
		if(isLogined()){
			HashMap<String, String> parameters = new HashMap<String, String>();

			// If loginResultBean is null, the id is taken from the login bean kept by
			// AppApplication.
			if(loginResultBean!=null){
				parameters.put("userId", loginResultBean.getId());
			}
			else
				parameters.put("userId", AppApplication.getLoginResultBean(this).getId());

			// orderType is sent empty, and the tab filter travels as type instead.
			parameters.put("orderType", "");
			parameters.put("type", orderTypeString);
			parameters.put("currentPage", String.valueOf(currentPageIndex));
			parameters.put("pageCount", String.valueOf(maxCount));
			DataUtil.getInstance().getData(this , myHandler, new RequestAction(Hdata.GET_USER_ORDERS_LIST, DataLevel.DATA_LEVEL_SER), parameters);
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		Bundle bundle = msg.getData();
		Serializable actionObj = bundle.getSerializable("action");
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:
			//网络请求成功
			if(msg.obj != null && (msg.obj instanceof String)){
				//得到网络返回的数据，处理数据

				if(actionObj != null && actionObj instanceof RequestAction){

					RequestAction actionObject = (RequestAction) actionObj;
					if(Hdata.GET_USER_ORDERS_LIST.equals(actionObject.getValue())){

						MyOrderListBean myOrderListBean = mGson.fromJson((String)msg.obj, MyOrderListBean.class);
						if(myOrderListBean != null){
							try {
								// Example: totalCount 25 with maxCount 10 gives totalPages 3. A
								// reply for page 0 sets the index to 1 and keeps load-more on.
								// Page 1 gives 2, still on. Page 2 gives 3, which equals
								// totalPages, so load-more turns off.
								currentPageIndex = myOrderListBean.getCurrentPage()+1;

								int totalPages = (int) Math.ceil(myOrderListBean.getTotalCount() * 1.0 / maxCount);
								if(totalPages >= 2 && currentPageIndex != totalPages)
									listView.setPullLoadEnable(true);
								else
									listView.setPullLoadEnable(false);

								// Index 1 means the first page arrived and replaces the list.
								// Later pages up to totalPages are appended. An index past
								// totalPages shows the empty state.
								if(currentPageIndex == 1){
									showOrdersViews(myOrderListBean.getOrderList());
								}else if(currentPageIndex > 1 && currentPageIndex <= totalPages){
									myOrderPayingAdapter.addListBottom(myOrderListBean.getOrderList());
								}else{
									showOrdersViews(null);
								}

							} catch (Exception e) {
								// Any exception while reading the reply also falls back to the
								// empty state.
								e.printStackTrace();
								showOrdersViews(null);
							}
						}
						else{
							showOrdersViews(null);
						}
						stopLoadAnimation();
					}
				}
			}
			break;

		default:
			//网络请求失败
			if(actionObj != null && actionObj instanceof RequestAction){

				RequestAction actionObject = (RequestAction) actionObj;//获取请求属性，来确定UI显示出对应的 错误消息
				// A failed first page clears the list and turns off load-more; a failed later page
				// keeps the orders already shown. The break skips the exception toast for this action.
				if(Hdata.GET_USER_ORDERS_LIST.equals(actionObject.getValue())){

					if(currentPageIndex == 0){
						listView.setPullLoadEnable(false);
						showOrdersViews(null);
					}
					stopLoadAnimation();
					break;
				}
			}

			if(msg.obj != null && (msg.obj instanceof BaseException)){
				BaseException baseException = (BaseException) msg.obj;
				UtilToast.toastCenter(this,baseException.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}
	}

	private void showOrdersViews(List<MyOrderListItemBean> ordersBeans){

		// On the empty path the toast is shown, the rows are cleared and load-more is turned off,
		// so a tab with no orders cannot page further.
		if(ordersBeans != null && ordersBeans.size() != 0){

			listView.setVisibility(View.VISIBLE);
			myOrderPayingAdapter.clearList();
			myOrderPayingAdapter.addListBottom(ordersBeans);
		}
		else{
			
			UtilToast.showToast(MyOrderActivity.this, getString(R.string.no_have_data));
			myOrderPayingAdapter.clearList();
			listView.setPullLoadEnable(false);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A null item at the tapped position opens nothing. Otherwise the order id is passed to
		// OrderInfoActivity.
		MyOrderListItemBean orderBean = (MyOrderListItemBean) parent.getAdapter().getItem(position);
		if(orderBean != null){

			Intent orderDetailIntent = new Intent(this,OrderInfoActivity.class);
			orderDetailIntent.putExtra("intent_order_id", orderBean.getId());
			startActivity(orderDetailIntent);
		}
	}
}
