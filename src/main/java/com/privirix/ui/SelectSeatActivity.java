/*
 * Shows a show round's seat map, lets the user build a cart of seats and prices it, then continues
 * to payment or submits a seat grab. The seat map is requested on create. The cart is SeatView's
 * static shoppingCarList, shared with SeatView and the price adapter; DELETE_SEAT and
 * UPDATE_TOTAL_PRICE messages reprice it through updatePriceView. Users who are not logged in
 * first request an SMS code and quick-login; a successful login continues straight into toOrder.
 * Every network reply comes back through myHandler to myHanleMessage, which branches on the
 * RequestAction value. Normal orders are saved as JSON under "key_order_json" before moving on;
 * grab orders are sent to the server and then open the pay-over screen.
 */
package com.privirix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.ContacterBean;
import com.privirix.bean.LoginResultBean;
import com.privirix.bean.OrderDetailBean;
import com.privirix.bean.ShowRoundSeatBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.SelectSeatPriceAdapter;
import com.privirix.ui.view.SeatView;
import com.privirix.util.CCTools;
import com.privirix.util.CheckUtil;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSeatActivity extends BaseActivity {


	public ListView listView;

	ShowRoundSeatBean showRoundSeatBean;

	 /**
	  * Public message codes handled in myHanleMessage: the first rebuilds the cart list and price,
	  * the second removes the cart entry whose position is carried in msg.obj.
	  */
	 public static final int UPDATE_TOTAL_PRICE = 4096;
	 public static final int DELETE_SEAT = 4097;

	 private TextView totalPriceTV;
	 
	 private EditText mobileEt,codeEt;
	 private TextView getCodeBtn;
	 private TextView noticeMobileTv;
	 private TextView changeNoticeMobileBtn;
	 private LinearLayout toLoginBtn;
	 private LinearLayout loginLayout;

	 /**
	  * 用來判斷是否可以购买多张或者抢票多张
	  */
	 public int selectMaxSeatNum = 1;

	 private TextView submitBtn;
	

	 /**
	  * Countdown message codes sent by WaitThread; they share one switch in myHanleMessage with
	  * the codes above and the network result codes.
	  */
	 private static final int REFRESH_WAIT_BUTTON = 1;
	 private static final int RESET_WAIT_BUTTON = 2;
	 
	 private RelativeLayout noticeMobileLayout;
	 /**
	  * These three are only assigned by updatePriceView for a non-empty cart, and toPayMoney
	  * copies them into the order.
	  */
	 private BigDecimal totalPrice;  // 实际支付总价
	 private BigDecimal originalPrice;  // 原始总价（票房价*数量）
	 private BigDecimal couponPrice;   // 优惠金额

	 private OrderDetailBean orderBean = null;

	 /**
	  * Set in initData when the order's isRobTicket is "1"; it picks the submit label, the
	  * SeatView mode and the branch taken in toOrder.
	  */
	 private boolean isGrab = false;

	 /**
	  * 支付成功后通知的手机号码
	  */
	 private String changedMobile= "";

     private final int TO_CHANG_NOTICE_MOBILE = 1001;

     /**
      * Volatile because WaitThread writes it while onClick reads it on the UI thread.
      */
     private volatile boolean isWaitting = false;
     
     /**
      * The number the last code was requested for; submitting requires the typed mobile to still
      * equal it, so editing the number after requesting a code forces a new request.
      */
     private String localMobile ="";
     
     /**
      * Countdown length in seconds; WaitThread sends one tick per second from this value down to
      * 1.
      */
     private int waitTime = 60;

	 ScrollView scrollView;
	 SelectSeatPriceAdapter<ShowRoundSeatBean.SeatBean> seatPriceAdapter;
	 SeatView seatView;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		  // The layout is set before the base onCreate runs, and the seat map is requested
		  // afterwards.
		  setContentView(R.layout.activity_select_seat);
		  super.onCreate(savedInstanceState);
		  // The request only carries orderNo if orderBean is already set at this point.
		  getShowRoundSeat();
	 }

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the mobile field is refilled from the saved login username each
		// time and any unsaved edit is replaced.
		String tel = UtilSharePreferences.getString(this, SP_NAME,
				"login_username", "");
		mobileEt.setText(tel);
		if(TextUtils.isEmpty(changedMobile)){
			if(TextUtils.isEmpty(tel)){
				noticeMobileTv.setText("");
			}else{
				noticeMobileTv.setText(CCTools.hidePartPhoneNo(tel));
			}
		}else{
			noticeMobileTv.setText(CCTools.hidePartPhoneNo(changedMobile));
		}

 
		// Logged-in users see only the notice-number row; others see the login button and the
		// code-login form.
		if(isLogined()){
			noticeMobileLayout.setVisibility(View.VISIBLE);
			toLoginBtn.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
		}else{
			noticeMobileLayout.setVisibility(View.GONE);
			toLoginBtn.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
 		// Dropping the reference means a DELETE_SEAT message handled later would find seatView
 		// null.
 		seatView = null;
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("------- onActivityResult ----------");
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply is used. Because Android calls this before onResume, the new
		// number is shown right away by onResume.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_CHANG_NOTICE_MOBILE:
				changedMobile = data.getStringExtra("mobile");
				break;
			default:
				break;
			}
		}
	}
	
	

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView))
				.setText(getString(R.string.title_activity_select_seat));
		
		totalPriceTV = (TextView) findViewById(R.id.select_seat_total_price_tv);

		listView = (ListView) findViewById(R.id.popwin_select_seat_price_lv);

		submitBtn = (TextView) findViewById(R.id.select_seat_next_btn);
		mobileEt = (EditText) findViewById(R.id.select_login_mobile_et);
		codeEt = (EditText) findViewById(R.id.select_login_code_et);
		getCodeBtn = (TextView) findViewById(R.id.select_login_getcode_btn);
		noticeMobileTv = (TextView) findViewById(R.id.select_notice_mobile_tv);
		changeNoticeMobileBtn = (TextView) findViewById(R.id.select_change_notice_mobile_btn);
		noticeMobileLayout = (RelativeLayout) findViewById(R.id.no_select_notice_mobile_layout);
		toLoginBtn = (LinearLayout) findViewById(R.id.select_to_login_btn);
		loginLayout = (LinearLayout) findViewById(R.id.select_login_layout);
		scrollView=(ScrollView)findViewById(R.id.select_seat_scrollview);
		
	}

	@Override
	protected void initViews() {
		
		// initData must run before updateSelectSeatList and the listeners, since it sets
		// orderBean, isGrab and the submit label.
		initData();

		totalPriceTV.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		getCodeBtn.setOnClickListener(this);
		toLoginBtn.setOnClickListener(this);
		changeNoticeMobileBtn.setOnClickListener(this);
		
		updateSelectSeatList();
	}

	private void initData() {
		// A saved order JSON takes precedence over the "orderBean" intent extra; the extra is only
		// parsed when nothing is saved.
		String orderString = UtilSharePreferences.getString(this, SP_NAME,
				"key_order_json", "");
		if (!TextUtils.isEmpty(orderString)) {
			orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
		} else {
			orderString = getIntent().getStringExtra("orderBean");
			orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
		}
		if (orderBean != null) {
			if (orderBean.getIsRobTicket() != null
					&& orderBean.getIsRobTicket().equals("1")) {
				isGrab = true;
				submitBtn.setText(getString(R.string.info_update_pass_submit));
			} else {

				isGrab = false;
				submitBtn.setText(getString(R.string.info_select_seat_sumbit));
			}
		} else {
			// A missing order only shows a toast; the activity stays open with orderBean null.
			UtilToast.showToast(this, R.string.info_null_back);
		}
		
		// A missing or non-numeric limit keeps the previous value, which is 1 by default.
		String buyNumLimit = getIntent().getStringExtra("_buy_num_limit");
		
		if(!TextUtils.isEmpty(buyNumLimit)){
			try {
				selectMaxSeatNum = Integer.parseInt(buyNumLimit);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 更新选择座位列表
	 */
	private  void updateSelectSeatList(){
		// With no cart list the adapter is skipped, but the price text is still refreshed below.
		if(SeatView.shoppingCarList != null){
			if (seatPriceAdapter == null) {
				seatPriceAdapter = new SelectSeatPriceAdapter<ShowRoundSeatBean.SeatBean>(
						SelectSeatActivity.this, listView);
			}
			// The adapter is emptied and reattached before the cart is added, so each call shows
			// the current cart rather than appending to the old rows.
			seatPriceAdapter.clearList();
			listView.setAdapter(seatPriceAdapter);
			if (SeatView.shoppingCarList.size() > 0) {
				seatPriceAdapter.addListBottom(SeatView.shoppingCarList);
			} else {
				// An empty cart collapses the list and shows the up arrow, matching the collapsed
				// state of the toggle in onClick.
				Drawable arrowDrawable = getResources().getDrawable(R.drawable.select_seat_price_up);
				totalPriceTV.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable
						, null, null, null);
				listView.setVisibility(View.GONE);
			}
		}
		updatePriceView();
	}

	@SuppressLint("UseSparseArrays")
 	private void updatePriceView() {
		String priceText = "";
		if (SeatView.shoppingCarList != null && SeatView.shoppingCarList.size() > 0) {

			// Groups cart seats by priceId. For each position the seat and every later seat with
			// the same priceId form a list, and only the first list per priceId is kept, since
			// later ones are subsets. Example: priceIds [5,7,5] give 5→[s0,s2] and 7→[s1]; at i=2
			// the list [s2] is dropped because 5 is already a key.
			Map<Integer,List<ShowRoundSeatBean.SeatBean>> shoppingCarMap = new HashMap<>();

			for(int i=0;i<SeatView.shoppingCarList.size(); i++) {
				List<ShowRoundSeatBean.SeatBean> seatBeans = new ArrayList<>();
				seatBeans.add(SeatView.shoppingCarList.get(i));
				for(int j=i+1; j<SeatView.shoppingCarList.size(); j++) {
					if(SeatView.shoppingCarList.get(j).getPriceId() == SeatView.shoppingCarList.get(i).getPriceId()) {
						seatBeans.add(SeatView.shoppingCarList.get(j));
					}
				}

				if(!shoppingCarMap.keySet().contains(SeatView.shoppingCarList.get(i).getPriceId())) {
					shoppingCarMap.put(SeatView.shoppingCarList.get(i).getPriceId(),seatBeans);
				}
			}

			// Totals restart at zero on each call, so removing seats lowers them rather than
			// leaving old sums.
			totalPrice = new BigDecimal("0");   // 实际支付总价
			originalPrice = new BigDecimal("0"); // 原始总价（票房价*数量）
			couponPrice =  new BigDecimal("0"); // 优惠金额

			for(Integer priceId:shoppingCarMap.keySet()){
				List<ShowRoundSeatBean.SeatBean> seatBeans =  shoppingCarMap.get(priceId);
				if(seatBeans == null ||seatBeans.size()<=0) {
					continue;
				}
				ShowRoundSeatBean.SeatBean seatBean = seatBeans.get(0);
				// Flags are cleared for the whole group first, so seats that no longer fill a
				// package lose the flag set by an earlier pass.
				for (ShowRoundSeatBean.SeatBean seat : seatBeans) {
					seat.isPackageSell = false;
				}

				// Package pricing: full packages cost packagePrice and leftovers cost the single
				// price. Example: price 100, packageNum 3, packagePrice 250, 7 seats gives tao=2
				// and yu=1, total 250*2+100*1=600, coupon (100*3-250)*2=100 and original 700, so
				// original minus coupon equals total.
				if(seatBean.getIsPackage().equals("1")) {
					 if(seatBeans.size() >= seatBean.getPackageNum()){
						 int tao = seatBeans.size() / seatBean.getPackageNum();
						 int yu = seatBeans.size() % seatBean.getPackageNum();

						 totalPrice = totalPrice.add(seatBean.getPackagePrice().multiply(new BigDecimal(tao)));
						 couponPrice = couponPrice.add(seatBean.getPrice().multiply(new BigDecimal(seatBean.getPackageNum())).subtract(seatBean.getPackagePrice()).multiply(new BigDecimal(tao)));
						 totalPrice = totalPrice.add(seatBean.getPrice().multiply(new BigDecimal(yu)));

						 // Only the first tao*packageNum seats of the group (6 in the example) are
						 // flagged as sold in a package. The remainder stay cleared.
						 for(int i = 0;i < tao*seatBean.getPackageNum(); i++) {
							 seatBeans.get(i).isPackageSell = true;
						 }
					 } else {
						 // A group smaller than one package is charged full price and adds nothing
						 // to the coupon.
						 totalPrice = totalPrice.add(seatBean.getPrice().multiply(new BigDecimal(seatBeans.size())));
					 }
				 } else {
					 totalPrice = totalPrice.add(seatBean.getPrice().multiply(new BigDecimal(seatBeans.size())));
				 }
				// The original price always counts every seat at full price, whether or not a
				// package applied.
				originalPrice = originalPrice.add(seatBean.getPrice().multiply(new BigDecimal(seatBeans.size())));
			}

			// setScale(2, ROUND_HALF_UP) rounds to two decimals (12.345 becomes 12.35). NumberFormat
			// then applies the default locale's grouping and drops trailing zeros.
			priceText = String.format(getString(R.string.info_total_coupon_price),
					NumberFormat.getInstance().format(
							totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()),SeatView.shoppingCarList.size());
		} else {
			// With an empty cart the text shows 0 price and 0 seats, and the three BigDecimal
			// totals keep whatever values they last held.
			priceText = String.format(getString(R.string.info_total_coupon_price),0,0);
		}

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
				priceText);

		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.select_seat_bottom_price));
		ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.select_seat_bottom_num));
		// Gray covers the whole text. Red and a 38-pixel size (AbsoluteSizeSpan takes pixels with
		// this constructor) then cover from the start to one past the first character of the yuan
		// marker, so the amount and its currency sign stand out.
		stringBuilder.setSpan(graySpan, 0, priceText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringBuilder.setSpan(redSpan, 0,
				priceText.indexOf(getString(R.string.yuan)) + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringBuilder.setSpan(new AbsoluteSizeSpan(38), 0,
				priceText.indexOf(getString(R.string.yuan)) + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalPriceTV.setText(stringBuilder);

	}
	
	@Override
	public void onClick(View v) {
		// Both fields are read on every click, even for buttons that ignore them.
		String mobile = mobileEt.getText().toString().trim();
		String code = codeEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.select_change_notice_mobile_btn:

			Intent intent = new Intent(this,VerifyMobileActivity.class);
			startActivityForResult(intent, TO_CHANG_NOTICE_MOBILE);
			break;
			
		case R.id.select_login_getcode_btn:
			// The code is only requested for a valid number, and nothing happens while the
			// previous 60-second countdown is still running.
			if (!CheckUtil.isMobileNO(mobile)) {
				ViewUtil.toast(this, R.string.dialog_login_input_right_username);
				break;
			}
			if( isWaitting ){
				// 倒计时未结束，不重复获取验证码
			}else{
				codeEt.setText("");
				getCode(mobile);
			}
			
			break;
		case R.id.select_to_login_btn:
			
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("key_is_finish_all", false);
			startActivity(loginIntent);
			break;
		// The toggle does nothing for an empty cart, so the list cannot be opened with no seats in
		// it.
		case R.id.select_seat_total_price_tv:
			if( SeatView.shoppingCarList != null &&
					SeatView.shoppingCarList.size() > 0 ){
				
				if( listView.getVisibility() == View.VISIBLE ){
					Drawable arrowDrawable = getResources().getDrawable(R.drawable.select_seat_price_up);
					totalPriceTV.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable
							, null, null, null);
					listView.setVisibility(View.GONE);
				}else{
					Drawable arrowDrawable = getResources().getDrawable(R.drawable.select_seat_price_down);
					totalPriceTV.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable
							, null, null, null);
					listView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.select_seat_next_btn:

			// Logged-in users go straight to toOrder; otherwise the number, the number the code
			// was sent to and the code are checked in turn, and toOrder is called from the
			// QUICK_LOGIN reply.
			if(isLogined()){
				toOrder();
			}else{
				if (!CheckUtil.isMobileNO(mobile)) {
					ViewUtil.toast(this, R.string.dialog_login_input_nodata_username);
					break;
				}

				if(!localMobile.equals(mobile) ){
					ViewUtil.toast(this, R.string.toast_click_getcode);
					break;
				}
				if(!isCode(code) ){
					ViewUtil.toast(this, R.string.forget_pass_input_right_code);
					break;
				}
				doQuickLogin(mobile, code);
			}

			break;

		default:
			break;
		}
	}

	private boolean isCode(String code) {
		// Any six characters pass; whether they are digits is not checked.
		if (!TextUtils.isEmpty(code) && code.length() == 6) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取场次座位图
	 */
	private void getShowRoundSeat() {

		HashMap<String, String> requestParameters = new HashMap<String, String>();

		requestParameters.put("showRoundId",
				getIntent().getStringExtra("key_show_id"));
		requestParameters.put("areaId", getIntent().getStringExtra("_area_id"));
		if (orderBean != null && orderBean.getOrder_no() != null
				&& !TextUtils.isEmpty(orderBean.getOrder_no())) {
			requestParameters.put("orderNo", orderBean.getOrder_no());

		}

		// The reply arrives in myHanleMessage as GET_DATA_SUCCESS with the GET_SHOW_ROUND_SEAT
		// action, where the SeatView is built.
		DataUtil.getInstance().getData(
				this,
				myHandler,
				new RequestAction(Hdata.GET_SHOW_ROUND_SEAT,
						DataLevel.DATA_LEVEL_SER), requestParameters);
		showLoading();
	}

	private void buyTickets() {
		
		// The cart size is checked first, so totalPrice is only read once there is at least one
		// seat. A total below 0.001, for example 0.00, counts as having no price.
		if(SeatView.shoppingCarList.size() < 1 ){
			UtilToast.showToast(this,R.string.select_tickets_please);
		}else if (totalPrice.doubleValue() < 0.001) {

			UtilToast.showToast(this, getString(R.string.info_no_price));

		} else {
			toPayMoney();
		}

	}

	private void toPayMoney() {
		// Registering here lets finishAllRunningActivitys, used after a failed grab, close this
		// screen too.
		StaticDataUtil.runningActivities.add(this);

		if (orderBean != null) {
			// ticketsAmount gets the full-price sum, amount and totalPrice get the payable sum,
			// and discountPrice gets the coupon. The JSON saved next is what initData reads first
			// on a later visit.
			orderBean.setTicketsAmount(originalPrice);
			orderBean.setAmount(totalPrice);
			orderBean.setTotalPrice(totalPrice);
			orderBean.setCartList(SeatView.shoppingCarList);
			orderBean.setDiscountPrice(couponPrice);
			UtilSharePreferences.putString(this, SP_NAME, "key_order_json",
					mGson.toJson(orderBean));
			Intent intent = new Intent(this, SelectQueryActivity.class);
			startActivity(intent);
		} else {
			UtilToast.showToast(this, getString(R.string.info_no_data));
		}

	}


	/**
	 * The cart is sent as a JSON string {"cartList":[...]} built by getGrabInfo, together with the
	 * order's count and number.
	 */
	private void submitGrab() {
		HashMap<String, String> requestParameters = new HashMap<>();

		requestParameters.put("userId", loginResultBean.getId());
		requestParameters.put("count", orderBean.getCount()+"");
		requestParameters.put("orderNo", orderBean.getOrder_no());
		requestParameters.put("shoppingCar", "{\"cartList\":"+getGrabInfo(SeatView.shoppingCarList,orderBean.getBuyPersonList() )+"}");
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.ROB_SEAT_BY_ORDER,
						DataLevel.DATA_LEVEL_SER), requestParameters, true);
		showLoading();
	}

	/**
	 * Pairs cart seat i with buyer i, so buyPersonList needs at least as many entries as the cart.
	 * Two seats give [{"seatId":"a","ticketNo":"x"},{"seatId":"b","ticketNo":"y"}], with commas
	 * only between items.
	 */
	public static String getGrabInfo(List<ShowRoundSeatBean.SeatBean> shoppingCarList,List<ContacterBean>buyPersonList){

		StringBuilder sb = new StringBuilder("[");
		for(int i=0; i<shoppingCarList.size(); i++){
			sb.append("{\"seatId\":\""+shoppingCarList.get(i).getSeatId()+"\",\"ticketNo\":\""+buyPersonList.get(i).getTicketNo()+"\"}");
			
			if( i != shoppingCarList.size()-1 ){
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * localMobile is recorded before the request, and the countdown starts at once without waiting
	 * for the server reply.
	 */
	private void getCode(String mobile) {
		ViewUtil.hideKeyboard(this, getCodeBtn);
		localMobile = mobile;
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("mobile", mobile);
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.QL_VERIFICATION_CODE, DataLevel.DATA_LEVEL_SER),
				requestParameters);
		new WaitThread().start();
		showLoading();
	}
	
	private void doQuickLogin(String mobile, String code) {
		
		ViewUtil.hideKeyboard(this, submitBtn);
		// The number is saved as the login username before the reply arrives, so onResume shows it
		// even if the login fails.
		UtilSharePreferences.putString(this, SP_NAME,
				"login_username", mobile);
		
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("mobile", mobile);
		requestParameters.put("verificationCode", code);
		
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.QUICK_LOGIN, DataLevel.DATA_LEVEL_SER),
				requestParameters);
		showLoading();
		
	}
	
	/**
	 * Sends REFRESH_WAIT_BUTTON with the seconds left in arg1, then RESET_WAIT_BUTTON; isWaitting
	 * stays true for the whole run. The handler applies the text changes on its own thread.
	 */
	class WaitThread extends Thread{
		@Override
		public void run() {
			isWaitting = true;
			for(int i=waitTime; i>0; i--){
				Message message=myHandler.obtainMessage(REFRESH_WAIT_BUTTON);
				message.arg1 = i;
				message.sendToTarget();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Message message=myHandler.obtainMessage(RESET_WAIT_BUTTON);
			message.sendToTarget();
			isWaitting = false;
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		
		// Every message, including countdown ticks, dismisses the loading dialog.
		dismissMpDialog();
		
		Serializable actionObj = msg.getData().getSerializable("action");
		
		switch (msg.what) {
		
		//获取验证码等待计时
		case REFRESH_WAIT_BUTTON:
			getCodeBtn.setTextSize(12);
			getCodeBtn.setText(String.format(getString(R.string.info_forget_pass_wait_info), msg.arg1));
			break;
		case RESET_WAIT_BUTTON:
			getCodeBtn.setTextSize(12);
			getCodeBtn.setText(R.string.info_forget_pass_getcode_again);
			break;
			
		case UPDATE_TOTAL_PRICE:
			updateSelectSeatList();
			break;
		
		case DELETE_SEAT:
			// The cast to the primitive int makes remove use the position overload rather than
			// remove(Object). The seat view is then redrawn and the list and price are rebuilt.
			int index = (int) msg.obj;
			SeatView.shoppingCarList.remove(index);
			seatView.invalidate();
			updateSelectSeatList();
			break;

		// 数据加载完成
		case AppConstants.GET_DATA_SUCCESS:
			if (msg.obj != null && msg.obj instanceof String
					&& actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;

				if (Hdata.GET_SHOW_ROUND_SEAT.equals(action.getValue()) ) {
					
					// Each seat-map reply replaces any earlier SeatView in the container with a
					// new one.
					showRoundSeatBean = mGson.fromJson((String) msg.obj,
							ShowRoundSeatBean.class);
					if (showRoundSeatBean != null) {
						
						LinearLayout seatViewContainer = (LinearLayout) findViewById(R.id.seatviewcont);
						seatViewContainer.removeAllViews();
						seatView = new SeatView(this);
						seatView.setIsGrab(isGrab);
						seatView.setData(this, showRoundSeatBean,scrollView);
						seatViewContainer.addView(seatView);
					}

				}else if(Hdata.QL_VERIFICATION_CODE.equals(action.getValue())){
					// 验证码已发送，无需处理
				}else if(Hdata.QUICK_LOGIN.equals(action.getValue())){
					
					// A non-empty reply counts as success. After the login result is stored,
					// onResume is called to switch the layout to the logged-in state, and then the
					// order continues.
					if( !TextUtils.isEmpty((String)msg.obj) ){
						UtilToast.showToast(this, R.string.toast_login_success);
						AppApplication.setLoginResultBean(this, (String)msg.obj);
						onResume();
						toOrder();
						loadTickets();
						
					}else{
						UtilToast.showToast(this, R.string.toast_login_error);
					}
					
				}else if (Hdata.ROB_SEAT_BY_ORDER.equals(action.getValue())) {

					// The grab reply fills the stored order, with totalPrice parsed from the
					// paidAmount string, before saving it and moving to the pay-over screen;
					// finish removes this screen from the back stack.
					GrabBean grabBean = mGson.fromJson((String)msg.obj,GrabBean.class);
					//生成预订订单信息
					orderBean.setOrder_no(grabBean.getOrderNo());
					orderBean.setOrderTime(grabBean.getOrderTime());
					orderBean.setShow_id(grabBean.getShow_id());
					orderBean.setTitle(grabBean.getTitle());
					orderBean.setShow_round(grabBean.getShow_round());
					orderBean.setStartDateId(grabBean.getStartDateId());
					orderBean.setStatidum(grabBean.getStadium());
					orderBean.setTotalPrice(new BigDecimal(grabBean.getPaidAmount()));

					UtilToast.showToast(this,getString(R.string.alert_select_grab_success));

					UtilSharePreferences.putString(this, SP_NAME,
							"key_order_json", mGson.toJson(orderBean));
					Intent intent = new Intent(this, PayOverActivity.class);
					intent.putExtra("isGrab", false);
					intent.putExtra("isAddJF",false);
					startActivity(intent);

					finish();

				}

			}
			break;
		default:
			
			// Failures end here. A failed grab shows a dialog whose confirm closes every
			// registered running activity and this one; it casts msg.obj to BaseException.
			if (actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if( Hdata.ROB_SEAT_BY_ORDER.equals(action.getValue())){
					ViewUtil.showDialog(this, (((BaseException) msg.obj).getMessage()),R.string.info_confirm, new ViewUtil.MyDialogBtnOnClickListener() {

						@Override
						public Void btnOnclick() {

							StaticDataUtil.finishAllRunningActivitys();
							finish();
							return null;
						}
					});
					break;
				}
			}
			
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(),Toast.LENGTH_LONG);
			}
			break;
			
		}
	}
	
	/**
	 * The typed number is validated only when no notice number was chosen on the verify screen.
	 * Example in grab mode: a limit of 2 with 1 seat shows the missing-seat toast with 1.
	 */
	private void toOrder() {
		
		if(TextUtils.isEmpty(changedMobile)){
			String tel = mobileEt.getText().toString().trim();
			if (!CheckUtil.isMobileNO(tel)) {
				UtilToast.showToast(this, R.string.dialog_login_input_right_username);
				return;
			}
		}
		
		if(TextUtils.isEmpty(changedMobile)){
			orderBean.setNoticeMobile(mobileEt.getText().toString().trim());
		}else{
			orderBean.setNoticeMobile(changedMobile);
		}

		if (!isGrab) {
			buyTickets();
		} else {

			if (SeatView.shoppingCarList.size() > selectMaxSeatNum) {
				UtilToast.showToast(this, R.string.alert_select_max_grab_seat_num);
			} else if (SeatView.shoppingCarList.size() < selectMaxSeatNum) {
				int missingSeats = selectMaxSeatNum - SeatView.shoppingCarList.size();
				UtilToast.showToast(this, String.format(
						getString(R.string.alert_select_grab_seat_num),
						missingSeats + ""));
			} else {

				submitGrab();
			}

		}
	}

	/**
	 * Gson target for the ROB_SEAT_BY_ORDER reply; Gson matches JSON keys to these field names, so
	 * renaming a field loses its value.
	 */
	public class GrabBean{
		private String orderNo;
		private String orderTime;
		private String show_id;
		private String title;
		private String show_round;
		private String startDateId;
		private String stadium;
		private String paidAmount;

		public String getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}

		public String getShow_id() {
			return show_id;
		}

		public void setShow_id(String show_id) {
			this.show_id = show_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getShow_round() {
			return show_round;
		}

		public void setShow_round(String show_round) {
			this.show_round = show_round;
		}

		public String getStartDateId() {
			return startDateId;
		}

		public void setStartDateId(String startDateId) {
			this.startDateId = startDateId;
		}

		public String getStadium() {
			return stadium;
		}

		public void setStadium(String stadium) {
			this.stadium = stadium;
		}

		public String getPaidAmount() {
			return paidAmount;
		}

		public void setPaidAmount(String paidAmount) {
			this.paidAmount = paidAmount;
		}
	}
	
	
	/**
	 * 获取用户持有的票
	 */
	public void loadTickets(){
		
		// Requests the user's tickets with type "1", using the id of the login result just stored
		// by the QUICK_LOGIN branch.
		LoginResultBean loginResultBean = AppApplication
				.getLoginResultBean(SelectSeatActivity.this);
		
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("userId", loginResultBean.getId());
		requestParameters.put("type", "1");
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(
				Hdata.GET_USER_TICKET_LIST, DataLevel.DATA_LEVEL_SER),
				requestParameters);
	}

}
