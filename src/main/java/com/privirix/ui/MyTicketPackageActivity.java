/*
 * Shows the user's ticket packages in one list with two tabs, unused and history, and asks the
 * server for the list each time a tab is chosen. initViews wires both tab buttons to onClick,
 * which calls setTab. setTab restyles the tabs, attaches the single shared adapter and calls
 * loadTickets. The reply arrives in myHanleMessage and replaces the adapter's contents. Tapping an
 * item of ticket type "1" hands its tickets to TicketDetailActivity through the static
 * StaticDataUtil.showTiketsDetailList, which this screen clears again on restart and on destroy.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.MyTicketsBean;
import com.privirix.bean.MyTicketsPackageBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.MyTicketPackageNoUseAdapter;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的套票
 *
 */
public class MyTicketPackageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** 选择的tab标示 */
	private int selectId = 0;
	/** tab集合 */
	private List<TextView> tabList;

	/** 未消耗和历史消耗Adapter */
	private MyTicketPackageNoUseAdapter noUseAdapter;
	
	/** 未使用&使用历史套票 */
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because findViews and initViews look up views by
		// id and need it in place.
		setContentView(R.layout.activity_my_ticket_package);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		// Coming back from TicketDetailActivity drops the list that onItemClick handed over, so a
		// later tap cannot reuse an old list.
		StaticDataUtil.showTiketsDetailList = null;
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		StaticDataUtil.showTiketsDetailList = null;
		super.onDestroy();
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_my_ticket_package));
		listView = (ListView) findViewById(R.id.my_ticket_package_list);
	}

	@Override
	protected void initViews() {
		TextView noUseBtn = (TextView) findViewById(R.id.my_ticket_package_table_nouse_btn);
		TextView historyBtn = (TextView) findViewById(R.id.my_ticket_package_table_history_btn);
		tabList = new ArrayList<TextView>();
		noUseBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		tabList.add(noUseBtn);
		tabList.add(historyBtn);
		noUseAdapter = new MyTicketPackageNoUseAdapter(this);
		setTab(0);
	}

	/**
	 * 设置选择的tab
	 * 
	 */
	private void setTab(int selectId) {
		// Only 0 and 1 change the tab. Any other value keeps the previous tab but still restyles
		// the tabs and reloads.
		if (selectId == 0 || selectId == 1) {
			this.selectId = selectId;
		}
		// The list index equals the tab id: 0 is the unused button and 1 is the history button, in
		// the order initViews added them.
		for (int i = 0; i < tabList.size(); i++) {
			if (i == this.selectId) {
				tabList.get(i).setTextColor(getResources().getColor(com.leo.libs.R.color.white));
				tabList.get(i).setBackgroundResource(R.drawable.view_table_btn_selected);
			} else {
				tabList.get(i).setTextColor(getResources().getColor(R.color.table_text_darkgray));
				tabList.get(i).setBackgroundResource(R.drawable.view_table_btn_normal);
			}
		}
		// Both tabs use the same adapter and listener. The tab only changes the request's type
		// parameter in loadTickets.
		if (selectId == 0) {
			listView.setAdapter(noUseAdapter);
			listView.setOnItemClickListener(this);
		} else if (selectId == 1) {
			listView.setAdapter(noUseAdapter);
			listView.setOnItemClickListener(this);
		}
		loadTickets();
	}

	/** 请求我的票集合 */
	public void loadTickets() {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("userId", loginResultBean.getId());
		// The type is the tab id plus one, so the unused tab sends "1" and the history tab sends
		// "2".
		requestParameters.put("type", (selectId + 1) + "");
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_USER_TICKET_LIST, DataLevel.DATA_LEVEL_SER), requestParameters);
		showLoading();
	}

	@Override
	protected void myHanleMessage(Message msg) {
		// The dialog is closed before the switch, so it also closes for error replies.
		dismissMpDialog();
		Serializable actionObj = msg.getData().getSerializable("action");
		switch (msg.what) {
		// GET_DATA_SUCCESS messages carry the response JSON string in obj and the RequestAction
		// under "action". Anything else is dropped.
		case AppConstants.GET_DATA_SUCCESS:
			if (msg.obj == null || !(msg.obj instanceof String) || actionObj == null || !(actionObj instanceof RequestAction)) {
				break;
			}
			RequestAction action = (RequestAction) actionObj;
			if (Hdata.GET_USER_TICKET_LIST.equals(action.getValue())) {
				MyTicketsPackageBean myTicketsPackageBean = mGson.fromJson((String) msg.obj, MyTicketsPackageBean.class);
				if (myTicketsPackageBean != null) {
					MyTicketsBean myTickets = myTicketsPackageBean.getMyTickets();
					List<MyTicketsBean.MyTicketsItemBean> items = new ArrayList<MyTicketsBean.MyTicketsItemBean>();
					for (MyTicketsBean.MyTicketsItemBean myTicketsItemBean : myTickets.getItem()) {
						// Items whose isRobTicket is "1" and whose ifRob is "0" are left out. All
						// other items are kept, including items where either field is null. For
						// example, isRobTicket "1" with ifRob "1" is shown.
						if (myTicketsItemBean.getIsRobTicket() != null && myTicketsItemBean.getIsRobTicket().equals("1") && myTicketsItemBean.getIfRob() != null
								&& myTicketsItemBean.getIfRob().equals("0")) {
							
						} else {
							items.add(myTicketsItemBean);
						}
					}
					// Clearing first makes the reply replace the previous tab's items instead of
					// adding to them.
					noUseAdapter.clearList();
					noUseAdapter.addListBottom(items);
				} else {
					// A null parse result, for example from an empty body, leaves the list empty.
					noUseAdapter.clearList();
				}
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_ticket_package_table_nouse_btn:
			setTab(0);
			break;

		case R.id.my_ticket_package_table_history_btn:
			setTab(1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		MyTicketsBean.MyTicketsItemBean itemBean = (MyTicketsBean.MyTicketsItemBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, TicketDetailActivity.class);
		// Only items of ticket type "1" open the detail screen. Taps on other items do nothing.
		if (itemBean != null && itemBean.getTicketType().equals("1")) {
			// The ticket list is passed through a static field, not an Intent extra. onRestart and
			// onDestroy clear it.
			StaticDataUtil.showTiketsDetailList = itemBean.getTickets();
			intent.putExtra("title", itemBean.getTitle());
			startActivity(intent);
		}
	}
}
