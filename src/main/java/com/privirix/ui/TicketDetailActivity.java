/*
 * Shows the tickets of one order in a horizontally scrolling gallery, with a "current of total"
 * page label and left and right buttons. Screen brightness is raised to full before the layout is
 * set. loadData takes the list from StaticDataUtil.showTiketsDetailList when that is set;
 * otherwise it requests all tickets for the logged-in user and the "_order_no" extra, and
 * myHanleMessage fills the adapter from the reply. The buttons move the gallery one item by
 * sending it D-pad key presses, and the selection listener keeps the label in step.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.MyTicketsBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.TicketDetailListAdapter;
import com.privirix.util.CCTools;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;
import com.leo.libs.views.gallery.GuideGallery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示电子票
 */
public class TicketDetailActivity extends BaseActivity {
	
	private GuideGallery ticketGallery;
	
	private TextView pageTv;
	
	private TextView leftTv;
	
	private TextView rightTv;
	
	/**
	 * 1-based number of the shown ticket; the buttons recompute it from the gallery's selected
	 * position before using it, so it feeds the label directly only when the list is first filled.
	 */
	private int currentPage = 1;
	
	
	private List<MyTicketsBean.MyTicketBean> ticketList;
	
	private TicketDetailListAdapter ticketDetailListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CCTools.changeAppBrightness(TicketDetailActivity.this, 1.0f);//修改为最大亮度
		setContentView(R.layout.activity_ticket_detail);
		super.onCreate(savedInstanceState);
		// loadData uses ticketDetailListAdapter and pageTv, so both must already be assigned by
		// findViews and initViews before this call.
		loadData();
	}
	
	private void loadData() {
		// A preloaded list skips the network, and the label then reads 1 of that list's size.
		if(StaticDataUtil.showTiketsDetailList != null){
			ticketList = StaticDataUtil.showTiketsDetailList;
			ticketDetailListAdapter.addListBottom(ticketList);
			pageTv.setText(String.format(getString(R.string.info_item_ticket_detail_page), currentPage,ticketList.size()));
		}else{
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			if (loginResultBean != null) {
				requestParameters.put("userId", loginResultBean.getId());
				requestParameters.put("orderNo", getIntent().getStringExtra("_order_no"));
				DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_USER_ALL_TICKET, DataLevel.DATA_LEVEL_SER),requestParameters);
				showLoading();
			} else {
				// Without a login nothing is requested and the gallery stays empty.
				ViewUtil.toast(this, R.string.login_first_please);
			}
		}
	}
	
	
	@Override
	protected void findViews() {
		ticketGallery = (GuideGallery) findViewById(R.id.ticket_detail_gallery);
		pageTv = (TextView) findViewById(R.id.ticket_detail_page_tv);
		leftTv = (TextView) findViewById(R.id.ticket_detail_left_btn);
		rightTv = (TextView) findViewById(R.id.ticket_detail_right_btn);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.base_title_titletextView)).setText(getIntent().getStringExtra("title"));
		leftTv.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		ticketDetailListAdapter = new TicketDetailListAdapter(this);
		ticketGallery.setAdapter(ticketDetailListAdapter);
		ticketGallery.setHorizontalFadingEdgeEnabled(false);
		ticketGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position is 0-based, so the label shows position + 1; for example, the third
				// ticket of five reads 3 of 5.
				pageTv.setText(String.format(getString(R.string.info_item_ticket_detail_page), (position + 1),ticketList.size()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//水平翻屏-向左滑动
		case R.id.ticket_detail_left_btn:
			// Example: with the third ticket selected, position 2 gives currentPage 3, which is
			// above 1, so it drops to 2 and the gallery gets a left key press. On the first ticket
			// currentPage is 1 and nothing happens.
			currentPage = ticketGallery.getSelectedItemPosition() + 1;
			if(currentPage > 1){
				currentPage--;
				ticketGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}
			break;
		//水平翻屏-向右滑动
		case R.id.ticket_detail_right_btn:
			currentPage = ticketGallery.getSelectedItemPosition() + 1;
			// With five tickets and the last one selected, currentPage is 5, which is not below 5,
			// so the press is ignored; ticketList stays null until data arrives, hence the null
			// check.
			if(ticketList != null && currentPage < ticketList.size()){
				currentPage++;
				ticketGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		Serializable actionObj = msg.getData().getSerializable("action");
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:// 成功
			if (msg.obj != null && msg.obj instanceof String && actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.GET_USER_ALL_TICKET.equals(action.getValue())) {
					String ticketListJson = "";
					try {
						// The ticket array sits under "allTickets" in the reply; if that lookup
						// throws, ticketListJson stays empty, Gson yields null, and the no-data
						// toast is shown.
						ticketListJson = new JSONObject((String) msg.obj).getString("allTickets");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					ticketList = mGson.fromJson(ticketListJson, new TypeToken<List<MyTicketsBean.MyTicketBean>>() {}.getType());
					if (ticketList != null && ticketList.size() > 0) {
						// The adapter is appended to, not cleared, so each successful reply adds
						// its tickets after any already shown.
						ticketDetailListAdapter.addListBottom(ticketList);
						pageTv.setText(String.format(getString(R.string.info_item_ticket_detail_page), currentPage,ticketList.size()));
					} else {
						UtilToast.showToast(this, getString(R.string.info_no_data));
					}
				}
			}
			break;
		default:
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}
	}


}
