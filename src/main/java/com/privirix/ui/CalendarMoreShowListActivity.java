/*
 * Lists every event on one day for a city, and opens an event's detail screen when a row is
 * tapped. initViews reads the day and city from the launching Intent, builds the title from the
 * day string and fires the request. myHanleMessage fills the adapter from the parsed reply, and
 * onItemClick passes the chosen event's id on to ShowDetailActivity.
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
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.CalendarMoreShowListBean;
import com.privirix.bean.ShowBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.DefaultShowListAdapter;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 当天所有赛事列表界面
 * 
 */
public class CalendarMoreShowListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;

	private DefaultShowListAdapter<ShowBean> showAdapter;
	private String dateString;
	private String cityString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_calendar_more_show_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		listView = (ListView) findViewById(R.id.calendar_more_show_list);
	}

	@Override
	protected void initViews() {
		// key_date must be non-null and contain at least two '-' separators, or the substring
		// calls below throw.
		dateString = getIntent().getStringExtra("key_date");
		cityString = getIntent().getStringExtra("city_name");
		// For a year-month-day string, the first argument is the text between the first and last
		// '-' (the month), and the second is everything after the last '-' (the day).
		String titleStr = String.format(getString(R.string.info_calendar_more_format_date),
				dateString.substring(dateString.indexOf("-") + 1, dateString.lastIndexOf("-")),
				dateString.substring(dateString.lastIndexOf("-")+1));
		TextView titleTextView = (TextView) findViewById(R.id.base_title_titletextView);
		titleTextView.setText(titleStr);

		showAdapter = new DefaultShowListAdapter<ShowBean>(this);
		listView.setAdapter(showAdapter);
		listView.setOnItemClickListener(this);
		loadShowList();
	}

	@Override
	public void onClick(View v) {
	}

	private void loadShowList() {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("date", dateString);
		// cityName is sent exactly as received, with no mapping of a default city to an empty
		// value.
		requestParameters.put("cityName", cityString);
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.GET_DAY_SHOW_LIST, DataLevel.DATA_LEVEL_SER),
				requestParameters);
		showLoading();
	}

	@Override
	protected void myHanleMessage(Message msg) {
		Bundle bundle = msg.getData();
		Serializable actionObj = bundle.getSerializable("action");
		// The loading dialog is closed on every reply before it is inspected.
		dismissMpDialog();
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:
			if (msg.obj != null && (msg.obj instanceof String)) {
				if (actionObj != null && actionObj instanceof RequestAction) {
					RequestAction action = (RequestAction) actionObj;
					// Only a String payload tagged with the day-list action replaces the list
					// contents.
					if (Hdata.GET_DAY_SHOW_LIST.equals(action.getValue())) {
						CalendarMoreShowListBean bean = mGson
								.fromJson((String) msg.obj, CalendarMoreShowListBean.class);
						showAdapter.clearList();
						showAdapter.addListBottom(bean.getShowList());
					}
				}
			}
			break;

		// A failure keeps whatever list was already shown and only toasts the message of a
		// BaseException payload.
		default:
			if (msg.obj != null) {
				if (msg.obj instanceof BaseException) {
					BaseException e = (BaseException) msg.obj;
					UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is read from the parent's own adapter and cast to ShowBean; its id is passed on
		// under key_show_id.
		ShowBean tBean = (ShowBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, ShowDetailActivity.class);
		intent.putExtra("key_show_id", tBean.getId());
		startActivity(intent);
	}

}
