/*
 * Shows one of the user's ticket orders, loaded from the server by the id in the "intent_order_id"
 * extra, and lets the user pay, cancel, view tickets or join a seat grab. Every request goes
 * through DataUtil with myHandler, and its answer comes back in myHanleMessage, which switches on
 * the RequestAction value. Each onResume reloads the order, and setInfos then picks a layout
 * state, fills the views and may start a CountDownTimer. Paying is a chain of calls: the can-pay
 * check, then buyTickets, then either a signed Alipay order run on a worker thread or WeChat
 * parameters fetched and sent as a PayReq. orderBean, timer, payWayList and selectedPayWay are
 * shared across these callbacks.
 */
package com.privirix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.bean.ContacterBean;
import com.privirix.bean.OrderDetailBean;
import com.privirix.bean.PayWayBean;
import com.privirix.bean.WXPayParamBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.pay.AlixId;
import com.privirix.pay.BaseHelper;
import com.privirix.pay.Keys;
import com.privirix.pay.MobileSecurePayHelper;
import com.privirix.pay.Rsa;
import com.privirix.ui.adapt.PayWayListAdapter;
import com.privirix.util.CCTools;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;
import com.lidroid.xutils.exception.BaseException;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Containers for each order state; setLayout shows or hides them according to the computed
	 * status.
	 */
	private View grabLL, noPayLL, payedLL, invalidedLL, canceledLL,
			showInfoLL, wlLL;

	private TextView lookQrcodeBtn, cancelOrderBtn, toPayBtn, toGrabBtn,
			countDownTimeTv, showTitleTv, showLocationTv, showSessionTv,
			orderNoTv, orderTimeTv, ticketNumTv, personTv, amountPriceTv,
			expressPriceTv, subPriceTv, orderPriceTv, payTypeTv, ticketTypeTv,
			wlTypeTv, wlCompanyTv, wlNoTv, wlAddressTv, wlNameTv, wlMobileTv,
			grabNumTv, grabWaitTv, grabStartTv, grabEndTv, noPayTextTv,
			invoiceTitleTv, invoiceDetailTv;

	private ImageView imgIv;
	/**
	 * True for a rob-ticket order whose show status is "3"; set in setInfos and passed to
	 * PayOverActivity by paySuccess.
	 */
	private boolean isGrab = false;

	/**
	 * Used by aliPay to check that the secure payment service is available before paying.
	 */
	private MobileSecurePayHelper mspHelper;

	/**
	 * Message code for the Alipay result that the pay thread posts, so myHanleMessage can tell it
	 * apart from network replies.
	 */
	private static final int RQF_PAY = AlixId.RQF_PAY;

	private ListView payWayLv;
	private PayWayListAdapter payWayListAdapter;
	/**
	 * Only the pay ways whose types field is "1", built from the GET_PAY_ARRAY reply; null until
	 * that reply arrives.
	 */
	private List<PayWayBean> payWayList;
	/**
	 * Index into payWayList; set by onItemClick or by matching the previous payment method, and
	 * read by buyTickets.
	 */
	private int selectedPayWay = 0;

	private ScrollView scrollView;

	/**
	 * Read from the launching intent on each loadData and reused by the cancel request.
	 */
	private String orderId;

	/**
	 * WeChat API handle, registered with the app id in onCreate and used by toWXPay to send the
	 * pay request.
	 */
	private IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mspHelper = new MobileSecurePayHelper(this);
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(getString(R.string.weixin_app_id));
		setContentView(R.layout.activity_order_info);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reloads the order every time the screen comes to the front, so the state is fresh after
	 * returning from the pay or seat-selection screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showLoading();
		loadData();
	}

	/**
	 * Undoes the StaticDataUtil.runningActivities.add done by paySuccess and the seat-grab branch,
	 * so that once the user comes back this screen is no longer tracked there.
	 */
	@Override
	protected void onRestart() {
		StaticDataUtil.runningActivities.remove(this);
		super.onRestart();
	}

	/**
	 * Shared by the unpaid countdown and the grab countdown; loadData and onDestroy cancel it, so
	 * at most one of them runs after a reload.
	 */
	CountDownTimer timer;

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Clears the order JSON that setInfos and the seat-grab reply write into preferences.
		UtilSharePreferences.putString(this, SP_NAME, "key_order_json", "");
		super.onDestroy();
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView))
				.setText(getString(R.string.title_activity_order_info));
		grabLL = findViewById(R.id.order_info_garb_layout);
		noPayLL = findViewById(R.id.order_info_no_pay_layout);
		payedLL = findViewById(R.id.order_info_payed_layout);
		invalidedLL = findViewById(R.id.order_info_invalided_layout);
		canceledLL = findViewById(R.id.order_info_canceled_layout);
		lookQrcodeBtn = (TextView) findViewById(R.id.order_info_look_qrcode_btn);
		showInfoLL = findViewById(R.id.order_info_show_info_layout);
		wlLL = findViewById(R.id.order_info_wl_layout);
		imgIv = (ImageView) findViewById(R.id.order_info_img_iv);
		showTitleTv = (TextView) findViewById(R.id.order_info_show_title_tv);
		showLocationTv = (TextView) findViewById(R.id.order_info_show_location_tv);
		showSessionTv = (TextView) findViewById(R.id.order_info_show_sission_tv);
		orderNoTv = (TextView) findViewById(R.id.order_info_order_no_tv);
		orderTimeTv = (TextView) findViewById(R.id.order_info_order_time_tv);
		ticketNumTv = (TextView) findViewById(R.id.order_info_order_ticket_num_tv);
		personTv = (TextView) findViewById(R.id.order_info_order_person_tv);
		amountPriceTv = (TextView) findViewById(R.id.order_info_order_amount_price_tv);
		expressPriceTv = (TextView) findViewById(R.id.order_info_order_express_price_tv);
		subPriceTv = (TextView) findViewById(R.id.order_info_order_sub_price_tv);
		orderPriceTv = (TextView) findViewById(R.id.order_info_order_order_price_tv);
		payTypeTv = (TextView) findViewById(R.id.order_info_pay_type_tv);
		ticketTypeTv = (TextView) findViewById(R.id.order_info_ticket_type_tv);
		wlTypeTv = (TextView) findViewById(R.id.order_info_wl_type_tv);
		wlCompanyTv = (TextView) findViewById(R.id.order_info_wl_company_tv);
		wlNoTv = (TextView) findViewById(R.id.order_info_wl_no_tv);
		wlAddressTv = (TextView) findViewById(R.id.order_info_wl_address_tv);
		wlNameTv = (TextView) findViewById(R.id.order_info_wl_person_name_tv);
		wlMobileTv = (TextView) findViewById(R.id.order_info_wl_mobile_tv);
		noPayTextTv = (TextView) findViewById(R.id.order_info_no_pay_time_text_tv);
		cancelOrderBtn = (TextView) findViewById(R.id.order_info_no_pay_cancel_order_btn);
		toPayBtn = (TextView) findViewById(R.id.order_info_no_pay_to_pay_btn);
		countDownTimeTv = (TextView) findViewById(R.id.order_info_count_down_time_tv);
		grabNumTv = (TextView) findViewById(R.id.order_info_grab_num_tv);
		grabWaitTv = (TextView) findViewById(R.id.order_info_grab_wait_tv);
		grabStartTv = (TextView) findViewById(R.id.order_info_grab_start_tv);
		grabEndTv = (TextView) findViewById(R.id.order_info_grab_end_tv);
		toGrabBtn = (TextView) findViewById(R.id.order_info_to_grab_btn);
		invoiceTitleTv = (TextView) findViewById(R.id.order_info_invoice_title_tv);
		invoiceDetailTv = (TextView) findViewById(R.id.order_info_invoice_detaile_tv);
		payWayLv = (ListView) findViewById(R.id.order_info_pay_lv);
		scrollView = (ScrollView) findViewById(R.id.order_info_scrollview);
	}

	@Override
	protected void initViews() {
		// AppConstants.overtime is put into the string resource; the span offsets below expect the
		// formatted text to be at least 9 characters long, or setSpan would throw.
		String noPayText = String.format(
				getString(R.string.order_info_no_pay_time_text),
				AppConstants.overtime);
		SpannableStringBuilder builder = new SpannableStringBuilder(noPayText);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.order_info_no_pay_red));
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.text_btn));
		builder.setSpan(blackSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Characters 5 to 8 of the formatted text are drawn in the red colour and the rest in the
		// text colour.
		builder.setSpan(redSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(blackSpan, 9, noPayText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		noPayTextTv.setText(builder);
		imgIv.setOnClickListener(this);
		showInfoLL.setOnClickListener(this);
		lookQrcodeBtn.setOnClickListener(this);
		cancelOrderBtn.setOnClickListener(this);
		toPayBtn.setOnClickListener(this);
		toGrabBtn.setOnClickListener(this);

		// Pay-way rows stay empty until the GET_PAY_ARRAY reply fills the adapter.
		payWayListAdapter = new PayWayListAdapter(this);
		payWayLv.setAdapter(payWayListAdapter);
		payWayLv.setOnItemClickListener(this);
	}

	/**
	 * 根据订单状态显示相应布局
	 * 
	 * status 订单状态，0代表未支付，1代表已支付，2代表已失效，3代表已取消,4代表是抢票并拼团中
	 */
	@SuppressLint("NewApi")
	private void setLayout(int orderStatus) {
		// orderStatus is the value computed by setInfos, not always the raw server status: 4 means
		// a grab in progress, and 2 is also used for an unpaid order whose countdown has run out.
		// Any other value changes nothing.
		switch (orderStatus) {
		// Unpaid: asks for the pay ways and counts down the seconds left to pay. A countdown equal
		// to the default_person string is treated as missing, so only a toast is shown.
		case 0:
			// payTx隐藏，payListview显示,拉取后台数据并显示
			getpayArray();
			payTypeTv.setVisibility(View.GONE);
			payWayLv.setVisibility(View.VISIBLE);

			noPayLL.setVisibility(View.VISIBLE);
			// 1.得到count_down时间,2.在倒计时TextView上显示

			if (orderBean.getCountdown().equals(
					getString(R.string.default_person))) {
				UtilToast.showToast(this, "conutdown 字段有误");
			} else {
				// The countdown is in seconds; for example "125" gives a 125000 ms timer that
				// ticks once a second.
				timer = new CountDownTimer(
						Long.parseLong(orderBean.getCountdown()) * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Minutes are not wrapped into hours: 125 s shows "02:05", while 3725 s
						// shows "62:05".
						int secondsLeft = (int) (millisUntilFinished / 1000);
						int second = secondsLeft % 60;
						int minute = secondsLeft / 60;

						countDownTimeTv.setText((minute > 9 ? minute : "0"
								+ minute)
								+ ":" + (second > 9 ? second : "0" + second));

					}

					@Override
					public void onFinish() {
						countDownTimeTv.setText("该订单已过期");
						// Reloading lets setInfos turn a countdown of zero or less into status 2,
						// the expired layout.
						loadData();
					}
				};
				timer.start();
				// 3.如订单超时，倒计时TextView显示"订单已过期",并重新刷新UI

			}
			break;
		// Paid: shows the payment method text in place of the pay list and offers the ticket QR
		// code view.
		case 1:
			// payTx显示，payListview隐藏
			payTypeTv.setVisibility(View.VISIBLE);
			payWayLv.setVisibility(View.GONE);

			grabLL.setVisibility(View.GONE);
			payedLL.setVisibility(View.VISIBLE);
			lookQrcodeBtn.setVisibility(View.VISIBLE);
			// 如果是纸质票，则该布局只有订单信息可点击
			if (orderBean.getTicketType() == 2) {
				// For a paper ticket (ticket type 2) the QR button becomes a plain disabled label,
				// so only the order information stays clickable.
				lookQrcodeBtn.setBackground(null);
				lookQrcodeBtn.setTextColor(getResources().getColor(
						R.color.order_info_paper_ticket));
				lookQrcodeBtn
						.setText(getString(R.string.info_item_my_ticket_package_paper_ticket));
				lookQrcodeBtn.setEnabled(false);
			}

			break;
		case 2:
			// payTx显示，payListview隐藏
			payTypeTv.setVisibility(View.VISIBLE);
			payWayLv.setVisibility(View.GONE);

			noPayLL.setVisibility(View.GONE);
			invalidedLL.setVisibility(View.VISIBLE);

			break;
		case 3:
			// payTx显示，payListview隐藏

			payTypeTv.setVisibility(View.VISIBLE);
			payWayLv.setVisibility(View.GONE);

			noPayLL.setVisibility(View.GONE);
			canceledLL.setVisibility(View.VISIBLE);

			break;

		// Grab in progress: isGrouped "0" means no group yet, so the grab button is disabled; "1"
		// shows the grab window and unlocks the button once the countdown is zero or less. Any
		// other value leaves the labels as they are.
		case 4:

			grabLL.setVisibility(View.VISIBLE);
			grabNumTv.setText(orderBean.getNumber());
			// 根据拼团情况设置布局
			if (orderBean.getIsGrouped().equals("0")) {
				// 未拼团
				grabStartTv.setText(getString(R.string.default_person));
				grabEndTv.setText(getString(R.string.default_person));
				grabWaitTv.setText(getString(R.string.order_info_wait_group_text));
				grabWaitTv.setBackground(null);
				grabWaitTv
						.setTextColor(getResources().getColor(R.color.order_info_wait_group_text));
				toGrabBtn.setBackgroundResource(R.drawable.bg_btn_grab_no);
				toGrabBtn.setEnabled(false);

			} else if (orderBean.getIsGrouped().equals("1")) {
				// 已拼团 设置拼团日期
				grabStartTv.setText(orderBean.getRobSeatStart());
				grabEndTv.setText(orderBean.getRobSeatEnd());
				grabWaitTv.setBackgroundResource(R.drawable.bg_btn_grab_time);
				grabWaitTv.setTextColor(getResources().getColor(
						R.color.order_info_grab_time_text));
				// 根据countdown判断是否显示倒计时
				
				if (orderBean.getCountdown().equals(
						getString(R.string.default_person))) {
					UtilToast.showToast(this, "conutdown 字段有误");
				} else {
						if (Long.parseLong(orderBean.getCountdown()) <= 0) {
							grabWaitTv
									.setText(getString(R.string.order_info_group_text));
							grabWaitTv.setBackground(null);
							grabWaitTv.setTextColor(getResources().getColor(
									R.color.order_info_wait_group_text));
							toGrabBtn.setBackgroundResource(R.drawable.bg_btn_grab_normal);
							toGrabBtn.setEnabled(true);
						} else {
							toGrabBtn.setBackgroundResource(R.drawable.bg_btn_grab_no);
							toGrabBtn.setEnabled(false);
							// 设置倒计时
							timer = new CountDownTimer(
									Long.parseLong(orderBean.getCountdown()) * 1000, 1000) {

								@Override
								public void onTick(long millisUntilFinished) {
									// Splits the remaining seconds into days, hours, minutes and
									// seconds; for example 90061 s gives 1 day, 01 h, 01 min, 01
									// s.
									int secondsLeft = (int) (millisUntilFinished / 1000);
									int second = secondsLeft % 60;
									int minute = secondsLeft / 60 % 60;
									int hour = (secondsLeft / 60 / 60) % 24;
									int day = (secondsLeft / 60 / 60) / 24;
									// 显示距离开始XX天XX时XX分XX秒
									grabWaitTv
									.setText(String.format(getString(R.string.order_info_grab_time_text), day,(hour > 9 ? hour : "0"
											+ hour),(minute > 9 ? minute : "0"
													+ minute),(second > 9 ? second : "0"
															+ second)));
									

								}

								// When the timer ends, it switches to the same look as a countdown
								// that was already zero or less, and enables the grab button.
								@Override
								public void onFinish() {
									// 倒计时结束后恢复文字显示
									grabWaitTv
											.setText(getString(R.string.order_info_group_text));
									grabWaitTv.setBackground(null);
									grabWaitTv
											.setTextColor(getResources().getColor(
													R.color.order_info_wait_group_text));
									toGrabBtn.setBackgroundResource(R.drawable.bg_btn_grab_normal);
									toGrabBtn.setEnabled(true);
								}
							};
							timer.start();
							
						}
						

				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Asks the server whether the seat grab can start; the canRobSeat reply is handled in
		// myHanleMessage.
		case R.id.order_info_to_grab_btn:
			if (isLogined() && orderBean != null) {
				HashMap<String, String> requestParameters = new HashMap<String, String>();
				requestParameters.put("userId", AppApplication
						.getLoginResultBean(this).getId());
				requestParameters.put("orderNo", orderBean.getOrder_no());
				DataUtil.getInstance().getData(
						this,
						myHandler,
						new RequestAction(Hdata.IF_START_ROBSEAT,
								DataLevel.DATA_LEVEL_SER), requestParameters,
						true);
				showLoading();
			}
			break;

		case R.id.order_info_no_pay_cancel_order_btn:
			cancelOrder();
			break;

		// Does not pay at once: it first asks the server whether the order can still be paid, and
		// buyTickets runs only on a successful reply.
		case R.id.order_info_no_pay_to_pay_btn:
			isCanToPay();

			break;
		case R.id.order_info_img_iv:
			if (orderBean != null) {
				intent.setClass(this, ShowDetailActivity.class);
				intent.putExtra("key_show_id", orderBean.getShow_id());
				startActivity(intent);
			}
			break;

		// The ticket screen opens even when no order is loaded yet, just without the order number
		// and title extras.
		case R.id.order_info_look_qrcode_btn:
			intent.setClass(this, TicketDetailActivity.class);
			if (orderBean != null) {
				intent.putExtra("_order_no", orderBean.getOrder_no());
				intent.putExtra("title", orderBean.getTitle());
			}
			startActivity(intent);
			break;

		case R.id.order_info_show_info_layout:
			if (orderBean != null) {
				intent.setClass(this, ShowDetailActivity.class);
				intent.putExtra("key_show_id", orderBean.getShow_id());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Null until the first order-detail reply is parsed; the click handlers and payment methods
	 * read it.
	 */
	protected OrderDetailBean orderBean;

	/**
	 * 从网络获取订单信息
	 */
	private void loadData() {
		// Stops any running countdown so that setLayout can start a new one for the reloaded data
		// without two timers updating the views.
		if (timer != null) {
			timer.cancel();
		}
		if (isLogined()) {
			// If the user is not logged in, no request is sent and the loading indicator stays up.
			orderId = getIntent().getStringExtra("intent_order_id");
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("id", orderId);
			requestParameters.put("userId", loginResultBean.getId());
			DataUtil.getInstance().getData(
					this,
					myHandler,
					new RequestAction(Hdata.GET_USER_ORDER_DETAIL,
							DataLevel.DATA_LEVEL_SER), requestParameters);
		}

	}

	/**
	 * 取消订单
	 */
	protected void cancelOrder() {
		// Sends the cancel request only after the second button of the confirmation dialog is
		// pressed; a successful reply shows a toast and closes the screen.
		if (isLogined()) {
			ViewUtil.show2BtnDialog(this, R.string.warn_cancel_order,
					R.string.info_cancel, R.string.info_confirm,
					new ViewUtil.MyDialog2BtnOnClickListener() {
						@Override
						public Void btn1Onclick() {
							return null;
						}

						@Override
						public Void btn2Onclick() {
							showLoading();
							HashMap<String, String> requestParameters = new HashMap<String, String>();
							requestParameters.put("id", orderId);
							requestParameters.put("userId", AppApplication
									.getLoginResultBean(OrderInfoActivity.this)
									.getId());
							DataUtil.getInstance().getData(
									OrderInfoActivity.this,
									myHandler,
									new RequestAction(Hdata.CANCEL_ORDER,
											DataLevel.DATA_LEVEL_SER),
									requestParameters);
							return null;
						}
					});
		}
	}

	/**
	 * First step of paying: it sends IF_ORDER_CAN_PAY, then a success reply calls buyTickets, and
	 * a failure reply shows the "cannot pay" toast in the default branch of myHanleMessage.
	 */
	private void isCanToPay() {
		if (!TextUtils.isEmpty(orderBean.getOrder_no()) && loginResultBean != null) {
			// 查询订单是否可以支付
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("userId", loginResultBean.getId());
			requestParameters.put("orderNo", orderBean.getOrder_no());
			DataUtil.getInstance().getData(
					this,
					myHandler,
					new RequestAction(Hdata.IF_ORDER_CAN_PAY,
							DataLevel.DATA_LEVEL_SER), requestParameters, true);

		}
	}

	/**
	 * 付款
	 * */
	protected void buyTickets() {
		// Only the name of the selected pay way decides the channel: a name equal to pay_way_1
		// goes to Alipay, and any other name goes to WeChat.
		if (!isNullOrder()) {

			if (payWayList == null || payWayList.isEmpty()) {// 支付方式未取到或没有可用的
				UtilToast.showToast(this, R.string.toast_order_not_pay);
			} else if (payWayList.get(selectedPayWay).getName()
					.equals(getString(R.string.pay_way_1))) {
				// 支付宝
				aliPay();
			} else {
				wxPay();
			}

		}
	}

	/**
	 * 微信支付参数获取
	 */
	private void wxPay() {
		// Only fetches the signed WeChat parameters; the GET_APP_PAY_PARAM reply passes them to
		// toWXPay.
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("orderNo", orderBean.getOrder_no());
		DataUtil.getInstance().getData(
				this,
				myHandler,
				new RequestAction(Hdata.GET_APP_PAY_PARAM,
						DataLevel.DATA_LEVEL_SER), requestParameters, true);
		showLoading();
		// 根据请求的结果在mHandler中进行支付操作

	}

	/**
	 * 微信支付处理
	 */
	private void toWXPay(WXPayParamBean wxPayParamBean) {

		// Copies the server-provided fields into the request unchanged; the pay result comes back
		// through the WeChat SDK, not through this screen.
		PayReq req = new PayReq();
		req.appId = wxPayParamBean.getAppid();
		req.partnerId = wxPayParamBean.getPartnerid();
		req.prepayId = wxPayParamBean.getPrepayid();
		req.packageValue = wxPayParamBean.getPackages();
		req.nonceStr = wxPayParamBean.getNonceStr();
		req.timeStamp = wxPayParamBean.getTimestamp();
		req.sign = wxPayParamBean.getSign();
		msgApi.sendReq(req);
	}

	private boolean isNullOrder() {
		if (orderBean == null) {
			UtilToast.showToast(this, R.string.error_pay_orderinfo);
			return true;
		}
		return false;
	}

	/**
	 * Builds the order string, signs it with RSA using Keys.PRIVATE, adds the URL-encoded
	 * signature and the sign type, then runs the blocking AliPay.pay call on a new thread and
	 * posts its result to myHandler as RQF_PAY.
	 */
	private void aliPay() {
		// 检测安全支付服务是否被安装
		if (!mspHelper.detectMobile_sp()) {
			return;
		}
		try {
			Log.i("BuyTicketsQueryActivity", "onItemClick");
			String info = getNewOrderInfo();
			// The signature covers exactly the text from getNewOrderInfo, so the sign and
			// sign_type fields must be added after signing and must not be part of the signed
			// text.
			String sign = Rsa.sign(info, Keys.PRIVATE);
			sign = URLEncoder.encode(sign);
			info += ("&sign=\"" + sign + "\"&" + getSignType());
			Log.i("BuyTicketsQueryActivity", "start pay");
			final String orderInfo = info;
			// start the pay.
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(OrderInfoActivity.this,
							myHandler);

					String result = alipay.pay(orderInfo);

					// The message carries no data bundle, so the action read in myHanleMessage is
					// null for this case.
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			UtilToast.showToast(this, R.string.remote_call_failed);
		}

	}

	/**
	 * Builds the Alipay order string as key="value" pairs joined by &; each append closes the
	 * previous value's quote and opens the next one, and the final append closes the last value.
	 */
	private String getNewOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(orderBean.getOrder_no());
		sb.append("\"&subject=\"");
		sb.append(orderBean.getTitle());
		sb.append("\"&body=\"");
		sb.append("场馆：" + orderBean.getStatidum() + "开始时间："
				+ orderBean.getShowTime());
		sb.append("\"&total_fee=\"");
		// Amount charged is the total price plus the express fee, rounded half-up to 2 decimals;
		// for example 180.005 plus 10 gives 190.01.
		sb.append(orderBean.getTotalPrice()
				.add(orderBean.getExpressFee()).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue());
		sb.append("\"&notify_url=\"");
		// 网址需要做URL编码
		sb.append(
				URLEncoder.encode(getString(R.string.alipay_notify_url)));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);
		// overTime is set from the order time and AppConstants.overtime when the order detail is
		// parsed.
		sb.append("\"&it_b_pay=\""
				+ orderBean.getOverTime());
		sb.append("\"");
		return new String(sb);
	}

	private String getSignType() {
		// 仅支持RSA
		return "sign_type=\"RSA\"";
	}

	/**
	 * 从网络加载支付方式
	 */
	private void getpayArray() {
		// Sent with no parameters; the reply fills the pay list and picks the default selection.
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.GET_PAY_ARRAY, DataLevel.DATA_LEVEL_SER),
				requestParameters);
		showLoading();
	}

	/**
	 * Central callback for every request made here and for the Alipay result. The loading dialog
	 * is dismissed first whatever the outcome.
	 */
	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		Bundle bundle = msg.getData();
		Serializable actionObj = bundle.getSerializable("action");
		RequestAction action = (RequestAction) actionObj;

		switch (msg.what) {
		// Pulls out the text between "resultStatus={" and "};memo="; for
		// "resultStatus={9000};memo={}" the start is 0 + 14 and the end is 18, which gives "9000".
		// Only "9000" leads to paySuccess.
		case RQF_PAY: {
			String ret = (String) msg.obj;
			BaseHelper.log("alipay", ret);
			try {

				String tradeStatus = "resultStatus={";
				int statusStart = ret.indexOf("resultStatus=");
				statusStart += tradeStatus.length();

				int statusEnd = ret.indexOf("};memo=");
				tradeStatus = ret.substring(statusStart, statusEnd);
				if (tradeStatus.equals("9000")) {
					paySuccess();
				} else {
					BaseHelper.showDialog(this, "提示", "支付失败",
							R.drawable.infoicon);// 支付失败
				}
			} catch (Exception e) {
				e.printStackTrace();
				BaseHelper.showDialog(this, "提示", ret, R.drawable.infoicon);
			}
		}
			break;
		// 请求成功
		case AppConstants.GET_DATA_SUCCESS:

			// Only String replies tagged with a RequestAction are handled; anything else is
			// ignored.
			if (msg.obj != null && (msg.obj instanceof String)
					&& actionObj != null && actionObj instanceof RequestAction) {
				if (Hdata.GET_USER_ORDER_DETAIL.equals(action.getValue())) {
					orderBean = mGson.fromJson((String) msg.obj,
							OrderDetailBean.class);
					// it_b_pay in the Alipay order comes from this value, so it has to be set
					// before any payment.
					orderBean.setOverTime(CCTools.getOverTime(
							orderBean.getOrderTime(), AppConstants.overtime));
					setInfos();
					
				} else if (Hdata.CANCEL_ORDER.equals(action.getValue())) {
					// Cancellation succeeded, so the screen closes instead of reloading.
					ViewUtil.toast(this, R.string.cancel_order_ok);
					finish();
				} else if (Hdata.IF_ORDER_CAN_PAY.equals(action.getValue())) {
					buyTickets();
				} else if (Hdata.GET_APP_PAY_PARAM.equals(action.getValue())) {
					WXPayParamBean wxPayParamBean = mGson.fromJson((String) msg.obj,
							WXPayParamBean.class);
					toWXPay(wxPayParamBean);
				} else if (Hdata.IF_START_ROBSEAT.equals(action.getValue())) {
					// Stays "" if the JSON has no canRobSeat field, and then none of the branches
					// below reacts.
					String isCan = "";
					try {
						JSONObject resultObject = new JSONObject((String) msg.obj);
						isCan = resultObject.getString("canRobSeat");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (isCan.equals("0")) {
						UtilToast.showToast(this, getString(R.string.order_detail_grab_status_0));
					} else if (isCan.equals("1")) {
						// amount becomes total price plus express fee, the same sum used for the
						// Alipay total, before the order is handed to seat selection.
						orderBean.setAmount(orderBean.getTotalPrice().add(orderBean.getExpressFee()));
						UtilSharePreferences.putString(this,
								 SP_NAME, "key_order_json","");
						UtilSharePreferences.putString(this,
								 SP_NAME, "key_order_json",
								mGson.toJson(orderBean));
						
						if (orderBean != null) {
							//跳转选座界面
							StaticDataUtil.runningActivities.add(this);
							Intent intent = new Intent(this, SelectAreaActivity.class);
							intent.putExtra("isGrab", true);
							intent.putExtra("orderNo", orderBean.getOrder_no());
							intent.putExtra("orderBean", mGson.toJson(orderBean));
							startActivity(intent);
						} else {
							UtilToast.showToast(this, getString(R.string.info_null_back));
						}
					} else if (isCan.equals("2")) {
						UtilToast.showToast(this, getString(R.string.order_detail_grab_status_2));
					} 
					
				} else if (Hdata.GET_PAY_ARRAY.equals(action.getValue())) {
					String payListJson = "";
					try {
						JSONObject resultObject = new JSONObject((String) msg.obj);
						payListJson = resultObject.getString("payArray");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(payListJson)) {
						List<PayWayBean> payAllList = mGson.fromJson(payListJson,
							new TypeToken<List<PayWayBean>>() {
							}.getType());
						// Keeps only entries whose types is "1"; if the reply has no payArray the
						// list is left as it was.
						payWayList = new ArrayList<PayWayBean>();
						for (PayWayBean payWayBean : payAllList) {
							if (payWayBean.getTypes().equals("1")) {
								payWayList.add(payWayBean);
							}
						}

						// 获取上次订单选中支付方式，设置默认值
						String lastPayWayName = getString(R.string.ali_pay);
						if (orderBean.getPaymentMethod().contains(
								getString(R.string.wx_pay))) {
							lastPayWayName = getString(R.string.wx_pay);
						} else if (orderBean.getPaymentMethod().contains(
								getString(R.string.ali_pay))) {
							lastPayWayName = getString(R.string.ali_pay);
						}
						// The last entry whose name contains the previous method's name wins. With
						// no match the index keeps its old value, which is 0 at first.
						for (int i = 0; i < payWayList.size(); i++) {
							if (payWayList.get(i).getName().contains(lastPayWayName)) {
								selectedPayWay = i;
							}
						}
						// The selection is set before the rows are replaced, so the first draw
						// already marks the chosen pay way.
						payWayListAdapter.setSelected(selectedPayWay);
						payWayListAdapter.clearList();
						payWayListAdapter.addListBottom(payWayList);
						// The list sits inside a ScrollView, so its height is fixed to fit every
						// row, and the view then scrolls back to the top.
						ViewUtil.setListViewHeightBasedOnChildren1(payWayLv);
						scrollView.scrollTo(0, 0);
						scrollView.smoothScrollTo(0, 0);
					}
				}

			}
			break;
		// Failure replies: the can-pay and pay-parameter requests get a fixed "cannot pay" toast,
		// and other requests show the BaseException message if one is attached.
		default:
			if (Hdata.IF_ORDER_CAN_PAY.equals(action.getValue())) {
				UtilToast.toastCenter(this,
						getString(R.string.toast_order_not_pay), Toast.LENGTH_LONG);
			} else if (Hdata.GET_APP_PAY_PARAM.equals(action.getValue())) {
				UtilToast.toastCenter(this,
						getString(R.string.toast_order_not_pay), Toast.LENGTH_LONG);
			} else {
				if (msg.obj != null && (msg.obj instanceof BaseException)) {
					UtilToast.toastCenter(this,
							((BaseException) msg.obj).getMessage(), Toast.LENGTH_LONG);
				}
			}
			break;
		}
	}

	/**
	 * Saves the order JSON to preferences, works out the display status, calls setLayout, then
	 * fills the text fields. It is called only after a new orderBean has been parsed.
	 */
	protected void setInfos() {
		if (orderBean != null) {
			UtilSharePreferences.putString(this, SP_NAME, "key_order_json",
					mGson.toJson(orderBean));
			// A grab order is a rob ticket ("1") whose show status is "3"; this flag decides
			// whether paySuccess closes the screen.
			if (orderBean.getIsRobTicket() != null
					&& orderBean.getIsRobTicket().equals("1")
					&& orderBean.getShowStatus() != null
					&& orderBean.getShowStatus().equals("3")) {
				isGrab = true;
			} else {
				isGrab = false;
			}
			//设置文字显示
			//支付状态"status" : "代表0未支付，1已支付，2已失效，3已取消", 4正在拼团中
			int status = orderBean.getStatus();
			//处理抢票情况
			if (status == 1 && orderBean.getIsRobTicket() != null
					&& orderBean.getIsRobTicket().equals("1")
					&& orderBean.getIfRob() != null
					&& orderBean.getIfRob().equals("0")
					&& orderBean.getShowStatus() != null
					&& orderBean.getShowStatus().equals("3")) {
				//创建状态为正在抢票
				status = 4;
			}
			//处理超时
			if (status == 0 && !orderBean.getCountdown().equals(getString(R.string.default_person))
					&& Long.parseLong(orderBean.getCountdown()) <= 0) {
				// An unpaid order whose countdown is zero or less is shown as expired without
				// waiting for a timer.
				status = 2;
			}
			setLayout(status);
			getBitmapUtils().display(imgIv, orderBean.getNewThumb());
			showTitleTv.setText(orderBean.getTitle());
			showLocationTv.setText(orderBean.getStatidum());
			showLocationTv.setText(String.format(getString(R.string.info_item_ticket_detail_city_and_stadium), orderBean.getCity(), orderBean.getStatidum()));
			showSessionTv.setText(orderBean.getShow_round());
			orderNoTv.setText(orderBean.getOrder_no());
			orderTimeTv.setText(CCTools.dateFormat(orderBean.getOrderTime()));
			// Joins the price names one per line and cuts the final newline, so it expects at
			// least one name.
			String priceNames = "";
			for (String str : orderBean.getShow_price_name()) {
				priceNames += str + "\n";
			}
			ticketNumTv.setText(priceNames.substring(0, priceNames.length() - 1));

			List<ContacterBean> contacterBeans = orderBean.getBuyPersonList();
			if (contacterBeans != null && contacterBeans.size() > 0) {
				// Each buyer adds "name  id card" and then the seat on its own line; the last
				// newline is cut before display.
				StringBuilder contacterBuilder = new StringBuilder();
				for (ContacterBean contacterBean : contacterBeans) {
					contacterBuilder
							.append(contacterBean.getRealname())
							.append("  ")// 姓名
							.append(contacterBean.getIdcard())
							.append("\n");// 身份证
					contacterBuilder.append(contacterBean.getSeat()).append(
							"\n");
				}
				personTv.setText(contacterBuilder.toString().substring(0,
						contacterBuilder.toString().length() - 1));
			}
			// Ticket type 2 shows the second delivery text; 1 and any other value show the first.
			switch (orderBean.getTicketType()) {
			case 1:
				ticketTypeTv.setText(getString(R.string.dispatching_type1));
				break;

			case 2:
				ticketTypeTv.setText(getString(R.string.dispatching_type2));
				break;
			default:
				ticketTypeTv.setText(getString(R.string.dispatching_type1));
				break;
			}

			// All three prices use the same money format; the express line shows the
			// dispatching_type3 text instead of a fee when the express type equals it.
			amountPriceTv.setText(String.format(
					getString(R.string.item_my_order_amount),
					orderBean.getTicketsAmount() + ""));
			subPriceTv.setText(String.format(
					getString(R.string.item_my_order_amount),
					orderBean.getDiscountPrice() + ""));
			orderPriceTv.setText(String.format(
					getString(R.string.item_my_order_amount),
					orderBean.getTotalPrice() + ""));
			if (orderBean.getExpressType().equals(getString(R.string.dispatching_type3))) {
				expressPriceTv.setText(getString(R.string.dispatching_type3));
			} else {
				expressPriceTv.setText(String.format(
						getString(R.string.item_my_order_amount),
						orderBean.getExpressFee() + ""));
			}
			
			// The delivery/invoice block is hidden only for a non-paper ticket with invoice type
			// 0; otherwise it is shown, with the wu text for invoice fields when there is no
			// invoice.
			if (orderBean.getTicketType() != 2
					&& orderBean.getInvoiceType() == 0) {
				wlLL.setVisibility(View.GONE);
			} else {
				wlLL.setVisibility(View.VISIBLE);
				if (orderBean.getInvoiceType() == 0) {
					invoiceTitleTv.setText(getString(R.string.wu));
					invoiceDetailTv.setText(getString(R.string.wu));
				} else {
					invoiceTitleTv.setText(orderBean.getInvoiceCompany());
					invoiceDetailTv
							.setText(getString(R.string.info_buy_now_query_invoice_detaile_text));
				}
			}

			
			payTypeTv.setText(orderBean.getPaymentMethod());

			wlTypeTv.setText(orderBean.getExpressType());
			
			// For the dispatching_type5 express type, the company and tracking number show the wu
			// text instead of server values.
			if (orderBean.getExpressType().equals(getString(R.string.dispatching_type5))) {
				wlCompanyTv.setText(getString(R.string.wu));
				wlNoTv.setText(getString(R.string.wu));
			} else {
				wlCompanyTv.setText(orderBean.getLogisticsCompany());
				wlNoTv.setText(orderBean.getLogisticsNo());
			}
			
			
			wlAddressTv.setText(orderBean.getConsigneeAddress());
			wlNameTv.setText(orderBean.getConsignee());
			wlMobileTv.setText(orderBean.getConsigneeMobile());
		}
	}

	/**
	 * Tracks this screen in runningActivities and opens the pay result screen. Only grab orders
	 * close this screen; other orders stay and reload in onResume when the user comes back.
	 */
	private void paySuccess() {
		// 从此页面可以跳转到支付提示页，即隐藏此页面，需要将其加入管理中
		// 订单成功要跳转到支付提示页面
		StaticDataUtil.runningActivities.add(this);
		startActivity(new Intent(this, PayOverActivity.class).putExtra(
				"isGrab", isGrab));

		if (isGrab) {
			finish();
		}
	}

	/**
	 * Selecting a row only changes the highlighted pay way; payment starts from the pay button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPayWay = position;
		payWayListAdapter.setSelected(position);
		payWayListAdapter.notifyDataSetChanged();
	}

}
