/*
 * Lets the user choose a show round and then a seating area, and opens seat selection for the
 * chosen area. In normal mode it requests the round list and the ticket rules together. The first
 * unexpired round's area map is then loaded automatically. In grab mode the round comes fixed from
 * the stored order, and the area map is fetched by order number. Every response comes back through
 * myHanleMessage: area HTML goes into a WebView whose openSeatPage calls reach the JSObj bridge,
 * and the price list fills a grid. The handler, the round picker and the bridge share buyNumLimit,
 * mStartDate, mShowId and orderBean.
 */
package com.privirix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetia.bopan.model.WheelModel;
import com.lorvetia.bopan.view.IosSingleWheelDialog;
import com.lorvetia.bopan.view.PopupWindowFactory;
import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.BuyTicketsBean;
import com.privirix.bean.OrderDetailBean;
import com.privirix.bean.PriceBean;
import com.privirix.bean.ShowRoundBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.SelectAreaPriceAdapter;
import com.privirix.ui.view.SeatView;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择区域
 */
public class SelectAreaActivity extends BaseActivity {
	/**
	 * Kept as a string and passed unchanged as the "_buy_num_limit" extra. It comes from the
	 * chosen round's Name2 (capped by capByIdcard), or from the order count in grab mode.
	 */
	private String buyNumLimit = "0";
	/** Tickets per ID card while only one ID card may buy (moreIdcards 0); 0 while there is no such cap. */
	private int idcardTickets = 0;

	private WebView detailWebView;

	private PopupWindow popupWindow;
	private TextView roundTV; // 选择场次
	private TextView priceTV; // 价格分区

	/** 价格数据适配器 */
	private SelectAreaPriceAdapter<PriceBean> priceAdapter;
	private List<WheelModel> roundModels; // 场次
	private GridView priceGV; // 价格列表
	
	private boolean isGrab = false;  //是否是抢票
	private OrderDetailBean orderBean = null;
	private String mStartDate, mShowId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_area);
		super.onCreate(savedInstanceState);
		// The seat cart is a static list, so it is cleared here so that seats from an earlier
		// visit don't carry into this one.
		SeatView.shoppingCarList = null;
	}

	@Override
	protected void onDestroy() {
		// Clears the static seat cart and the cached seat drawables, which would otherwise outlive
		// this screen.
		SeatView.shoppingCarList = null;
		StaticDataUtil.destorySeatDrawableMap();
		priceAdapter = null;
		super.onDestroy();
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_select_area));

		detailWebView = (WebView) findViewById(R.id.select_area_webview);

		priceGV = (GridView) findViewById(R.id.select_area_price_gv);
		roundTV = (TextView) findViewById(R.id.select_area_round_tv);
		priceTV = (TextView) findViewById(R.id.select_area_price_tv);
	}

	@Override
	@SuppressLint("JavascriptInterface")
	protected void initViews() {
		// Must run before the clickability line below, because it sets isGrab and, in grab mode,
		// fills roundTV.
		initData();

		// JavaScript must be on so the area HTML can call openSeatPage through the "demo" bridge
		// registered below. With no cache each area map loads fresh, and the wide viewport with
		// overview mode fits the map to the screen while zoom stays available.
		WebSettings ws = detailWebView.getSettings();
		ws.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		detailWebView.setInitialScale(100);
		ws.setLoadWithOverviewMode(true);
		// 添加js交互接口类，并起别名 demo
		detailWebView.addJavascriptInterface(new JSObj(), "demo");

		roundTV.setOnClickListener(this);
		// In grab mode the round can't be changed, so the round picker never opens.
		roundTV.setClickable(!isGrab);
		priceTV.setOnClickListener(this);
	}

	private void initData() {
		// A stored order under "key_order_json" takes priority; the "orderBean" intent extra is
		// used only when that preference is empty.
		String orderString = UtilSharePreferences.getString(this, SP_NAME,
				"key_order_json", "");
		if(!TextUtils.isEmpty(orderString)){
			orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
		}else{
			orderString = getIntent().getStringExtra("orderBean");
			orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
		}
		
		isGrab = getIntent().getBooleanExtra("isGrab", false);
		// Normal mode sends the round list request and the ticket rules request together, and
		// their responses may arrive in either order.
		if(!isGrab){
			getShowRound();
			//加载购票信息
			loadTicketsInfos();
		}else{
			// Grab mode takes the round and show id from the order, and the buy limit is the
			// order's ticket count.
			mStartDate = orderBean.getShow_round();
			mShowId = orderBean.getShow_id();
			buyNumLimit = orderBean.getCount() + "";
			
			roundTV.setText(orderBean.getShow_round());
			roundTV.setClickable(false);
			roundTV.setCompoundDrawables(null, null, null, null);
			getGrabShowRoundArea(getIntent().getStringExtra("orderNo"));
		}
	}

	/**
	 * 获取全部场次
	 */
	private void getShowRound() {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		// Both this request and loadTicketsInfos use the show id from the "key_show_id" intent
		// extra.
		requestParameters.put("id", getIntent().getStringExtra("key_show_id"));
		DataUtil.getInstance().getData(
				this,
				myHandler,
				new RequestAction(Hdata.GET_SHOW_ROUND,
						DataLevel.DATA_LEVEL_SER), requestParameters);
		showLoading();
	}

	/**
	 * 获取场次区域图
	 * 
	 * @param id
	 */
	private void getShowRoundArea(String id, String startDate) {
		// Converts the picker's display format back to "yyyy-MM-dd HH:mm" for the order. roundTV
		// keeps the display text.
		mStartDate = CCTools.dateFormat(startDate, "yyyy年MM月dd日 HH:mm", "yyyy-MM-dd HH:mm");
		mShowId = id;
		roundTV.setText(startDate);

		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("id", id);
		DataUtil.getInstance().getData(
				this,
				myHandler,
				new RequestAction(Hdata.GET_SHOW_ROUND_AREA,
						DataLevel.DATA_LEVEL_SER), requestParameters, true);
		showLoading();
	}

	/**
	 * 获取演出购票信息
	 */
	private void loadTicketsInfos() {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("showId", getIntent().getStringExtra("key_show_id"));
		DataUtil.getInstance().getData(
				this,
				myHandler,
				new RequestAction(Hdata.GET_SHOW_ORDER_INFO,
						DataLevel.DATA_LEVEL_SER), requestParameters);
	}

	/**
	 * 获取场次区域图
	 * 
	 * @param orderNo
	 */
	private void getGrabShowRoundArea(String orderNo) {
		// With no order number, only a toast is shown and no area map is requested.
		if (!TextUtils.isEmpty(orderNo)) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("orderNo", orderNo);
			DataUtil
					.getInstance()
					.getData(
							this,
							myHandler,
							new RequestAction(
									Hdata.GET_SHOW_ROUND_AREA_BY_ORDERNO,
									DataLevel.DATA_LEVEL_SER), //抢票
							requestParameters);
		} else {
			UtilToast.showToast(this, getString(R.string.info_null_back));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_area_round_tv: // 选择场次
			selectRound();
			break;
		case R.id.select_area_price_tv: // 价格分区
			// Toggles the price grid and swaps the arrow between up and down. The drawable needs
			// explicit 12x6 dp bounds, because setCompoundDrawables does not size it.
			if (priceGV.getVisibility() == View.GONE) {
				priceGV.setVisibility(View.VISIBLE);
				Drawable arrowDrawable = getResources().getDrawable(
						R.drawable.select_area_all_price_up);
				// 这一步必须要做,否则不会显示.
				arrowDrawable.setBounds(0, 0, CCTools.dip2px(this, 12),
						CCTools.dip2px(this, 6));
				priceTV.setCompoundDrawables(null, null, arrowDrawable, null);
			} else {
				priceGV.setVisibility(View.GONE);
				Drawable arrowDrawable = getResources().getDrawable(
						R.drawable.select_area_all_price_down);
				// 这一步必须要做,否则不会显示.
				arrowDrawable.setBounds(0, 0, CCTools.dip2px(this, 12),
						CCTools.dip2px(this, 6));
				priceTV.setCompoundDrawables(null, null, arrowDrawable, null);
			}
			break;
		}
	}

	/**
	 * 选择场次
	 */
	private void selectRound() {

		// The popup is built from roundModels on each tap. It is shown only once the round list
		// has arrived with at least one round, so tapping earlier does nothing.
		popupWindow = PopupWindowFactory.getSingleWheelRelevanceWindow(this,
				roundModels, new IosSingleWheelDialog.MButtonListener() {
					@Override
					public void onComplete(WheelModel wheelModel) {
						if (wheelModel != null) {
							// Changing the round takes that round's buy limit, under the ID card
							// cap, and clears seats picked under the previous round.
							buyNumLimit = capByIdcard(wheelModel.getName2());
							SeatView.shoppingCarList = null;
							getShowRoundArea(wheelModel.getId(),
									wheelModel.getName1());
						}
					}

					@Override
					public void onCancel() {
					}

				}, false);
		if (popupWindow != null && roundModels != null && roundModels.size() > 0) {
			popupWindow.showAtLocation(roundTV, Gravity.BOTTOM
					| Gravity.FILL_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 异步消息处理
	 */
	@Override
	protected void myHanleMessage(Message msg) {
		// The loading dialog is dismissed for every message, success or failure.
		dismissMpDialog();
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:

			Serializable actionObj = msg.getData().getSerializable(
					"action");
			// Only string payloads tagged with a RequestAction are parsed, and the action value
			// picks the branch.
			if (msg.obj != null && msg.obj instanceof String && actionObj != null
					&& actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.GET_SHOW_ROUND.equals(action.getValue())) {
					ShowRoundBean showRoundBean = mGson.fromJson(
							(String) msg.obj, ShowRoundBean.class);
					List<ShowRoundBean.RoundBean> roundBeans = showRoundBean.getShowRoundList();
					if (roundBeans != null) {
						// Each round becomes a wheel item: Name1 is the display date and Name2 is
						// the buy limit string. Rounds whose isExpire is not 0 are left out.
						roundModels = new ArrayList<WheelModel>();
						for (ShowRoundBean.RoundBean bean : roundBeans) {
							WheelModel rmodel = new WheelModel();
							rmodel.setId(bean.getShowRoundId());
							rmodel.setName1(CCTools.dateFormat(bean.getStartDate()));
							rmodel.setName2(bean.getBuyNumLimit());
							if (bean.getIsExpire() == 0) {
								roundModels.add(rmodel);
							}
						}
						if (roundModels != null && roundModels.size() > 0) {
							// The first unexpired round is selected automatically, which loads its
							// area map and price list.
							buyNumLimit = capByIdcard(roundModels.get(0).getName2());
							getShowRoundArea(roundModels.get(0).getId(),
									roundModels.get(0).getName1());
						} else {
							// When every round is expired only a toast appears, and no area map is
							// loaded.
							UtilToast.showToast(this,
									R.string.alert_all_round_expire);
						}
					}
				} else if (Hdata.GET_SHOW_ROUND_AREA
						.equals(action.getValue())) {
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						if (jsonObject.has("areaHtml")) {
							String areaHtml = jsonObject.getString("areaHtml");
							// Every "openSeatPage" in the HTML is rewritten to
							// "window.demo.openSeatPage", so the page's clicks reach JSObj.
							areaHtml = areaHtml.replace("openSeatPage",
									"window.demo.openSeatPage");
							detailWebView.loadDataWithBaseURL("about:blank",
									areaHtml, "text/html", "utf-8", null);
						}
						if (jsonObject.has("priceList")) {
							String priceListJson = jsonObject
									.getString("priceList");
							Type priceToken = new TypeToken<ArrayList<PriceBean>>() {
							}.getType();
							ArrayList<PriceBean> priceLists = mGson
									.fromJson(priceListJson, priceToken);
							// A new adapter replaces the old one on each response, so prices from
							// a previous round are dropped.
							priceAdapter = new SelectAreaPriceAdapter<PriceBean>(
									this, priceGV);
							priceGV.setAdapter(priceAdapter);

							priceAdapter.clearList();
							priceAdapter.addListBottom(priceLists);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else if(Hdata.GET_SHOW_ORDER_INFO.equals(action.getValue())){//演出订单购票信息

					BuyTicketsBean buyTicketsBean = mGson.fromJson(
							(String) msg.obj, BuyTicketsBean.class);
					int maxTicketNum = buyTicketsBean.getBuyNumLimit();
					if (buyTicketsBean.getMoreIdcards() == 0) {
						Toast.makeText(
								this,
								String.format(
										getString(R.string.session_toast1),
										buyTicketsBean.getIdcardTickets()),
								Toast.LENGTH_LONG).show();
						// When moreIdcards is 0, the buy limit is capped at idcardTickets, also for
						// a round chosen later. For example, a limit of 6 with 4 id-card tickets
						// gives 4. Otherwise buyNumLimit keeps the value from the selected round.
						if (maxTicketNum > buyTicketsBean.getIdcardTickets()) {
							maxTicketNum = buyTicketsBean.getIdcardTickets();
							// idcardTickets is stored only when it is below the show's limit, so
							// otherwise capByIdcard changes nothing. buyNumLimit is capped again
							// here because the round response may have set it already.
							idcardTickets = maxTicketNum;
							buyNumLimit = capByIdcard(buyNumLimit);
						}
					} else {
						Toast.makeText(
								this,
								String.format(
										getString(R.string.session_toast2),
										buyTicketsBean.getIdcardTickets()),
								Toast.LENGTH_LONG).show();
					}
					if (orderBean != null) {
						// The ID card count goes into the order JSON that is later passed to seat
						// selection.
						orderBean.setIdcardTickets(buyTicketsBean.getIdcardTickets());
					}
				} else if(Hdata.GET_SHOW_ROUND_AREA_BY_ORDERNO.equals(action.getValue())){
					// Same handling as the round area response, but for the area map fetched by
					// order number in grab mode.
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						if (jsonObject.has("areaHtml")) {
							String areaHtml = jsonObject.getString("areaHtml");
							areaHtml = areaHtml.replace("openSeatPage",
									"window.demo.openSeatPage");
							detailWebView.loadDataWithBaseURL("about:blank",
									areaHtml, "text/html", "utf-8", null);
						}
						if (jsonObject.has("priceList")) {
							String priceListJson = jsonObject
									.getString("priceList");
							Type priceToken = new TypeToken<ArrayList<PriceBean>>() {
							}.getType();
							ArrayList<PriceBean> priceLists = mGson
									.fromJson(priceListJson, priceToken);
							
							
							priceAdapter = new SelectAreaPriceAdapter<PriceBean>(
									this, priceGV);
							priceGV.setAdapter(priceAdapter);

							priceAdapter.clearList();
							priceAdapter.addListBottom(priceLists);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			break;
		default:
			// Failure messages carry a BaseException whose message is shown centred.
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(),
						Toast.LENGTH_LONG);

			}
			break;
		}
	}

	/** The round's buy limit, no higher than idcardTickets while that caps it. */
	private String capByIdcard(String roundLimit) {
		// For example, with idcardTickets 4: "6" gives "4" and "3" stays "3". With idcardTickets
		// 0, or a non-numeric limit, the input comes back unchanged.
		try {
			return idcardTickets > 0 && Integer.parseInt(roundLimit) > idcardTickets ? String.valueOf(idcardTickets) : roundLimit;
		} catch (NumberFormatException e) {
			return roundLimit;
		}
	}

	/**
	 * Bridge object that the area page calls as window.demo.
	 */
	private class JSObj {
		@JavascriptInterface
		//当界面选定分区后，填写当前分区的相关信息，放入SP，并且跳转到选座界面
		public void openSeatPage(int id) {
			int showAreaId = id;
			// Bridge methods are called off the UI thread, so the work is posted to the handler
			// before views or activities are touched.
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if(orderBean != null){
						// The round's formatted date fills both show_round and showTime, and the
						// round id becomes startDateId. The order is saved to "key_order_json",
						// which initData reads first on the next visit.
						orderBean.setShow_round(mStartDate);
						orderBean.setShowTime(mStartDate);
						orderBean.setStartDateId(mShowId);
						UtilSharePreferences.putString(SelectAreaActivity.this, SP_NAME,
								"key_order_json", mGson.toJson(orderBean));

						// Registers this screen in the shared list of running activities before
						// opening seat selection.
						StaticDataUtil.runningActivities.add(SelectAreaActivity.this);
						Intent intent = new Intent(SelectAreaActivity.this,
								SelectSeatActivity.class);
						// The show id is read from preferences here, not from this activity's
						// intent.
						intent.putExtra("key_show_id",
								UtilSharePreferences.getString(SelectAreaActivity.this,
										SP_NAME, "key_show_id", ""));
						intent.putExtra("_area_id", showAreaId + "");
						intent.putExtra("orderBean", mGson.toJson(orderBean));
						intent.putExtra("_buy_num_limit", buyNumLimit);
						startActivity(intent);
					}else{
						UtilToast.showToast(SelectAreaActivity.this, R.string.info_null_back);
					}
				}
			});
		}
	}

}
