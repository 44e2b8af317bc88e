/*
 * Shows a month-by-month event calendar. A title-bar button opens a sliding list of six upcoming
 * months, and picking one requests that month's day list from the server and fills the main list.
 * initViews builds the month labels, loads the first month and syncs the title. After that, each
 * selection repeats load, hide and title refresh, with selectDateIndex as the shared cursor.
 * Replies arrive through myHanleMessage, which fills or clears the day adapter, and touches
 * outside the open month list close it instead of reaching the screen beneath.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.CalendarMonthShowListBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.CalendarDateListAdapter;
import com.privirix.ui.adapt.CalendarShowListAdapter;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 赛历活动类
 */
public class CalendarActivity extends BaseActivity {
	private TextView dateBtn;
	private ListView listView;
	// 月份列表框
	private ListView dateLv;
	private TranslateAnimation mHiddenAction;
	private TranslateAnimation mShowAction;

	// 月份列表框是否打开状态
	private boolean isDateGridViewOpenning = false;
	private List<String> dateList;
	/**
	 * Index into dateList of the month being shown. It starts at 0, the current month, and is only
	 * ever set from a row position in the six-row month list.
	 */
	private int selectDateIndex = 0;
	private String cityString;

	// 最多显示月份
	private static final int MAX_MONTH_COUNT = 6;
	private CalendarShowListAdapter<CalendarMonthShowListBean.CalendarDayShowListBean> dayAdapter;
	private CalendarDateListAdapter<String> dateListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before calling super.onCreate, so it is already in place for anything
		// the base class does there.
		setContentView(R.layout.activity_calendar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		TextView titleTv = (TextView) findViewById(R.id.base_title_tv_titletextView);
		titleTv.setText(getString(R.string.title_activity_calendar));
		dateBtn = (TextView) findViewById(R.id.base_title_tv_right_ibutton);
		dateBtn.setBackgroundResource(R.drawable.bg_gray_border);
		dateBtn.setPadding(20, 10, 20, 10);
		dateBtn.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				getResources()
						.getDrawable(R.drawable.calendar_time_down), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Only the right margin is converted from dp to pixels; the padding above is given in raw
		// pixels.
		layoutParams.setMargins(0, 0, CCTools.dip2px(this, 10), 0);
		dateBtn.setLayoutParams(layoutParams);
		listView = (ListView) findViewById(R.id.calendar_listview);
		dateLv = (ListView) findViewById(R.id.calendar_date_listview);
	}

	@Override
	protected void initViews() {
		cityString = getIntent().getStringExtra("city_name");
		// Slides in from one full own height above its resting spot (Y delta -1 to 0, relative to
		// self) over 200 ms; mHiddenAction below runs the exact reverse.
		mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				-1f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0.0f);
		mShowAction.setDuration(200);
		mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				-1f);
		mHiddenAction.setDuration(200);

		dayAdapter = new CalendarShowListAdapter<CalendarMonthShowListBean.CalendarDayShowListBean>(this);
		listView.setAdapter(dayAdapter);

		dateListAdapter = new CalendarDateListAdapter<String>(this);
		dateLv.setAdapter(dateListAdapter);
		dateBtn.setOnClickListener(this);
		dateLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is saved first because resetTitleInfo reads it to pick the button
				// label, the highlighted row and the month passed to the day adapter.
				selectDateIndex = position;
				loadShowList(dateListAdapter.getItem(position).toString());
				hideDateGridView();
				resetTitleInfo();
			}
		});
		// Must run after dateListAdapter is created, since it fills that adapter, and before the
		// next line, which reads dateList.get(0).
		initDateList();
		loadShowList(dateList.get(0));
		resetTitleInfo();
	}

	/**
	 * 初始化月份列表方法
	 */
	private void initDateList() {
		dateList = new ArrayList<String>();
		// "Now" is taken in the GMT+8 zone, so the starting month follows that zone rather than
		// the device's own.
		Time mTime = new Time("GMT+8");
		mTime.setToNow();
		int mYear = mTime.year;
		// Time.month is zero-based, so adding 1 gives 1..12.
		int mMonth = mTime.month + 1;
		String format = this.getString(R.string.info_calendar_format_date);

		// Months 1..6 fit six entries inside the same year, reaching at most 6+5 = 11; later
		// months spill into the next year.
		if (mMonth <= MAX_MONTH_COUNT) {
			for (int i = 0; i < MAX_MONTH_COUNT; i++) {
				int month = mMonth+i;
				// Months below 10 are passed as a zero-padded String and the rest as an Integer,
				// so the format's placeholder must accept both.
				dateList.add(String.format(format, mYear, (month < 10) ? "0" + month : month));
			}
		} else {
			// Trace for month 8: tmp = 4, so months 08..12 are added (five entries). tmp then
			// becomes 6-4 = 2, and the next loop adds only 01 of the following year, for six in
			// total. For month 12 it adds 12, then 01..05.
			int tmp = 12-mMonth;
			for (int i = 0; i <= tmp; i++) {
				int month = mMonth+i;
				dateList.add(String.format(format, mYear, (month < 10) ? "0" + month : month));
			}
			tmp = MAX_MONTH_COUNT-tmp;
			// 跨年后的月份属于下一年
			for (int i = 1; i < tmp; i++) {
				dateList.add(String.format(format, mYear + 1, (i < 10) ? "0" + i : i));
			}
		}
        // The adapter is cleared first so it holds exactly the six new labels.
        dateListAdapter.clearList();
        dateListAdapter.addListBottom(dateList);
	}

	/**
	 * 重新设置头部区域信息
	 */
	private void resetTitleInfo() {
		String dateString = dateList.get(selectDateIndex);
		dateListAdapter.setSelectDateIndex(selectDateIndex);
		dayAdapter.setMonthString(dateString);
		dayAdapter.setCityString(cityString);
		dateBtn.setText(dateString);
	}

	private void showDateGridView() {
		// The visibility check turns repeat calls into no-ops, so the flag and the animation
		// change only on a real state change.
		if (dateLv != null && dateLv.getVisibility() == View.GONE) {
			isDateGridViewOpenning = true;
			dateLv.startAnimation(mShowAction);
			dateLv.setVisibility(View.VISIBLE);
			// Refreshes the rows so they redraw with the index last passed to setSelectDateIndex.
			dateListAdapter.notifyDataSetChanged();
		}
	}

	private void hideDateGridView() {
		if (dateLv != null && dateLv.getVisibility() == View.VISIBLE) {
			isDateGridViewOpenning = false;
			dateLv.startAnimation(mHiddenAction);
			dateLv.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载赛历列表数据
	 */
	private void loadShowList(String monthString) {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("month", monthString);
		// When the city equals the default-city resource string, an empty cityName is sent instead
		// of that text.
		requestParameters.put("cityName",
				getString(R.string.info_calendar_city_default).equals(cityString) ? "" : cityString);
		// The request is asynchronous. Its result comes back as a Message to myHandler and is
		// handled in myHanleMessage, with the RequestAction stored under "action".
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.GET_MONTH_SHOW_LIST, DataLevel.DATA_LEVEL_SER),
				requestParameters);
		showLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_tv_right_ibutton:
			if (isDateGridViewOpenning) {
				hideDateGridView();
			} else {
				showDateGridView();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		Bundle bundle = msg.getData();
		Serializable actionObj = bundle.getSerializable("action");
		// The loading dialog is closed for every reply, success or failure, before the reply is
		// inspected.
		dismissMpDialog();
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:
			if (msg.obj != null && (msg.obj instanceof String)) {
				if (actionObj != null && actionObj instanceof RequestAction) {
					RequestAction action = (RequestAction) actionObj;
					// Only a String payload tagged with the month-list action is parsed; other
					// successful replies leave the list as it is.
					if (Hdata.GET_MONTH_SHOW_LIST.equals(action.getValue())) {
						CalendarMonthShowListBean monthShowListBean = mGson
								.fromJson((String) msg.obj, CalendarMonthShowListBean.class);
						dayAdapter.clearList();
						dayAdapter.addListBottom(monthShowListBean.getShowDayList());
					}

				}
			}
			break;

		default:
			if (msg.obj != null) {
				if (msg.obj instanceof BaseException) {
					BaseException e = (BaseException) msg.obj;
					UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
				}
			}
			// On any failure the day list is emptied, so entries from a previously loaded month
			// are not left beside the newly set title.
			dayAdapter.clearList();
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		boolean result = false;
		// While the month list is closed, every touch goes straight to the normal dispatch below.
		if (dateLv != null && dateLv.getVisibility() == View.VISIBLE) {
			int[] location = new int[2];
			dateLv.getLocationOnScreen(location);
			// A touch whose x or y falls outside the list's on-screen rectangle closes the list.
			// The method then returns false without calling super, so that touch never reaches the
			// views underneath.
			if (dateLv.getVisibility() == View.VISIBLE && x < location[0]
					|| x > (location[0] + dateLv.getWidth())
					|| y < location[1]
					|| y > (location[1] + dateLv.getHeight())) {
				hideDateGridView();
				return result;
			}
		}
		result = super.dispatchTouchEvent(ev);
		return result;
	}

}
