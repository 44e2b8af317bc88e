/*
 * Shows one show's detail screen: it loads the show by the id in the intent, fills the views, and
 * handles buy, seat selection, grab-ticket checks, collecting, questions, map and sharing. Every
 * server call passes myHandler, and each answer returns through myHanleMessage, which branches on
 * the RequestAction stored under the "action" key of the message bundle. The detail response sets
 * showDetailBean and builds orderBean, and buyNow and selectArea later send orderBean on.
 * isCollected is set both from the detail data and from the collect and cancel answers. The
 * description WebView is sized by checkHeight, which polls itself through the same handler with
 * CHECK_HEIGHT messages until the content has a height.
 */
package com.privirix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.AskBean;
import com.privirix.bean.OrderDetailBean;
import com.privirix.bean.ShowDetailBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.ShowDetailPosterAdapter;
import com.privirix.ui.view.MyGalleryGravityLeft;
import com.privirix.ui.view.MyScrollView;
import com.privirix.util.ViewUtil;
import com.privirix.util.WeixinUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;
import com.lidroid.xutils.BitmapUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演出详情页<br>
 * ---------------------<br>
 * 1.如果isRobTicket=1，先请求是否可以抢购 2.如果isRobTicket=0调用buyNow<br>
 */
public class ShowDetailActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/** 演出小图 */
	private ImageView imgIv;
	private TextView showTitleTv;
	private TextView showIntroTv;

	/**
	 * Info rows filled by refreshShowDetailInfos from showDetailBean on every successful detail
	 * load.
	 */
	private TextView locationTv;
	private TextView sessionTv;
	private TextView priceTv;
	private TextView statusTv;
	/**
	 * Holds the bean's robDesc; it sits inside grabLayout, which is shown only for status "3" with
	 * isRobTicket "1".
	 */
	private TextView grabNoticeTv;
	/**
	 * Shown when checkHeight clips detailWeb to MAX_HEIGHT_WEBVIEW, and hidden when the content
	 * fits.
	 */
	private TextView moreTv;

	private TextView sponsorTv;
	private TextView sponsorUrlTv;
	private WebView detailWeb;
	private TextView stadiumTv;
	private TextView addressTv;
	private TextView hmMobileTv;

	/**
	 * Text, clickability, background and visibility are all set from status and grab state in
	 * refreshShowDetailInfos; a canRobTicket "2" answer also hides it.
	 */
	private TextView buyNowBtn;
	/**
	 * Hidden when chooseSeat or isOpen is "0", when status is "0" or "2", or when status "3" comes
	 * with isRobTicket "1".
	 */
	private TextView selectSeatBtn;

	private ImageButton collectBtn;
	private ImageButton shareBtn;

	private LinearLayout grabLayout;
	private LinearLayout lookDetailLayout;
	private LinearLayout mapLayout;

	/**
	 * Fed with the description images, or with the thumb alone, each time the detail is refreshed.
	 */
	private MyGalleryGravityLeft posterGallery;

	/** 滚动视图 */
	private MyScrollView scrollView;

	/** 是否已经被收藏 */
	private boolean isCollected = false;

	/** 演出详细信息 */
	private ShowDetailBean showDetailBean;

	/** 演出ID */
	private String showId;

	/**
	 * Configured in initViews with the banner placeholder for loading and failure, and RGB_565
	 * decoding.
	 */
	private BitmapUtils bitmapUtils;

	/** 详情webView超过该高度时折叠并显示"更多" */
	private int MAX_HEIGHT_WEBVIEW = 270;

	/**
	 * The what value of the delayed message checkHeight posts to itself; onDestroy removes any
	 * that are still pending.
	 */
	private final int CHECK_HEIGHT = 0x01;

	/**
	 * Created and registered with the app id from resources in onCreate.
	 */
	private IWXAPI api;

	/**
	 * Pull-to-refresh calls loadData; myHanleMessage stops the spinner on every message it
	 * receives.
	 */
	private SwipeRefreshLayout swipeLayout;

	/**
	 * Its on-screen top, read once, gives imgHeight, the scroll offset where the title bar
	 * changes.
	 */
	private View detailLL;
	/**
	 * Its background switches between transparent and half transparent in the scroll listener, and
	 * its height is taken off imgHeight.
	 */
	private View titleView;

	/** 标题文字 */
	private TextView titleTv;

	/**
	 * For a logged-in user it toggles toAskLL; otherwise it opens the login screen.
	 */
	private TextView doAskBtn;
	/**
	 * Shown only when countQuestion is above 3, since at most three questions are shown inline.
	 */
	private TextView lookAllAskBtn;

	/** 订单的实体类（用于在确认订单和支付成功页面显示相关数据） */
	private OrderDetailBean orderBean;
	/** 问题1布局 */
	private View askLL1;
	/** 问题2布局 */
	private View askLL2;
	/** 问题3布局 */
	private View askLL3;
	/**
	 * Views inside the three ask layouts; each group is looked up within its own layout because
	 * the layouts share the same item ids.
	 */
	private TextView ask1Tv;
	private TextView askTime1Tv;
	private TextView answer1Tv;
	private TextView answerTime1Tv;
	private TextView ask2Tv;
	private TextView askTime2Tv;
	private TextView answer2Tv;
	private TextView answerTime2Tv;
	private TextView ask3Tv;
	private TextView askTime3Tv;
	private TextView answer3Tv;
	private TextView answerTime3Tv;

	/** 我要提问 */
	private View toAskLL;
	/** 提问内容 */
	private EditText askEt;
	/** 取消提问按钮 */
	private TextView canelAskBtn;
	/** 提交提问按钮 */
	private TextView submitAskBtn;

	/** 当前的按钮ID */
	private int requestCode = -1;

	/** 经纬度 */
	private String latitude;
	/**
	 * Kept as raw strings by setAddressToMap; if either one is empty, the map entry shows a toast
	 * instead of opening the map.
	 */
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_detail);

		super.onCreate(savedInstanceState);

		// 注册到微信
		api = WXAPIFactory.createWXAPI(ShowDetailActivity.this,
				getString(R.string.weixin_app_id));
		api.registerApp(getString(R.string.weixin_app_id));
	}

	/**
	 * The detail is loaded again on every resume, so coming back from login, buying or seat
	 * selection refreshes the collect state, status and questions with the current user id.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showId = getIntent().getStringExtra("key_show_id");
		loginResultBean = AppApplication.getLoginResultBean(this);
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Pending CHECK_HEIGHT messages are removed so that a queued poll cannot run checkHeight
	 * against the destroyed WebView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		detailWeb.removeAllViews();
		detailWeb.destroy();
		myHandler.removeMessages(CHECK_HEIGHT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { // 登录页面返回
			// Each button that sends the user to login passes its own id, and only the collect
			// button goes on after login.
			switch (requestCode) {
			case R.id.base_title_right_seconde_ibutton:// 点击收藏按钮
				// RESULT_OK alone is not relied on; the login state is checked again before
				// acting.
				if (isLogined()) { // 已经登录
					// The login bean is reloaded here because doCollect reads the user id from it.
					loginResultBean = AppApplication
							.getLoginResultBean(ShowDetailActivity.this);
					// If the show was already collected, the user's tap is not turned into a
					// cancel.
					if (!isCollected) { // 未收藏状态
						doCollect();
					}
				}

				break;
			}
		}
	}

	@Override
	protected void findViews() {
		titleView = findViewById(R.id.base_title);
		detailLL = findViewById(R.id.show_detail_detail_layout);
		scrollView = (MyScrollView) findViewById(R.id.show_detail_scrollview);
		titleTv = (TextView) findViewById(R.id.base_title_titletextView);
		collectBtn = (ImageButton) findViewById(R.id.base_title_right_seconde_ibutton);
		shareBtn = (ImageButton) findViewById(R.id.base_title_right_ibutton);

		imgIv = (ImageView) findViewById(R.id.show_detail_img);
		showTitleTv = (TextView) findViewById(R.id.show_detail_show_title_tv);
		showIntroTv = (TextView) findViewById(R.id.show_detail_show_intro_tv);

		locationTv = (TextView) findViewById(R.id.show_detail_show_location_tv);
		sessionTv = (TextView) findViewById(R.id.show_detail_show_session_tv);
		priceTv = (TextView) findViewById(R.id.show_detail_show_price_tv);
		statusTv = (TextView) findViewById(R.id.show_detail_show_status_tv);
		grabNoticeTv = (TextView) findViewById(R.id.show_detail_show_grab_notice_tv);
		moreTv = (TextView) findViewById(R.id.show_detail_more_tv);

		sponsorTv = (TextView) findViewById(R.id.show_detail_sponsor_tv);
		sponsorUrlTv = (TextView) findViewById(R.id.show_detail_sponsor_url_tv);
		stadiumTv = (TextView) findViewById(R.id.show_detail_stadium_tv);
		addressTv = (TextView) findViewById(R.id.show_detail_address_tv);
		hmMobileTv = (TextView) findViewById(R.id.show_detail_hm_mobile_tv);

		buyNowBtn = (TextView) findViewById(R.id.show_detail_buy_now_btn);
		selectSeatBtn = (TextView) findViewById(R.id.show_detail_select_seat_btn);

		detailWeb = (WebView) findViewById(R.id.show_detail_webview);

		grabLayout = (LinearLayout) findViewById(R.id.show_detail_show_grab_layout);
		lookDetailLayout = (LinearLayout) findViewById(R.id.show_detail_look_detail_layout);
		mapLayout = (LinearLayout) findViewById(R.id.show_detail_map_layout);

		posterGallery = (MyGalleryGravityLeft) findViewById(R.id.show_detail_poster_gallery);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.show_detail_swipe_layout);

		doAskBtn = (TextView) findViewById(R.id.show_detail_do_ask_btn);
		lookAllAskBtn = (TextView) findViewById(R.id.show_detail_look_all_ask_btn);
		askLL1 = findViewById(R.id.show_detail_ask_layout1);
		askLL2 = findViewById(R.id.show_detail_ask_layout2);
		askLL3 = findViewById(R.id.show_detail_ask_layout3);
		// Each ask layout contains the same item layout, so the ids are looked up inside askLL1,
		// askLL2 and askLL3 rather than on the activity.
		ask1Tv = (TextView) askLL1
				.findViewById(R.id.item_ask_answer_list_ask_tv);
		askTime1Tv = (TextView) askLL1
				.findViewById(R.id.item_ask_answer_list_asktime_tv);
		answer1Tv = (TextView) askLL1
				.findViewById(R.id.item_ask_answer_list_answer_tv);
		answerTime1Tv = (TextView) askLL1
				.findViewById(R.id.item_ask_answer_list_answertime_tv);
		ask2Tv = (TextView) askLL2
				.findViewById(R.id.item_ask_answer_list_ask_tv);
		askTime2Tv = (TextView) askLL2
				.findViewById(R.id.item_ask_answer_list_asktime_tv);
		answer2Tv = (TextView) askLL2
				.findViewById(R.id.item_ask_answer_list_answer_tv);
		answerTime2Tv = (TextView) askLL2
				.findViewById(R.id.item_ask_answer_list_answertime_tv);
		ask3Tv = (TextView) askLL3
				.findViewById(R.id.item_ask_answer_list_ask_tv);
		askTime3Tv = (TextView) askLL3
				.findViewById(R.id.item_ask_answer_list_asktime_tv);
		answer3Tv = (TextView) askLL3
				.findViewById(R.id.item_ask_answer_list_answer_tv);
		answerTime3Tv = (TextView) askLL3
				.findViewById(R.id.item_ask_answer_list_answertime_tv);

		toAskLL = findViewById(R.id.show_detail_to_ask_layout);
		askEt = (EditText) findViewById(R.id.show_detail_ask_et);
		canelAskBtn = (TextView) findViewById(R.id.show_detail_canel_ask_btn);
		submitAskBtn = (TextView) findViewById(R.id.show_detail_submit_ask_btn);

	}

	@Override
	protected void initViews() {

		// Images are cached under AppConstants.IMAGE_DIR; RGB_565 uses two bytes per pixel instead
		// of four for ARGB_8888.
		bitmapUtils = new BitmapUtils(ShowDetailActivity.this,
				AppConstants.IMAGE_DIR);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_img_banner);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_img_banner);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		collectBtn.setImageResource(R.drawable.title_collect);
		shareBtn.setImageResource(R.drawable.selector_btn_share);
		collectBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);

		collectBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		buyNowBtn.setOnClickListener(this);
		selectSeatBtn.setOnClickListener(this);

		lookDetailLayout.setOnClickListener(this);
		mapLayout.setOnClickListener(this);

		imgIv.setOnClickListener(this);

		lookAllAskBtn.setOnClickListener(this);
		doAskBtn.setOnClickListener(this);
		canelAskBtn.setOnClickListener(this);
		submitAskBtn.setOnClickListener(this);

		@SuppressWarnings("deprecation")
		WebSettings ws = detailWeb.getSettings();
		// Single-column layout reflows the description HTML to the screen width, and LOAD_NO_CACHE
		// makes the page skip the WebView cache.
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A transparent WebView background lets the page background show behind the description.
		detailWeb.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.bg_color, R.color.bg_color,
				R.color.bg_color, R.color.bg_color);

		// After detail loads, imgHeight is set. With imgHeight 484, a scroll y of 500 shows the
		// show title on a half-transparent bar, while y 400 clears it. Before the first load
		// imgHeight is 0, so any downward scroll turns the bar half transparent with no title.
		scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				if (y > imgHeight) {
					if (showDetailBean != null) {
						titleTv.setText(showDetailBean.getTitle());
					}
					titleView.setBackgroundResource(R.color.transparent_half);
				} else {
					titleTv.setText("");
					titleView.setBackgroundResource(R.color.transparent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A single Intent is made per click, and each case sets its own target class and extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Opens the gallery with a one-element array holding the thumb, starting at that same url.
		case R.id.show_detail_img:
			if (showDetailBean == null) {
				UtilToast.showToast(this, R.string.toast_data_error_please_refresh);
				break;
			}
			intent.setClass(ShowDetailActivity.this, ImageGalleryActivity.class);
			String[] urlArray = { showDetailBean.getNewThumb() };
			intent.putExtra("images_url", urlArray);
			intent.putExtra("title", getString(R.string.title_activity_look_big_img));
			intent.putExtra("current_url", showDetailBean.getNewThumb());
			startActivity(intent);
			break;
		case R.id.show_detail_buy_now_btn:
			// With isRobTicket "1", the server is asked first through toGrab, and the
			// IF_START_ROBTICKET answer in myHanleMessage decides whether buyNow runs.
			// refreshShowDetailInfos resets isRobTicket to "0" for any status other than "3", so
			// only status "3" shows can reach toGrab.
			if (showDetailBean != null) {
				// 如果演出状态为抢购中，需要请求一次查看演出是否正在抢购
				if (showDetailBean.getIsRobTicket() != null
						&& showDetailBean.getIsRobTicket().equals("1")) {
					toGrab(intent);
				} else {
					buyNow(intent);
				}
			} else {
				UtilToast.showToast(this, R.string.toast_data_error_please_refresh);
			}
			break;
		case R.id.show_detail_select_seat_btn:
			// selectArea performs its own null check on showDetailBean.
			selectArea(intent);
			break;
		case R.id.show_detail_look_detail_layout:
			if (showDetailBean == null) {
				UtilToast.showToast(this, R.string.toast_data_error_please_refresh);
			} else if (!TextUtils.isEmpty(showDetailBean.getDescription())) {
				intent.setClass(ShowDetailActivity.this,
						ShowDetailWebActivity.class);
				intent.putExtra("detail", showDetailBean.getDescription());
				startActivity(intent);
			} else {
				UtilToast.showToast(this, R.string.toast_detail_is_empty);
			}
			break;
		case R.id.show_detail_map_layout:
			// latitude and longitude come from the last detail load, through setAddressToMap.
			if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
				intent.setClass(ShowDetailActivity.this, MapActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				startActivity(intent);
			} else {
				UtilToast.showToast(this, R.string.toast_location_is_empty);
			}
			break;
		// A logged-out user is sent to login with this button's id as the request code.
		case R.id.show_detail_do_ask_btn: // 提问
			if (isLogined()) {
				if (toAskLL.getVisibility() == View.GONE) {
					toAskLL.setVisibility(View.VISIBLE);
				} else {
					toAskLL.setVisibility(View.GONE);
				}

			} else {
				intent.setClass(ShowDetailActivity.this, LoginActivity.class);
				intent.putExtra("key_is_finish_all", false);
				startActivityForResult(intent, R.id.show_detail_do_ask_btn);
			}
			break;
		case R.id.show_detail_canel_ask_btn:
			toAskLL.setVisibility(View.GONE);
			break;
		case R.id.show_detail_submit_ask_btn:
			// The trimmed question is sent as ADD_QUESTION and the panel is hidden without waiting
			// for the answer. Success has no branch of its own in myHanleMessage, and a
			// BaseException failure is shown as a centred toast.
			String askStr = askEt.getText().toString().trim();
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("showId", showId);
			requestParameters.put("question", askStr);
			DataUtil.getInstance().getData(ShowDetailActivity.this, myHandler,
					new RequestAction(Hdata.ADD_QUESTION, DataLevel.DATA_LEVEL_SER),
					requestParameters);
			toAskLL.setVisibility(View.GONE);
			break;
		case R.id.show_detail_look_all_ask_btn:
			// The list screen receives the show id and title.
			intent.setClass(ShowDetailActivity.this, ShowAskListActivity.class);
			intent.putExtra("showId", showId);
			intent.putExtra("showName", showDetailBean.getTitle());
			startActivity(intent);
			break;
		// Sharing needs loaded detail data and an installed Weixin app that supports the API.
		case R.id.base_title_right_ibutton:
			// 分享
			if (showDetailBean == null) {
				UtilToast.showToast(this, R.string.toast_data_error_please_refresh);
			} else if (WeixinUtil.isWXAppInstalledAndSupported(this)) {
				showShareDialog();
			} else {
				UtilToast.showToast(this, R.string.toast_please_install_weixin);
			}
			break;
		case R.id.base_title_right_seconde_ibutton:// 收藏按钮
			// For a logged-in user each tap toggles the state. isCollected changes only when the
			// server answer arrives in myHanleMessage, not at the tap.
			if (isLogined()) {
				if (isCollected) { // 已收藏状态,点击之后需要取消
					cancelCollected();
				} else { // 未收藏状态，点击之后需要收藏
					doCollect();
				}
			} else {
				// The id is stored and passed as the request code, so onActivityResult can carry
				// on with the collect after login.
				requestCode = R.id.base_title_right_seconde_ibutton;
				intent.setClass(ShowDetailActivity.this, LoginActivity.class);
				intent.putExtra("key_is_finish_all", false);
				startActivityForResult(intent, requestCode);
			}

			break;

		}
	}

	/** 加载数据 */
	private void loadData() {
		// A guest sends an empty userId, so the response's isCollected value depends on who is
		// logged in.
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		if (loginResultBean != null) {
			requestParameters.put("userId", loginResultBean.getId());
		} else {
			requestParameters.put("userId", "");
		}
		requestParameters.put("showId", showId);
		DataUtil.getInstance().getData(ShowDetailActivity.this, myHandler,
				new RequestAction(Hdata.GET_SHOW_DETAIL, DataLevel.DATA_LEVEL_SER),
				requestParameters);
		// The loading dialog is closed in myHanleMessage when the answer or failure arrives.
		showLoading();
	}

	/** 执行收藏逻辑 */
	private void doCollect() {
		// Callers check isLogined first, because loginResultBean must not be null when its id is
		// read below.
		if (showDetailBean == null) {
			UtilToast.showToast(ShowDetailActivity.this, R.string.toast_data_error_please_refresh);
		} else {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("showId", showDetailBean.getId());
			requestParameters.put("userId", loginResultBean.getId());
			DataUtil.getInstance().getData(ShowDetailActivity.this, myHandler,
					new RequestAction(Hdata.COLLECT_SHOW,
							DataLevel.DATA_LEVEL_SER), requestParameters, true);
			showLoading();
		}
	}

	/** 执行取消收藏逻辑 */
	private void cancelCollected() {
		// Like doCollect, this needs a logged-in user; the answer arrives as CANCEL_COLLECT_SHOW,
		// which sets isCollected to false and resets the icon.
		if (showDetailBean == null) {
			UtilToast.showToast(ShowDetailActivity.this, R.string.toast_data_error_please_refresh);
		} else {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("showId", showDetailBean.getId());
			requestParameters.put("userId", loginResultBean.getId());
			DataUtil.getInstance().getData(ShowDetailActivity.this, myHandler,
					new RequestAction(Hdata.CANCEL_COLLECT_SHOW,
							DataLevel.DATA_LEVEL_SER), requestParameters, true);
			showLoading();
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		// Every message, CHECK_HEIGHT polls included, closes the dialog and stops the refresh
		// spinner before the switch.
		dismissMpDialog();
		swipeLayout.setRefreshing(false);
		Serializable actionObj = msg.getData().getSerializable("action");
		RequestAction action;
		switch (msg.what) {
		case CHECK_HEIGHT:
			checkHeight();
			break;
		case AppConstants.GET_DATA_SUCCESS:
			if (msg.obj != null && msg.obj instanceof String) {
				if (actionObj != null && actionObj instanceof RequestAction) {
					action = (RequestAction) actionObj;
					// The detail response is parsed and shown first, and only then is orderBean
					// copied from the bean. So orderBean takes isRobTicket after
					// refreshShowDetailInfos may have reset it to "0". Its status is 0 and its
					// express fee is 0. It is stored as JSON under key_order_json, and buyNow and
					// selectArea send it on.
					if (Hdata.GET_SHOW_DETAIL.equals(action.getValue())) {
						showDetailBean = mGson.fromJson(
								(String) msg.obj, ShowDetailBean.class);
						refreshShowDetailInfos();
						orderBean = new OrderDetailBean();
						orderBean.setStatus(0);
						orderBean.setStatidum(showDetailBean.getStadium());
						orderBean.setThumb(showDetailBean.getNewThumb());
						orderBean.setTitle(showDetailBean.getTitle());
						orderBean.setShow_id(showDetailBean.getId());
						orderBean.setInvoiceAddress(showDetailBean.getInvoiceAddress());
						orderBean.setBusinessHours(showDetailBean.getBusinessHours());
						orderBean.setExpressFee(new BigDecimal(0));
						orderBean.setHasInvoice(showDetailBean.getHasInvoice());
						orderBean.setIsOpen(showDetailBean.getIsOpen());
						orderBean.setChooseSeat(showDetailBean.getChooseSeat());
						orderBean.setIsRobTicket(showDetailBean.getIsRobTicket());
						UtilSharePreferences.putString(this, SP_NAME, "key_order_json", mGson.toJson(orderBean));
					} else if (Hdata.CANCEL_COLLECT_SHOW.equals(action
							.getValue())) {// 取消收藏
						UtilToast.showToast(ShowDetailActivity.this,
								R.string.toast_canel_collect_success);
						isCollected = false;
						resetCollectButton();
					} else if (Hdata.COLLECT_SHOW.equals(action.getValue())) { // 收藏
						UtilToast.showToast(ShowDetailActivity.this, R.string.toast_collect_success);
						isCollected = true;
						resetCollectButton();
					} else if (Hdata.IF_START_ROBTICKET.equals(action.getValue())) {
						String isCan = "";
						try {
							isCan = new JSONObject((String) msg.obj).getString(
									"canRobTicket");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (isCan.equals("0")) {
							UtilToast.showToast(ShowDetailActivity.this,
									getString(R.string.show_detail_grab_status_0));
						} else if (isCan.equals("1")) {
							buyNow(new Intent());
						} else if (isCan.equals("2")) {
							buyNowBtn.setVisibility(View.GONE);
							UtilToast.showToast(ShowDetailActivity.this,
									getString(R.string.show_detail_grab_status_2));
						}
					}

				}
			}
			break;
		// This is the failure path. A failed collect shows the exception's message, while a failed
		// cancel shows a fixed message. A BaseException payload is additionally shown long and centred.
		default:
			if (actionObj != null && actionObj instanceof RequestAction) {
				action = (RequestAction) actionObj;
				if (Hdata.COLLECT_SHOW.equals(action.getValue())) {
					UtilToast.showToast(this, ((BaseException) msg.obj).getMessage());
				} else if (Hdata.CANCEL_COLLECT_SHOW
						.equals(action.getValue())) {// 取消收藏
					UtilToast.showToast(this, R.string.toast_canel_collect_error);
				}
			}

			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(ShowDetailActivity.this,
						e.getMessage(), Toast.LENGTH_LONG);
			}

			break;
		}
	}

	/**
	 * The scroll offset where the title bar switches; it is measured only on the first detail
	 * load, which first then guards.
	 */
	private int imgHeight = 0;
	private boolean first = true;

	/** 重新设置收藏按钮的样式 */
	private void resetCollectButton() {
		if (isCollected) { // 已收藏状态
			collectBtn.setImageResource(R.drawable.title_collect_select);
		} else { // 未收藏状态
			collectBtn.setImageResource(R.drawable.title_collect);
		}
	}

	/** 刷新演出详情数据 */
	private void refreshShowDetailInfos() {
		if (showDetailBean != null) {
			/** 标题栏变色的滚动高度只计算一次 */
			if (first) {
				int[] detailLLLocation = new int[2];
				/** 内容入口的绝对位置 */
				detailLL.getLocationOnScreen(detailLLLocation);
				imgHeight = detailLLLocation[1];
				imgHeight -= titleView.getHeight();
				imgHeight -= 40;
				first = false;
			}

			// The large image uses newPoster, while the image click and the gallery fallback use
			// newThumb.
			bitmapUtils.display(imgIv, showDetailBean.getNewPoster());
			showTitleTv.setText(showDetailBean.getTitle());
			showIntroTv.setText(showDetailBean.getOneWord());

			locationTv.setText(showDetailBean.getStadium());
			hmMobileTv.setText(showDetailBean.getHotline());
			sessionTv.setText(showDetailBean.getShowTime());
			// Every ".00" in the price text is removed. "180.00" becomes "180", "100.00-200.00"
			// becomes "100-200", and "180.50" stays the same.
			priceTv.setText(showDetailBean.getPrice().replace(".00", ""));

			sponsorTv.setText(getString(R.string.info_show_detail_sponsor)
					+ showDetailBean.getOrgName());
			sponsorUrlTv.setText(showDetailBean.getOrgWebsite());

			// The HTML is loaded into a blank page. Right after loading its content height is
			// usually still 0, so checkHeight starts polling.
			detailWeb.loadDataWithBaseURL("about:blank",
					showDetailBean.getDescription(), "text/html", "utf-8", null);
			checkHeight();
			stadiumTv.setText(showDetailBean.getStadium());
			addressTv.setText(showDetailBean.getAddress());

			// 保存经纬度并生成地图标记
			setAddressToMap(showDetailBean.getLatitude(),
					showDetailBean.getLongitude());

			// Only "0" and "1" change the collect state; any other value leaves the state from
			// before.
			if ("0".equals(showDetailBean.getIsCollected())) {
				isCollected = false;
				resetCollectButton();
			} else if ("1".equals(showDetailBean.getIsCollected())) {
				isCollected = true;
				resetCollectButton();
			}

			// 如果这个演出的项目没有分区，则左侧(暂时)显示“购买”，并且没有右侧按钮
			if ("0".equals(showDetailBean.getChooseSeat())
					|| "0".equals(showDetailBean.getIsOpen())) {
				buyNowBtn.setVisibility(View.VISIBLE);
				selectSeatBtn.setVisibility(View.GONE);
			} else {
				buyNowBtn.setVisibility(View.VISIBLE);
				selectSeatBtn.setVisibility(View.VISIBLE);
			}

			// 演出状态：0：演出取消，1：正常销售中，2：售罄-无货，3：售罄-缺货）
			String stateString = showDetailBean.getStatus();
			if ("0".equals(stateString)) { // 演出取消
				statusTv.setText(R.string.info_show_detail_state0);
				buyNowBtn.setText(R.string.info_show_detail_state0);
				buyNowBtn.setClickable(false);
				buyNowBtn.setBackgroundResource(R.drawable.bg_btn_no_buy);
				selectSeatBtn.setVisibility(View.GONE);
			} else if ("1".equals(stateString)) { // 正常
				statusTv.setText(R.string.info_show_detail_state1);
				buyNowBtn.setText(R.string.info_show_detail_btn_buy_now);
				buyNowBtn.setClickable(true);
				buyNowBtn.setBackgroundResource(R.drawable.bg_btn_main);
			} else if ("2".equals(stateString)) { // 售罄-无货
				statusTv.setText(R.string.info_show_detail_state2);
				buyNowBtn.setText(R.string.info_show_detail_state2);
				buyNowBtn.setClickable(false);
				buyNowBtn.setBackgroundResource(R.drawable.bg_btn_no_buy);
				selectSeatBtn.setVisibility(View.GONE);
			} else if ("3".equals(stateString)) { // 售罄-缺货
				statusTv.setText(R.string.info_show_detail_state3);
				// A status "3" show stays buyable; its label and visibility then depend on the
				// grab state.
				buyNowBtn.setClickable(true);
				buyNowBtn.setBackgroundResource(R.drawable.bg_btn_main);
				// 如果展示抢购，标签也是抢购
				if (showDetailBean.getIsRobTicket() != null
						&& showDetailBean.getIsRobTicket().equals("1")) {
					// canRobTicket "0" (waiting) and "2" (ended) hide the button, and "1" shows it
					// with the buy label.
					String isCan = showDetailBean.getCanRobTicket();
					if (isCan.equals("0")) { // 等待抢购
						buyNowBtn.setVisibility(View.GONE);
						buyNowBtn.setText(getString(R.string.info_show_detail_btn_grab_wait));
					} else if (isCan.equals("1")) { // 抢购中
						buyNowBtn.setVisibility(View.VISIBLE);
						buyNowBtn.setText(getString(R.string.info_show_detail_btn_buy_now));
					} else if (isCan.equals("2")) { // 抢购结束
						buyNowBtn.setVisibility(View.GONE);
						buyNowBtn.setText(getString(R.string.info_show_detail_btn_grab_end));
						buyNowBtn.setVisibility(View.GONE);
					}
				} else {
					buyNowBtn.setText(R.string.info_show_detail_btn_buy_now);
				}
			}

			// 缺货状态的时候，才可能显示抢购提示
			if ("3".equals(stateString)) {
				// 如果isRobTicket为1，就不显示选座，否则显示
				if (showDetailBean.getIsRobTicket() != null
						&& showDetailBean.getIsRobTicket().equals("1")) {
					grabLayout.setVisibility(View.VISIBLE);
					if (showDetailBean.getRobDesc() == null) {
						grabLayout.setVisibility(View.GONE);
					}
					grabNoticeTv.setText(showDetailBean.getRobDesc());
					selectSeatBtn.setVisibility(View.GONE);
				} else {
					grabLayout.setVisibility(View.GONE);
				}
			} else { // 不展示抢购就确保不是抢购
				// Forcing "0" here makes the buy click go straight to buyNow, and orderBean copies
				// this value afterwards.
				showDetailBean.setIsRobTicket("0");
				grabLayout.setVisibility(View.GONE);
			}

		}

		// The gallery shows the description images when the list has any, and the single thumb
		// otherwise.
		ShowDetailPosterAdapter<String> posterAdapter = new ShowDetailPosterAdapter<String>(
				this);
		final List<String> posterList = new ArrayList<String>();
		if (showDetailBean.getNewDescriptionImages() != null
				&& showDetailBean.getNewDescriptionImages().size() > 0) {
			posterList.addAll(showDetailBean.getNewDescriptionImages());
			posterAdapter.addListBottom(posterList);
		} else {
			posterList.add(showDetailBean.getNewThumb());
			posterAdapter.addListBottom(posterList);
		}

		posterGallery.setAdapter(posterAdapter);

		// posterList is final so the listener can open the whole list in the big-image screen,
		// starting at the tapped url.
		posterGallery.setOnItemClickListener(new MyGalleryGravityLeft.IOnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				Object object = posterAdapter.getItem(position);
				if (object != null && object instanceof String) {
					String currentImgString = (String) object;
					showBigImages(posterList.toArray(new String[posterList.size()]), currentImgString);
				}
			}
		});

		if (showDetailBean.getCountQuestion() > 3) {
			lookAllAskBtn.setVisibility(View.VISIBLE);
		} else {
			lookAllAskBtn.setVisibility(View.GONE);
		}

		// The button text is the format string filled with the total question count.
		lookAllAskBtn.setText(String.format(getString(R.string.info_show_detail_look_all_ask_btn), showDetailBean.getCountQuestion()));

		List<AskBean> questionList = showDetailBean.getQuestionList();
		// Sizes 1 to 3 fill and show that many ask layouts and hide the rest. Size 0, or more than
		// 3, falls to default, and the layouts keep their visibility from the previous load.
		switch (questionList.size()) {
		case 1:
			ask1Tv.setText(questionList.get(0).getQuestion());
			askTime1Tv.setText(questionList.get(0).getQuestionTime());
			answer1Tv.setText(questionList.get(0).getAnswer());
			answerTime1Tv.setText(questionList.get(0).getAnswerTime());
			askLL1.setVisibility(View.VISIBLE);
			askLL2.setVisibility(View.GONE);
			askLL3.setVisibility(View.GONE);
			break;
		case 2:
			ask1Tv.setText(questionList.get(0).getQuestion());
			askTime1Tv.setText(questionList.get(0).getQuestionTime());
			answer1Tv.setText(questionList.get(0).getAnswer());
			answerTime1Tv.setText(questionList.get(0).getAnswerTime());
			ask2Tv.setText(questionList.get(1).getQuestion());
			askTime2Tv.setText(questionList.get(1).getQuestionTime());
			answer2Tv.setText(questionList.get(1).getAnswer());
			answerTime2Tv.setText(questionList.get(1).getAnswerTime());
			askLL1.setVisibility(View.VISIBLE);
			askLL2.setVisibility(View.VISIBLE);
			askLL3.setVisibility(View.GONE);
			break;
		case 3:
			ask1Tv.setText(questionList.get(0).getQuestion());
			askTime1Tv.setText(questionList.get(0).getQuestionTime());
			answer1Tv.setText(questionList.get(0).getAnswer());
			answerTime1Tv.setText(questionList.get(0).getAnswerTime());
			ask2Tv.setText(questionList.get(1).getQuestion());
			askTime2Tv.setText(questionList.get(1).getQuestionTime());
			answer2Tv.setText(questionList.get(1).getAnswer());
			answerTime2Tv.setText(questionList.get(1).getAnswerTime());
			ask3Tv.setText(questionList.get(2).getQuestion());
			askTime3Tv.setText(questionList.get(2).getQuestionTime());
			answer3Tv.setText(questionList.get(2).getAnswer());
			answerTime3Tv.setText(questionList.get(2).getAnswerTime());
			askLL1.setVisibility(View.VISIBLE);
			askLL2.setVisibility(View.VISIBLE);
			askLL3.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	private void showBigImages(String[] urlStrings, String currentUrlString) {
		// Unlike the image click in onClick, no title extra is sent.
		Intent intent = new Intent(ShowDetailActivity.this, ImageGalleryActivity.class);
		intent.putExtra("images_url", urlStrings);
		intent.putExtra("current_url", currentUrlString);
		startActivity(intent);
	}

	/** 保存经纬度并生成地图标记 */
	private void setAddressToMap(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;

		// The raw strings are stored first. A missing coordinate stops here, and the map entry
		// then tells the user the location is empty.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			return;
		}
		// Both strings are parsed as decimal degrees; Double.parseDouble throws
		// NumberFormatException on text that is not a number. The marker options use the map
		// marker drawable and cannot be dragged.
		LatLng point = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(longitude));
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.show_detail_map_marker);
		MarkerOptions option = new MarkerOptions().position(point).icon(bitmap)
				.draggable(false);
	}

	/** webView高度控制
	 * <p>
	 * 思路：通过{@link WebView#getContentHeight()}取得webView的高度，然后对其进行高度设置。
	 * <p>
	 * 用于对webView中的"展开"按钮
	 */
	private void checkHeight() {
		// 如果手机比较慢，可能服务器返回的Html数据还没有加载出来，所以getContentHeight() == 0
		if (detailWeb.getContentHeight() == 0) {
			// 有延时是为了取到服务器加载的数据，然后进行webView的高度设置
			// An empty description never gets a height, and a closing page has no use for one.
			if (!TextUtils.isEmpty(showDetailBean.getDescription()) && !isFinishing()) {
				// It polls every 100 ms. Each CHECK_HEIGHT message goes through myHanleMessage and
				// comes back here, until the content height is no longer 0.
				myHandler.sendEmptyMessageDelayed(CHECK_HEIGHT, 100);
			}
		} else {
			// The sizing is posted so that it runs after the message being handled now.
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					// Content height times the WebView scale gives pixels. For example, 200 × 1.5
					// = 300, which is above 270, so the view is clipped to 270 and "more" is
					// shown; 150 × 1.5 = 225 wraps the content. MAX_HEIGHT_WEBVIEW is compared in
					// raw pixels.
					int height = (int) (detailWeb.getContentHeight() * detailWeb.getScale());
					System.out.println("webView的高度为  " + height);
					if (height > MAX_HEIGHT_WEBVIEW) {
						System.out.println("已经折叠");
						detailWeb.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, MAX_HEIGHT_WEBVIEW));
						moreTv.setVisibility(View.VISIBLE);
					} else {
						System.out.println("没有折叠");
						detailWeb.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						moreTv.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Button 1 shares to the timeline (朋友圈), and button 2 shares to a chat.
	 */
	private void showShareDialog() {
		ViewUtil.getDoubleButtonDialog2(this,
				getString(R.string.share_to_weixin_cof),
				getString(R.string.share_to_weixin_friend),
				new ViewUtil.DoubleButtonWindowListener() {

					@Override
					public void onButton2Clicked() {
						shareToFriend();
					}

					@Override
					public void onButton1Clicked() {
						shareToCof();
					}
				}).show();
	}

	/** 分享到朋友圈 */
	private void shareToCof() {
		// The app icon is the share thumbnail; if it fails to decode, nothing is sent. The title
		// is the app name, " | ", then the show title. The description is empty. The link is
		// share_neturl filled with the show id followed by "&".
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		if (bitmap != null) {
			WeixinUtil.sendReq(
					ShowDetailActivity.this,
					getString(com.leo.libs.R.string.app_name) + " | "
							+ showDetailBean.getTitle(),
					"",
					String.format(getString(R.string.share_neturl), showDetailBean.getId() + "&"),
							bitmap, SendMessageToWX.Req.WXSceneTimeline);
		}
	}

	/** 分享到会话 */
	private void shareToFriend() {
		// Same as shareToCof, but the description is the show title and the target is a chat
		// session.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		if (bitmap != null) {
			WeixinUtil.sendReq(ShowDetailActivity.this,
					getString(com.leo.libs.R.string.app_name) + " | " + showDetailBean.getTitle(),
					showDetailBean.getTitle(),
					String.format(getString(R.string.share_neturl), showDetailBean.getId() + "&"),
					bitmap, SendMessageToWX.Req.WXSceneSession);
		}
	}

	/**
	 * A pull-to-refresh repeats the same request that onResume makes.
	 */
	@Override
	public void onRefresh() {
		loadData();
	}

	/** 立即购买 */
	private void buyNow(Intent intent) {
		// This activity is added to StaticDataUtil.runningActivities before the buy screen opens.
		// orderBean is the one built from the last detail response.
		if (showDetailBean != null) {
			StaticDataUtil.runningActivities.add(this);
			intent.putExtra("orderBean", mGson.toJson(orderBean));
			intent.setClass(ShowDetailActivity.this, BuyNowActivity.class);
			intent.putExtra("title", showDetailBean.getTitle());
			intent.putExtra("key_show_id", showDetailBean.getId());
			startActivity(intent);
		} else {
			UtilToast.showToast(ShowDetailActivity.this, R.string.toast_data_error_please_refresh);
		}
	}

	/** 抢购 */
	private void toGrab(Intent intent) {
		// Only the show id is sent. The answer is handled in the IF_START_ROBTICKET branch of
		// myHanleMessage, which may call buyNow.
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		// 判断是否可以立即购买
		requestParameters.put("showId", showDetailBean.getId());
		DataUtil.getInstance().getData(ShowDetailActivity.this, myHandler,
				new RequestAction(Hdata.IF_START_ROBTICKET,
						DataLevel.DATA_LEVEL_SER), requestParameters, true);
		showLoading();
	}

	/** 选座逻辑 */
	private void selectArea(Intent intent) {
		// The seat screen is opened with isGrab false, the show id and the same orderBean JSON
		// that buyNow sends.
		if (showDetailBean != null) {
			StaticDataUtil.runningActivities.add(this);
			intent.setClass(ShowDetailActivity.this, SelectAreaActivity.class);
			intent.putExtra("isGrab", false);
			intent.putExtra("key_show_id", showDetailBean.getId());
			intent.putExtra("orderBean", mGson.toJson(orderBean));
			startActivity(intent);
		} else {
			UtilToast.showToast(ShowDetailActivity.this, R.string.toast_data_error_please_refresh);
		}
	}

}
