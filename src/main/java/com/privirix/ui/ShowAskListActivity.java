/*
 * Shows the questions asked about one show, five per page, in a list that supports both
 * pull-to-refresh and load-more. showId and showName come from the launching intent. Each resume
 * and each pull calls onRefresh, which resets currentPage to 0, while load-more asks for
 * currentPage as it stands. Replies land in myHanleMessage, which appends the page to askBeanList,
 * advances currentPage from the server's page number and redraws through showAskViews. A request
 * is sent only while the user is logged in.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.bean.AskBean;
import com.privirix.bean.ShowAskListBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.ShowAskListAdapter;
import com.privirix.ui.view.NListView;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;
import com.lidroid.xutils.exception.BaseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提问列表
 */
public class ShowAskListActivity extends BaseActivity implements NListView.IXListViewListener {

	
	private NListView listView;
	
	private String showId;
	
	private String showName;
	
	/**
	 * Page size sent to the server as "pageCount".
	 */
	private int pageCount = 5;
	
	/**
	 * Index of the next page to request; 0 makes the next reply replace the held rows. Example:
	 * after a refresh it is 0, a reply reporting page 0 sets it to 1, and the next load-more asks
	 * for page 1 and appends it.
	 */
	private int currentPage = 0;

	private ShowAskListAdapter askListAdapter;
	
	private List<AskBean> askBeanList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_ask_list);
		super.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		super.onResume();
		// Each resume reloads the list from its first page, as a pull-to-refresh does.
		onRefresh();
	}
	
	@Override
	protected void findViews() {
		listView = (NListView) findViewById(R.id.show_ask_lv);
	}

	@Override
	protected void initViews() {
		showId = getIntent().getStringExtra("showId");
		showName = getIntent().getStringExtra("showName");
		((TextView) findViewById(R.id.base_title_titletextView)).setText(showName);
		
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		// Holds every page received since the last first-page reply; the adapter is rebuilt from
		// it each time.
		askBeanList = new ArrayList<AskBean>();
		askListAdapter = new ShowAskListAdapter(this);
		listView.setAdapter(askListAdapter);
	}

	/**
	 * 停止刷新动画
	 */
	private void stopLoadAnimation() {
		// Both animations are stopped because this method ends either a refresh or a load-more.
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onClick(View v) {}

	/**
	 * 获取提问列表
	 */
	private void loadAskList() {
		// When logged out no request is made, so the pull animation is stopped here or it would
		// keep running.
		if(isLogined()){
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("showId", showId);
			requestParameters.put("pageCount",String.valueOf(pageCount));
			requestParameters.put("currentPage",String.valueOf(currentPage));
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_QUESTION_LIST_BY_SHOW,DataLevel.DATA_LEVEL_SER), requestParameters);
			showLoading();
		}else{
			stopLoadAnimation();
		}
	}
	
	@Override
	protected void myHanleMessage(Message msg) {
		Serializable actionObj = msg.getData().getSerializable("action");
		// Dismissed before the switch, so the loading dialog closes for every reply.
		dismissMpDialog();
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:// 成功
			if (msg.obj != null && msg.obj instanceof String && actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.GET_QUESTION_LIST_BY_SHOW.equals(action.getValue())) {
					ShowAskListBean showAskListBean = null;
					if(msg.obj != null){
						showAskListBean=mGson.fromJson((String) msg.obj, ShowAskListBean.class);
					}
					// A reply to a first-page request replaces the rows held so far.
					if(currentPage == 0){
						askBeanList.clear();
					}
					// A null bean is treated as no more data: a toast, currentPage back to 0, and
					// load-more switched off until the next refresh turns it back on.
					if(showAskListBean == null){
						UtilToast.showToast(this, R.string.no_have_data);
						currentPage = 0;
						listView.setPullLoadEnable(false);
					}else {
						askBeanList.addAll(showAskListBean.getQuestionList());
						// The next page follows the page number the server reports, not the one
						// that was requested.
						currentPage = showAskListBean.getCurrentPage() + 1;
					}
					 showAskViews(askBeanList);
					 stopLoadAnimation();
				}
			}
			break;
		default:
			// The type checked is xUtils' BaseException, so a toast appears only for that
			// exception type.
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
			if (actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.GET_QUESTION_LIST_BY_SHOW.equals(action.getValue())) {
					// On failure for this action the rows already loaded stay shown.
					showAskViews(askBeanList);
					stopLoadAnimation();
				}
			}
			break;
		}
	}
	
	private void showAskViews(List<AskBean> askBeanList){
		// Both branches clear the adapter first, so it mirrors askBeanList instead of adding to
		// old rows; the empty branch also notifies the list itself.
		if(askBeanList == null || askBeanList.size() == 0){
			askListAdapter.clearList();
            askListAdapter.notifyDataSetChanged();
		}else {
			askListAdapter.clearList();
			askListAdapter.addListBottom(askBeanList);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from page 0 and re-enables load-more before reloading; the held items
		// stay until the first page arrives.
		currentPage = 0;
		listView.setPullLoadEnable(true);
		loadAskList();
	}

	@Override
	public void onLoadMore() {
		// currentPage already points past the last page received, so no increment is needed here.
		loadAskList();
	}
	
}
