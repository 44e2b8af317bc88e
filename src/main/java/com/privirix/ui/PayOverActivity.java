/*
 * Shows the payment-complete screen for the order stored as JSON in shared preferences under
 * "key_order_json". loadData reads the "isGrab" and "isAddJF" extras and the order. For grab
 * orders it starts getNum, which requests a queue number up to 10 times, one more try for each
 * error reply. initViews fills in the order summary, and onCreate can add points to the cached
 * login bean. Each onResume of a non-grab order fetches the order detail to decide whether the
 * action button is shown. Pressing Back clears the stored order and finishes all running
 * activities.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.OrderDetailBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付完成Activity
 *
 */
public class PayOverActivity extends BaseActivity {
	private TextView scoreTv;
	private TextView showTitleTv;
	private TextView showTimeTv;
	private TextView showLocationTv;
	private TextView orderAmountTv;
	private TextView orderTimeTv;
	private TextView orderNoTv;
	private TextView doBtn;
	private TextView textTv;
	private TextView numTv;
	private TextView text2Tv;

	/**
	 * Stays null when the stored JSON is the empty string, because Gson returns null for empty
	 * input.
	 */
	private OrderDetailBean myOrder;

	private boolean isGrab = false;
	private boolean isAddJF = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadData runs first so that myOrder, isGrab and isAddJF are already set when the views
		// are filled.
		loadData();
		setContentView(R.layout.activity_pay_over);
		super.onCreate(savedInstanceState);
		// Points are the stored point value plus the order amount rounded up. For example, "120"
		// plus 35.2 gives "156". Any failure, such as non-numeric points or a null amount, leaves
		// the stored points as they were. A screen recreated from saved state, e.g. after rotation,
		// has added them already.
		if (myOrder != null && isAddJF && savedInstanceState == null) {
			try {
				double price = myOrder.getAmount().doubleValue();
				String totalPointString = String.valueOf((int) (Integer.parseInt(loginResultBean.getPoint()) + Math.ceil(price)));
				loginResultBean.setPoint(totalPointString);
				AppApplication.setLoginResultBean(this, new Gson().toJson(loginResultBean));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Grab orders skip this request and use getNum instead. The request runs on every resume,
		// so the button state is refreshed when the user returns.
		if (!isGrab && myOrder != null) {
			// Reloading the login bean picks up the points that onCreate may have stored.
			loginResultBean = AppApplication.getLoginResultBean(this);
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("id", myOrder.getId());
			requestParameters.put("userId", loginResultBean.getId());
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_USER_ORDER_DETAIL, DataLevel.DATA_LEVEL_SER), requestParameters);
		}
	}

	@Override
	protected void onRestart() {
		// If no order was stored when the screen was created, a restart reads the preferences
		// again and rebuilds the views.
		if (myOrder == null) {
			loadData();
			findViews();
			initViews();
		}
		super.onRestart();
	}

	private void loadData() {
		isGrab = getIntent().getBooleanExtra("isGrab", false);
		isAddJF = getIntent().getBooleanExtra("isAddJF", false);
		myOrder = new Gson().fromJson(UtilSharePreferences.getString(this, SP_NAME, "key_order_json", ""), OrderDetailBean.class);
		if (isGrab) {
			showLoading(getString(R.string.toast_hold_no_get_num));
			getNum();
		}
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_pay_over));
		scoreTv = (TextView) findViewById(R.id.pay_over_score_tv);
		showTitleTv = (TextView) findViewById(R.id.pay_over_show_title_tv);
		showTimeTv = (TextView) findViewById(R.id.pay_over_show_time_tv);
		showLocationTv = (TextView) findViewById(R.id.pay_over_show_location_tv);
		orderAmountTv = (TextView) findViewById(R.id.pay_over_order_amount_tv);
		orderTimeTv = (TextView) findViewById(R.id.pay_over_order_time_tv);
		orderNoTv = (TextView) findViewById(R.id.pay_over_order_no_tv);
		doBtn = (TextView) findViewById(R.id.pay_over_do_btn);
		textTv = (TextView) findViewById(R.id.pay_over_text_tv);
		text2Tv = (TextView) findViewById(R.id.pay_over_hint_text2);
		numTv = (TextView) findViewById(R.id.pay_over_num_tv);
	}

	@Override
	protected void initViews() {
		doBtn.setOnClickListener(this);
		if (myOrder != null) {
			// isGrab wins over ticket type 2. Type 2 only changes the texts and leaves the score
			// line visible.
			if (isGrab || myOrder.getTicketType() == 2) {
				if (isGrab) {
					textTv.setText(getString(R.string.info_pay_over_text2));
					doBtn.setText(getString(R.string.info_pay_over_look_ticket_list_btn));
					text2Tv.setVisibility(View.GONE);
					scoreTv.setVisibility(View.GONE);
					numTv.setVisibility(View.VISIBLE);
				} else if (myOrder.getTicketType() == 2) {
					textTv.setText(getString(R.string.info_pay_over_text2));
					text2Tv.setText(getString(R.string.info_pay_over_hint_text2));
					doBtn.setText(getString(R.string.info_pay_over_look_ticket_list_btn));
				}
			}
			showTitleTv.setText(myOrder.getTitle());
			showTimeTv.setText(myOrder.getShow_round());
			showLocationTv.setText(myOrder.getStatidum());
			// The amount shown is the total price plus the express fee, for example 100 + 10 shown
			// as "110.0" followed by the currency string. The points in onCreate use getAmount
			// instead.
			double price = myOrder.getTotalPrice().add(myOrder.getExpressFee()).doubleValue();
			orderAmountTv.setText(price + getString(R.string.yuan));
			// 下单时间取订单自己的；刚下的单在草稿里还没有下单时间，用当前时间
			orderTimeTv.setText(myOrder.getOrderTime() == null ? CCTools.getTimeString("yyyy-MM-dd HH:mm", new Date())
					: CCTools.dateFormat(myOrder.getOrderTime(), "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));
			orderNoTv.setText(myOrder.getOrder_no());
			try {
				// The score is the amount rounded up, for example 35.2 gives 36. If formatting an
				// int fails, the raw double is formatted instead.
				scoreTv.setText(String.format(getString(R.string.info_pay_over_get_score), (int) Math.ceil(price)));
			} catch (Exception e) {
				scoreTv.setText(String.format(getString(R.string.info_pay_over_get_score), price));
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.pay_over_do_btn:
			// Grab orders and type-2 orders go to MyOrderActivity, and type 2 also adds the
			// isZZTicket flag. All other orders open TicketDetailActivity with the order number
			// and title.
			if (isGrab || (myOrder != null && myOrder.getTicketType() == 2)) {
				intent.setClass(this, MyOrderActivity.class);
				if (myOrder != null && myOrder.getTicketType() == 2) {
					intent.putExtra("isZZTicket", true);
				}
				startActivity(intent);
			} else {
				intent.setClass(this, TicketDetailActivity.class);
				if (myOrder != null) {
					intent.putExtra("_order_no", myOrder.getOrder_no());
					intent.putExtra("title", myOrder.getTitle());
				}
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Counts queue-number attempts for this activity instance. It is never reset, so at most 10
	 * requests are sent.
	 */
	private int numRequestCount = 0;

	/** 代抢单获号 **/
	private void getNum() {

		// After the tenth attempt only the dialog is closed, and no number is shown.
		if (numRequestCount < 10) {
			numRequestCount++;
			if (loginResultBean == null) {
				loginResultBean = AppApplication.getLoginResultBean(this);
			}
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("userId", loginResultBean.getId());
			requestParameters.put("orderNo", myOrder.getOrder_no());
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.NUM_FOR_GET_TICKETS, DataLevel.DATA_LEVEL_SER), requestParameters, true);
		} else {
			dismissMpDialog();
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		Serializable actionObj = msg.getData().getSerializable("action");
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:
			if (msg.obj == null || !(msg.obj instanceof String) || actionObj == null || !(actionObj instanceof RequestAction)) {
				break;
			}
			RequestAction action = (RequestAction) actionObj;
			if (Hdata.NUM_FOR_GET_TICKETS.equals(action.getValue())) {
				dismissMpDialog();
				String number = "";
				try {
					number = new JSONObject((String) msg.obj).getString("number");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// If the number is missing, it stays "" and numTv keeps its previous text.
				if (isGrab && !number.equals("")) {
					String info = String.format(getString(R.string.info_pay_over_queue_number), number);
					SpannableStringBuilder builder = new SpannableStringBuilder(info);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_red));
					ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources().getColor(R.color.buy_now_query_invoice_text));
					// The whole text is first set to black. The following spans then color the
					// part between the end of the prefix string and the start of the suffix string
					// red, at 35 pixels, which is the inserted number.
					builder.setSpan(blackSpan, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(redSpan, getString(R.string.info_pay_over_queue_number_1).length(), info.indexOf(getString(R.string.info_pay_over_queue_number_2)),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(new AbsoluteSizeSpan(35), getString(R.string.info_pay_over_queue_number_1).length(), info.indexOf(getString(R.string.info_pay_over_queue_number_2)),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					numTv.setText(builder);
				}
			} else if (Hdata.GET_USER_ORDER_DETAIL.equals(action.getValue())) {
				OrderDetailBean theOrder = mGson.fromJson((String) msg.obj, OrderDetailBean.class);
				// Status 1 shows the action button. Any other status hides it and switches the
				// hint text.
				if (theOrder.getStatus() == 1) {
					doBtn.setVisibility(View.VISIBLE);
				} else {
					text2Tv.setText(getString(R.string.info_pay_over_hint_text1));
					doBtn.setVisibility(View.GONE);
				}
			}
			break;
		default:
			// A failed queue-number request is retried through getNum without a toast. Other
			// failures show the BaseException message.
			if (actionObj != null && actionObj instanceof RequestAction) {
				RequestAction errorAction = (RequestAction) actionObj;
				if (Hdata.NUM_FOR_GET_TICKETS.equals(errorAction.getValue())) {
					getNum();
					break;
				}
			}
			if (msg.obj == null || !(msg.obj instanceof BaseException)) {
				break;
			}
			BaseException e = (BaseException) msg.obj;
			UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			break;
		}
	}

	public void clearOrderInfo() {
		// Storing "" makes the next loadData produce a null order.
		UtilSharePreferences.putString(this, SP_NAME, "key_order_json", "");
		StaticDataUtil.finishAllRunningActivitys();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The order is cleared when Back goes down, and the event is still passed to super so
			// the default back handling also runs.
			clearOrderInfo();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
