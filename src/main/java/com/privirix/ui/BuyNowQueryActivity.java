/*
 * Shows the order confirmation screen for a ticket purchase, creates the order on the server, and
 * hands payment to Alipay or WeChat. The order and purchase options are read as JSON, first from
 * the shared preference key "key_order_json" and otherwise from the launching intent. Every server
 * call goes through DataUtil with myHandler, so all replies come back to myHanleMessage, where the
 * RequestAction value picks the branch. The dispatch type, the invoice checkbox and the invoice
 * delivery choice are shared flags that setPrice reads again after each change. Submitting runs
 * the add-order request, then the can-pay check, then buyTickets; the saved order JSON is
 * rewritten along the way so a reopened screen reuses the existing order.
 */
package com.privirix.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.AddOrderResultBean;
import com.privirix.bean.AddressBean;
import com.privirix.bean.BuyTicketsBean;
import com.privirix.bean.ContacterBean;
import com.privirix.bean.ContacterListBean;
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
import com.privirix.ui.adapt.BuyNowQueryPersonGridViewAdapter;
import com.privirix.ui.adapt.PayWayListAdapter;
import com.privirix.ui.view.MyGridView;
import com.privirix.util.CCTools;
import com.privirix.util.ViewUtil;
import com.privirix.util.WeixinUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the contact grid callback, which delivers the selected contact indexes into
 * checkedIndexs, and the item-click listener for the payment method list.
 */
public class BuyNowQueryActivity extends BaseActivity implements BuyNowQueryPersonGridViewAdapter.IBuyticketsContacterListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_CODE_ADD_CONTACTER = 1001;

	private static final int REQUEST_CODE_SELECT_ADDRESS = 1002;
	/**
	 * Uses the Alipay result code as a handler message code, so the worker thread's payment result
	 * shares one switch with the server replies.
	 */
	private static final int RQF_PAY = AlixId.RQF_PAY;

	private ScrollView scrollView;
	private View checkBoxLL;
	private View invoiceLL;
	private View selfTakeLL;
	private View addressLL;
	private ImageView checkBoxTv;
	private TextView invoiceTv;
	private TextView takeInvoiceTpye1Btn;
	private TextView takeInvoiceTpye2Btn;
	private TextView takeInvoiceSelfAddressTv;
	private TextView takeInvoiceSelfTimeTv;
	private EditText companyNameEt;

	private TextView sessionTimeTv;
	private TextView ticketNumTv;
	private TextView priceTypeTv;

	private TextView totalPriceTv;
	private TextView expressPriceTv;
	private TextView subPriceTv;
	private TextView orderPriceTv;

	private TextView minContacterTv;

	private MyGridView contacterGridView;
	private BuyNowQueryPersonGridViewAdapter contacterAdapter;

	private TextView dispacthingType1Btn;
	private TextView dispacthingType2Btn;
	private Button submitBtn;

	private View takeInvoiceLL;
	private View addAddressBtn;
	private View selectAddressBtn;

	private TextView myAddressNameTv;
	private TextView myAddressMobileTv;
	private TextView myAddressInfoTv;

	private List<ContacterBean> contacterBeans;// 获取到的联系人List

	private boolean isChecked = false; // 是否选择了发票
	private boolean isKD = true; // 是否选择配送方式为快递配送
	private boolean hasExpressFee;// 是否包含运费选项
	private int takeInvoiceTpye = R.id.buy_now_query_take_invoice_tpye1_btn; // 配送方式，默认为快递配送
	/**
	 * Set to true only when a booking order is created, and passed on to PayOverActivity after a
	 * successful payment.
	 */
	private boolean isGrab = false;

	/**
	 * Replaced by the adapter callback whenever the selection changes; its size is compared with
	 * minPersonNum before any order is submitted.
	 */
	private Set<Integer> checkedIndexs = new HashSet<Integer>();

	private int dispacthingType = 1; // 当前配送方式，默认现场取票
	private OrderDetailBean orderBean;
	private BuyTicketsBean buyTicketsBean;
	private ContacterListBean.Invoice invoiceMessage;
	private AddressBean addressBean; // 联系地址
	private double expressFee = 0;// 运费

	private IWXAPI msgApi; // 微信支付工具

	/**
	 * Index into payWayList of the chosen payment method, starting at the first entry. Submit, the
	 * order parameters and buyTickets all read it, so the list must still hold that index when
	 * they run.
	 */
	private int selectedPayWay=0;
	
	/**
	 * Its detectMobile_sp result decides whether an Alipay submit may continue; on false the
	 * submit stops.
	 */
	private MobileSecurePayHelper mspHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the order data are prepared before super.onCreate runs, because initViews
		// reads buyTicketsBean and minPersonNum.
		setContentView(R.layout.activity_buy_now_query);
		loadData();

		mspHelper = new MobileSecurePayHelper(this);

		// The API is created without an app id and then registered with the id from resources, so
		// later PayReq sends use that app.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(getString(R.string.weixin_app_id));

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (orderBean != null) {
			((TextView) (findViewById(R.id.base_title_titletextView))).setText(orderBean.getTitle());

			loadContacterInfos();
		}

		getpayArray();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_CONTACTER:
				loadContacterInfos();
				break;
			case REQUEST_CODE_SELECT_ADDRESS:
				// Expects the address screen to put an AddressBean under the "address" extra; a
				// null address keeps the current one.
				AddressBean address = (AddressBean) data.getSerializableExtra("address");
				if (address != null) {
					this.addressBean = address;
					setAddress();
				}
				break;
			case REQUEST_CODE_MODIFY_USERINFO:
				loadContacterInfos();
				break;
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A non-empty saved order wins over the intent extra. That saved JSON holds an order that may
	 * already carry a server id, and addNewOrder checks that id to skip creating a second order.
	 * buyTicketsBean always comes from the intent.
	 */
	private void loadData() {
		if (mGson == null) {
			mGson = new Gson();
		}
		
		String orderString = UtilSharePreferences.getString(this, SP_NAME, "key_order_json", "");

		if (TextUtils.isEmpty(orderString)) {
			orderString = getIntent().getStringExtra("orderBean");
			orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
		} else {
			orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
		}
		
		String buyTicketStr = getIntent().getStringExtra("buyTicketsBean");
		buyTicketsBean = mGson.fromJson(buyTicketStr, BuyTicketsBean.class);
		
		// Ceiling of the ticket count divided by the tickets allowed per ID card. For example,
		// count 5 with 2 per card gives 5 / 2 = 2, plus 1 for the remainder, so 3 contacts are
		// required, while count 4 gives exactly 2.
		minPersonNum = orderBean.getCount() % buyTicketsBean.getIdcardTickets() == 0 ? orderBean.getCount()
				/ buyTicketsBean.getIdcardTickets() : (orderBean.getCount() / buyTicketsBean.getIdcardTickets()) + 1;
		
	}

	@Override
	protected void findViews() {
		scrollView = (ScrollView) findViewById(R.id.buy_now_query_scrollview);
		// Resets the scroll view to the top both at once and with the smooth scroll, so the page
		// opens at its first section.
		scrollView.scrollTo(0, 0);
		scrollView.smoothScrollTo(0, 0);
		checkBoxTv = (ImageView) findViewById(R.id.buy_now_query_checkbox);
		checkBoxLL = findViewById(R.id.buy_now_query_checkbox_layout);
		invoiceLL = findViewById(R.id.buy_now_query_invoice_ll);
		selfTakeLL = findViewById(R.id.buy_now_query_take_invoice_self_layout);
		addressLL = findViewById(R.id.buy_now_query_take_invoice_address_layout);
		takeInvoiceTpye1Btn = (TextView) findViewById(R.id.buy_now_query_take_invoice_tpye1_btn);
		takeInvoiceTpye2Btn = (TextView) findViewById(R.id.buy_now_query_take_invoice_tpye2_btn);
		invoiceTv = (TextView) findViewById(R.id.buy_now_query_invoice_tv);
		takeInvoiceSelfAddressTv = (TextView) findViewById(R.id.buy_now_query_take_invoice_self_address_detail_tv);
		takeInvoiceSelfTimeTv = (TextView) findViewById(R.id.buy_now_query_take_invoice_self_time_detail_tv);
		companyNameEt = (EditText) findViewById(R.id.buy_now_query_company_name_et);

		sessionTimeTv = (TextView) findViewById(R.id.buy_now_query_session_time_tv);
		ticketNumTv = (TextView) findViewById(R.id.buy_now_query_ticket_num_tv);
		priceTypeTv = (TextView) findViewById(R.id.buy_now_query_price_type_tv);

		totalPriceTv = (TextView) findViewById(R.id.buy_now_query_total_price_tv);
		expressPriceTv = (TextView) findViewById(R.id.buy_now_query_express_price_tv);
		subPriceTv = (TextView) findViewById(R.id.buy_now_query_sub_price_tv);
		orderPriceTv = (TextView) findViewById(R.id.buy_now_query_order_price_tv);
		minContacterTv = (TextView) findViewById(R.id.buy_now_query_contacter_min_tv);
		submitBtn = (Button) findViewById(R.id.buy_now_query_submit_btn);

		payWayLv = (ListView) this.findViewById(R.id.buy_tickets_pay_lv);

		contacterGridView = (MyGridView) findViewById(R.id.buy_now_query_select_contacter_gridview);
		dispacthingType1Btn = (TextView) findViewById(R.id.buy_now_query_dispatching_type1);
		dispacthingType2Btn = (TextView) findViewById(R.id.buy_now_query_dispatching_type2);

		takeInvoiceLL = findViewById(R.id.buy_now_query_take_invoice_layout);
		addAddressBtn = findViewById(R.id.buy_now_query_add_address_layout);
		selectAddressBtn = findViewById(R.id.buy_now_query_select_address_layout);

		myAddressNameTv = (TextView) findViewById(R.id.buy_now_query_my_address_name);
		myAddressMobileTv = (TextView) findViewById(R.id.buy_now_query_my_address_mobile);
		myAddressInfoTv = (TextView) findViewById(R.id.buy_now_query_my_address_info);

	}

	/**
	 * Minimum number of contacts the user must select. loadData computes it, initViews shows it in
	 * minContacterTv, and the submit button checks it.
	 */
	private int minPersonNum;

	@Override
	protected void initViews() {
		contacterAdapter = new BuyNowQueryPersonGridViewAdapter(this, contacterGridView);
		contacterAdapter.setContacterListener(this);

		payWayListAdapter = new PayWayListAdapter(this);
		payWayLv.setAdapter(payWayListAdapter);
		payWayLv.setOnItemClickListener(this);
		
		checkBoxLL.setOnClickListener(this);

		takeInvoiceTpye1Btn.setOnClickListener(this);
		takeInvoiceTpye2Btn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		dispacthingType1Btn.setOnClickListener(this);
		dispacthingType2Btn.setOnClickListener(this);

		addAddressBtn.setOnClickListener(this);
		selectAddressBtn.setOnClickListener(this);

		minContacterTv.setText(String.format(this.getString(R.string.info_buy_now_query_min_contacter_text), minPersonNum));

		boolean hasDispacthingType2 = false;

		// Matches ticketTypes by exact string: "1" gives on-site pickup only, "2" gives express
		// only, and "1,2" shows both with on-site pickup preselected. Any other value, such as
		// "2,1", hides both buttons and leaves dispacthingType at its default of 1.
		String ticketTypes = buyTicketsBean.getTicketTypes();

		if (ticketTypes.equals("1")) {// 现场取票
			dispacthingType = 1;

			dispacthingType1Btn.setVisibility(View.VISIBLE);
			dispacthingType2Btn.setVisibility(View.GONE);
		} else if (ticketTypes.equals("2")) {// 快递配送
			dispacthingType = 2;
			hasDispacthingType2 = true;
			dispacthingType1Btn.setVisibility(View.GONE);
			dispacthingType2Btn.setVisibility(View.VISIBLE);

		} else if (ticketTypes.equals("1,2")) {// 现场取票 快递配送
			dispacthingType = 1;
			hasDispacthingType2 = true;
			dispacthingType1Btn.setVisibility(View.VISIBLE);
			dispacthingType2Btn.setVisibility(View.VISIBLE);

		}else{//无取票方式
			dispacthingType1Btn.setVisibility(View.GONE);
			dispacthingType2Btn.setVisibility(View.GONE);
		}

		// Applies the starting type to the button backgrounds and invoice panels, and computes the
		// prices once.
		setDispacthingType(dispacthingType);

		if (orderBean != null) {
			initInvoiceView(orderBean.getHasInvoice());// 设置票种方式
			setOrderInfo();// 设置订单信息
			setPrice();// 设置价格
		}
		
		//支持发票或有快递配送方式，就需要请求地址

		if ((orderBean.getHasInvoice().equals("1")||hasDispacthingType2)) {
			loadAddressList();
		}

	}

	/**
	 * 设置配送方式
	 * 
	 * @param type
	 *            配送方式(1:现场取票,2:快递配送)
	 */
	private void setDispacthingType(int type) {
		// For on-site pickup, the invoice delivery panel shows only when an invoice is requested.
		// For express dispatch it always shows, because the tickets themselves need a delivery
		// choice. Any other value only resets the button backgrounds. Every path ends with
		// setPrice, because the freight depends on the type.
		switch (type) {
		case 1:// 现场取票
			dispacthingType1Btn.setBackgroundResource(R.drawable.bg_dispatching_type1_select);
			dispacthingType2Btn.setBackgroundResource(R.drawable.bg_dispatching_type2_normal);

			if (isChecked) {
				invoiceLL.setVisibility(View.VISIBLE);
				takeInvoiceLL.setVisibility(View.VISIBLE);
			} else {
				invoiceLL.setVisibility(View.GONE);
				takeInvoiceLL.setVisibility(View.GONE);
			}
			break;
		case 2:// 快递配送
			dispacthingType1Btn.setBackgroundResource(R.drawable.bg_dispatching_type1_normal);
			dispacthingType2Btn.setBackgroundResource(R.drawable.bg_dispatching_type2_select);
			takeInvoiceLL.setVisibility(View.VISIBLE);
			if (isChecked) {
				invoiceLL.setVisibility(View.VISIBLE);
			} else {
				invoiceLL.setVisibility(View.GONE);
			}

			break;
		default:// 默认现场取票
			dispacthingType1Btn.setBackgroundResource(R.drawable.bg_dispatching_type1_select);
			dispacthingType2Btn.setBackgroundResource(R.drawable.bg_dispatching_type2_normal);
			break;
		}

		setPrice();

	}

	/**
	 * 设置订票信息
	 */
	private void setOrderInfo() {
		// Package prices show sets and tickets. For example, count 6 with packageNum 3 shows 2
		// sets and 6 tickets; integer division drops any remainder from the set count.
		BuyTicketsBean.PriceBean currentPriceBean = orderBean.getPriceBean();
		if (currentPriceBean.getIsPackage().equals("1")) {
			ticketNumTv.setText(((orderBean.getCount() / currentPriceBean.getPackageNum()) + this.getString(R.string.tao) + " " + orderBean.getCount() + this.getString(R.string.zhang)));
			priceTypeTv.setText((this.getString(R.string.tao_piao) + "（" + currentPriceBean.getPrice() + "×" + currentPriceBean.getPackageNum() + "）"));

		} else {
			ticketNumTv.setText(orderBean.getCount() + this.getString(R.string.zhang));
			priceTypeTv.setText(orderBean.getPriceBean().getName());
		}
		sessionTimeTv.setText(CCTools.dateFormat(orderBean.getShowTime()));
		
		takeInvoiceSelfAddressTv.setText(orderBean.getInvoiceAddress());
		takeInvoiceSelfTimeTv.setText(orderBean.getBusinessHours());
		
		// When getMoreIdcards() is 1, up to count contacts can be picked, one per ticket at most;
		// otherwise the grid allows a single contact.
		if(buyTicketsBean.getMoreIdcards()==1){
			contacterAdapter.setIsMorePerson(true);
			contacterAdapter.setMaxPersonCount(orderBean.getCount());
		}else{
			contacterAdapter.setIsMorePerson(false);
			contacterAdapter.setMaxPersonCount(1);
		}
		
		
		
	}

	/**
	 * 设置刷新联系人信息
	 */
	private void refreshData() {
		// Fills in the invoice company only when the server value is non-empty, so an empty reply
		// never clears text the user typed. The current selection is given to the adapter before
		// the list, so earlier checks remain marked after a reload.
		if (invoiceMessage != null) {
			if (!TextUtils.isEmpty(invoiceMessage.getInvoiceCompany())) {
				companyNameEt.setText(invoiceMessage.getInvoiceCompany());
			}
		}
		if (contacterBeans != null) {
			contacterAdapter.setCheckedIndexs(checkedIndexs);
			contacterAdapter.addListBottom(contacterBeans);
		}
	}

	/**
	 * 初始化发票视图
	 * 
	 * @param hasInvoice
	 */
	private void initInvoiceView(String hasInvoice) {
		// Only the exact value "0" disables invoices. Any other string makes the checkbox visible
		// and clickable.
		if (hasInvoice.equals("0")) {// 不支持开发票
			invoiceTv.setText(this.getString(R.string.info_buy_now_query_no_have_invoice));
			invoiceTv.setTextColor(getResources().getColor(R.color.show_detail_text_gray5));
			checkBoxTv.setVisibility(View.INVISIBLE);
			checkBoxLL.setClickable(false);
		} else {
			invoiceTv.setText(this.getString(R.string.info_buy_now_query_have_invoice));
			invoiceTv.setTextColor(getResources().getColor(R.color.buy_now_query_invoice_text));
			checkBoxTv.setVisibility(View.VISIBLE);
			checkBoxLL.setClickable(true);
		}

	}

	/**
	 * 配送方式视图改变
	 * 
	 * @param takeInvoiceTpyeBtnId
	 */
	private void setTakeInvoiceTpyeView(int takeInvoiceTpyeBtnId) {
		// Stores the tapped button id and sets isKD: the type1 button means express delivery
		// (true) and type2 means self pickup (false). The chosen button gets a transparent
		// background and the other gets the framed drawable. An unknown id is still stored, but
		// isKD keeps its value. Ends with setPrice, because freight depends on isKD.
		takeInvoiceTpye = takeInvoiceTpyeBtnId;
		if (takeInvoiceTpyeBtnId == R.id.buy_now_query_take_invoice_tpye1_btn) {// 快递配送
			isKD = true;
			takeInvoiceTpye1Btn.setBackgroundColor(getResources().getColor(R.color.transparent));
			takeInvoiceTpye1Btn.setTextColor(getResources().getColor(R.color.buy_now_query_take_invoice_text1));
			takeInvoiceTpye2Btn.setBackgroundResource(R.drawable.bg_buy_now_query_btn_take_invoice);
			takeInvoiceTpye2Btn.setTextColor(getResources().getColor(R.color.buy_now_query_take_invoice_text2));

			selfTakeLL.setVisibility(View.GONE);
			addressLL.setVisibility(View.VISIBLE);

			//显示地址信息
			setAddress();
		} else if (takeInvoiceTpyeBtnId == R.id.buy_now_query_take_invoice_tpye2_btn) {// 上门自取
			isKD = false;
			takeInvoiceTpye2Btn.setBackgroundColor(getResources().getColor(R.color.transparent));
			takeInvoiceTpye2Btn.setTextColor(getResources().getColor(R.color.buy_now_query_take_invoice_text1));
			takeInvoiceTpye1Btn.setBackgroundResource(R.drawable.bg_buy_now_query_btn_take_invoice);
			takeInvoiceTpye1Btn.setTextColor(getResources().getColor(R.color.buy_now_query_take_invoice_text2));

			selfTakeLL.setVisibility(View.VISIBLE);
			addressLL.setVisibility(View.GONE);
		}

		setPrice();

	}

	/**
	 * 设置显示地址信息
	 */
	private void setAddress() {
		// With an address present, this requests the freight for its area; the reply arrives later
		// in myHanleMessage and updates orderBean's fee and the prices.
		if (addressBean != null) {
			getExpressFeeByArea(addressBean);// 获取到地址后再去获取一次运费

			addAddressBtn.setVisibility(View.GONE);
			selectAddressBtn.setVisibility(View.VISIBLE);

			myAddressNameTv.setText(addressBean.getRealname());
			// The mobile number is displayed through CCTools.hidePartPhoneNo rather than in full.
			myAddressMobileTv.setText(CCTools.hidePartPhoneNo(addressBean.getMobile()));
			myAddressInfoTv.setText(addressBean.getFullAddress());
		} else {
			addAddressBtn.setVisibility(View.VISIBLE);
			selectAddressBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置价钱
	 */
	private void setPrice() {
		// The total is getTicketsAmount, the discount is ticketsAmount minus amount, and the order
		// price is amount plus freight when freight is charged. Freight is charged when isKD is
		// true and expressType is "2", and, for on-site dispatch, the invoice box is also ticked.
		// Example: ticketsAmount 300, amount 270, expressFee 10, express dispatch, isKD true,
		// expressType "2" gives total 300, discount 30 and order 280. hasExpressFee, set here,
		// later controls the order parameters and the Alipay total, so setPrice must run after
		// every change to these flags.
		if (orderBean != null) {
			BigDecimal totalPrice = orderBean.getTicketsAmount();
			BigDecimal subPrice = orderBean.getTicketsAmount().subtract(orderBean.getAmount());
			BigDecimal expressPrice = new BigDecimal(0);
			BigDecimal orderPrice = orderBean.getAmount();

			if (dispacthingType == 1) {// 现场取票
				if (isChecked && isKD) {
					if (buyTicketsBean.getExpressType().equals("2")) {// 收取运费
						hasExpressFee = true;
						expressPrice = orderBean.getExpressFee();
						orderPrice = orderPrice.add(expressPrice);
						expressPriceTv.setText((priceFormat(expressPrice) + getString(R.string.yuan)));
					} else if (buyTicketsBean.getExpressType().equals("1")) {// 订单页面显示配送方式都是包邮

						hasExpressFee = false;
						expressPriceTv.setText(getString(R.string.dispatching_type3));
					}
				} else {// 没有选择发票快递，运费为0
					hasExpressFee = false;
					expressPriceTv.setText((priceFormat(expressPrice) + getString(R.string.yuan)));
				}

			} else if (dispacthingType == 2) {// 快递配送
				if (isKD) {
					if (buyTicketsBean.getExpressType().equals("2")) {// 收取运费
						hasExpressFee = true;
						expressPrice = orderBean.getExpressFee();
						orderPrice = orderPrice.add(expressPrice);
						expressPriceTv.setText((priceFormat(expressPrice) + getString(R.string.yuan)));
					} else if (buyTicketsBean.getExpressType().equals("1")) {// 订单页面显示配送方式都是包邮

						hasExpressFee = false;
						expressPriceTv.setText(getString(R.string.dispatching_type3));
					}
				} else {
					hasExpressFee = false;
					expressPriceTv.setText((priceFormat(expressPrice) + getString(R.string.yuan)));
				}

			}

			totalPriceTv.setText((priceFormat(totalPrice) + getString(R.string.yuan)));
			subPriceTv.setText((priceFormat(subPrice) + getString(R.string.yuan)));
			orderPriceTv.setText((priceFormat(orderPrice) + getString(R.string.yuan)));
		}

	}

	private String priceFormat(BigDecimal price) {
		// Rounds half up to two decimals, then formats with the default-locale NumberFormat, which
		// shows at most three fraction digits and drops trailing zeros. For example, 12.50
		// displays as "12.5", and 1234.567 becomes 1234.57, shown with grouping such as "1,234.57"
		// in locales that group digits.
		NumberFormat nf = NumberFormat.getInstance();
		return nf.format(price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.buy_now_query_submit_btn: // 提交订单
					//限制人数
					if(checkedIndexs.size()<minPersonNum){
						UtilToast.showToast(this,String.format(this.getString(R.string.toast_add_contact_min), minPersonNum));
					}else if (payWayList == null || payWayList.isEmpty()) {// 支付方式未取到或没有可用的
						UtilToast.showToast(this, R.string.toast_order_not_pay);
					}else{
						// The chosen method counts as WeChat when its name contains the localized
						// WeChat label. Anything else is treated as Alipay here and needs the
						// secure-pay check to pass.
						if (payWayList.get(selectedPayWay).getName().contains(this.getString(R.string.wx_pay))) {
							if (!WeixinUtil.isWXAppInstalledAndSupported(this)) {
								UtilToast.showToast(this, R.string.toast_please_install_weixin_to_pay);
								break;
							}
						}else{
							//支付宝支付检测是否有安全控件
							if(!mspHelper.detectMobile_sp()){
								break;
							}
						}
						
						// isRobTicket equal to "1" sends the order to the booking endpoint; null
						// or any other value uses the normal order endpoint.
						if (orderBean.getIsRobTicket()!=null&&orderBean.getIsRobTicket().equals("1")) {// 抢票订单
							addNewBookingOrder();
						} else {// 正常订票
							addNewOrder();
						}
						
					}

			break;
		case R.id.buy_now_query_dispatching_type1:
			dispacthingType = 1;
			setDispacthingType(dispacthingType);

			break;
		case R.id.buy_now_query_dispatching_type2:
			dispacthingType = 2;
			setDispacthingType(dispacthingType);
			break;

		case R.id.buy_now_query_checkbox_layout:

			// Toggles the invoice request. Unticking it under express dispatch keeps the delivery
			// panel visible, because the tickets still need it. The price is recomputed either
			// way, since on-site freight depends on the invoice.
			if (isChecked) {
				isChecked = false;
				checkBoxTv.setImageResource(R.drawable.order_query_checkbox_normal);
				invoiceLL.setVisibility(View.GONE);

				if (dispacthingType == 1) {// 现场取票
					takeInvoiceLL.setVisibility(View.GONE);
				} else if (dispacthingType == 2) {// 快递配送
					takeInvoiceLL.setVisibility(View.VISIBLE);
				}

			} else {
				isChecked = true;
				checkBoxTv.setImageResource(R.drawable.order_query_checkbox_select);
				invoiceLL.setVisibility(View.VISIBLE);
				takeInvoiceLL.setVisibility(View.VISIBLE);
			}

			setPrice();

			break;

		case R.id.buy_now_query_take_invoice_tpye1_btn:// 快递配送
			// Tapping the option that is already selected does nothing, so the views and the price
			// are not reset.
			if (takeInvoiceTpye != v.getId()) {
				setTakeInvoiceTpyeView(v.getId());
			}
			break;
		case R.id.buy_now_query_take_invoice_tpye2_btn:// 上门自取
			if (takeInvoiceTpye != v.getId()) {
				setTakeInvoiceTpyeView(v.getId());
			}

			break;
		case R.id.buy_now_query_add_address_layout: // 添加地址
			// Adding and selecting an address both open the same address screen with from set to
			// 1; the picked address comes back as REQUEST_CODE_SELECT_ADDRESS.
			intent.setClass(BuyNowQueryActivity.this, MyAddressActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);

			break;
		case R.id.buy_now_query_select_address_layout: // 选择地址
			intent.setClass(BuyNowQueryActivity.this, MyAddressActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);

			break;

		}
	}

	/**
	 * 添加新抢票订单
	 */
	private void addNewBookingOrder() {
		// Builds the same parameters as addNewOrder but sends them to ADD_NEW_BOOKING_ORDER; that
		// reply marks the stored order as a grab order.
		String companyNameStr = companyNameEt.getText().toString().trim();

		String expressType = "";
		// Picks a delivery label from resources: the express button uses the free or paid shipping
		// label depending on expressType, and self pickup uses its own label. The label is sent
		// only when the address section below applies.
		if (takeInvoiceTpye == R.id.buy_now_query_take_invoice_tpye1_btn) {
			if (buyTicketsBean.getExpressType().equals("1")) {
				expressType = this.getString(R.string.dispatching_type3);
			} else if (buyTicketsBean.getExpressType().equals("2")) {
				expressType = this.getString(R.string.dispatching_type4);
			}
		} else {
			expressType = this.getString(R.string.dispatching_type5);
		}

		List<ContacterBean> selectContacterBeans = contacterAdapter.getCheckedContacterBeans();

		if (orderBean != null) {
			// An empty id means no server order exists yet. Otherwise the existing order goes
			// straight to the can-pay check, so pressing submit again does not create a duplicate
			// order.
			if(TextUtils.isEmpty(orderBean.getId())){
				
				HashMap<String, String> requestParameters = new HashMap<String, String>();
				requestParameters.put("showId", orderBean.getShow_id());
				requestParameters.put("userId", loginResultBean.getId());
				// 获取所有联系人的身份证和姓名
				StringBuilder idCardBuilder = new StringBuilder();
				StringBuilder idcardNameBuilder = new StringBuilder();
				// Joins the ID numbers and names with commas in the adapter's selection order,
				// then cuts off the trailing comma. This needs at least one selected contact,
				// which the minPersonNum check on submit ensures whenever the count is at least 1.
				for (ContacterBean bean : selectContacterBeans) {
					idCardBuilder.append(bean.getIdcard());
					idcardNameBuilder.append(bean.getRealname());

					idCardBuilder.append(",");
					idcardNameBuilder.append(",");
				}

				requestParameters.put("idCardIds", idCardBuilder.toString().substring(0, idCardBuilder.toString().length() - 1));
				requestParameters.put("idCardNames", idcardNameBuilder.toString().substring(0, idcardNameBuilder.toString().length() - 1));

				// 每个联系人分配的票数
				StringBuilder icTicketsNumberBuilder = new StringBuilder();

				// Splits count as evenly as possible, and the first count % n contacts get one
				// extra ticket. For example, 5 tickets for 3 contacts gives 5 % 3 = 2 entries of 5
				// / 3 + 1 = 2, then 3 - 2 = 1 entry of 1, so the value is "2,2,1". The order
				// matches idCardIds.
				for (int i = 0; i < orderBean.getCount() % selectContacterBeans.size(); i++) {
					icTicketsNumberBuilder.append((orderBean.getCount() / selectContacterBeans.size()) + 1);
					icTicketsNumberBuilder.append(",");
				}

				for (int i = 0; i < selectContacterBeans.size() - orderBean.getCount() % selectContacterBeans.size(); i++) {
					icTicketsNumberBuilder.append(orderBean.getCount() / selectContacterBeans.size());
					icTicketsNumberBuilder.append(",");
				}

				requestParameters.put("icTicketsNumber",
						icTicketsNumberBuilder.toString().substring(0, icTicketsNumberBuilder.toString().length() - 1));

				requestParameters.put("count", String.valueOf(orderBean.getCount()));

				requestParameters.put("priceId", orderBean.getPriceBean() != null ? orderBean.getPriceBean().getId() : "");

				requestParameters.put("startDateId", orderBean.getStartDateId());


				requestParameters.put("paymentMethod", payWayList.get(this.selectedPayWay).getName());// 支付方式

				/**----------------以下获取发票信息--------------*/

				requestParameters.put("expressType", "");// 配送方式
				requestParameters.put("consignee", "");// 收件人姓名
				requestParameters.put("consigneeMobile", "");// 收件人电话
				requestParameters.put("consigneeAddress", "");// 收件人地址
				requestParameters.put("expressFee", "0");// 运费
				requestParameters.put("shoppingCar", "");

				// 选座方式(0,1)0为关，1为开启
				if (orderBean.getChooseSeat().equals("1")) {
					requestParameters.put("chooseSeatType", "1");
				} else {
					requestParameters.put("chooseSeatType", "0");
				}

				// 是否需要发票，(0,1)0不需要，1需要
				if (orderBean.getHasInvoice().equals("1") && isChecked) {// 场馆支持开发票，并且选择了开发票要发票
					requestParameters.put("invoiceType", "1");

					if (TextUtils.isEmpty(companyNameStr)) {
						UtilToast.showToast(this, R.string.alert_edit_company_name);
						return;
					} else {
						requestParameters.put("invoiceCompany", companyNameStr);
					}

				} else {
					requestParameters.put("invoiceType", "0");
				}

				requestParameters.put("ticketType", dispacthingType + "");// 取票方式

				// The address section applies when freight is charged, express dispatch is chosen,
				// or an invoice is requested. An address is required unless dispatch is on-site
				// and the invoice is collected in person (isKD false). For example, on-site
				// dispatch with a ticked invoice, self pickup and no address passes without an
				// addressId.
				if (hasExpressFee || dispacthingType == 2 || isChecked ) {// 配送方式有快递配送的需要传递联系地址
					if (addressBean == null && (dispacthingType == 2 || isKD)) {// 上门自取发票不需要地址
						UtilToast.showToast(this, R.string.alert_edit_consignee_address);
						return;
					} else {
						if (addressBean != null) {
							requestParameters.put("addressId", addressBean.getId());// 地址Id
						}

						requestParameters.put("expressType", expressType);// 配送方式

						if (hasExpressFee) {
							// Freight is sent only when setPrice marked it as charged, rounded
							// half up to two decimals and printed as a double, so 10 is sent as
							// "10.0".
							requestParameters.put("expressFee", orderBean.getExpressFee().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");// 运费
						}
					}
				}

				// ticketsAmount carries the discounted amount, not the face-value sum held in
				// getTicketsAmount.
				requestParameters.put("ticketsAmount", orderBean.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + ""); // 总票价
				requestParameters.put("discountPrice", orderBean.getDiscountPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");// 使用优惠券活动抵消的价钱

				requestParameters.put("noticeMobile", orderBean.getNoticeMobile());

				// Disabled until a reply arrives. The default branch of myHanleMessage enables it
				// again for any message code other than the payment result and the success code.
				submitBtn.setEnabled(false);
				DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.ADD_NEW_BOOKING_ORDER, DataLevel.DATA_LEVEL_SER), requestParameters, true);

				showLoading();
			}else{//订单已经存在了
				isCanToPay();
			}

		} else {
			UtilToast.showToast(this, this.getString(R.string.add_order_error));
		}

	}

	/**
	 * 添加并提交订单
	 */
	private void addNewOrder() {
		// Follows addNewBookingOrder step for step and differs only in the endpoint, so a change
		// to the parameters or checks must be made in both methods.
		String companyNameStr = companyNameEt.getText().toString().trim();

		String expressType = "";
		if (takeInvoiceTpye == R.id.buy_now_query_take_invoice_tpye1_btn) {
			if (buyTicketsBean.getExpressType().equals("1")) {
				expressType = this.getString(R.string.dispatching_type3);
			} else if (buyTicketsBean.getExpressType().equals("2")) {
				expressType = this.getString(R.string.dispatching_type4);
			}
		} else {
			expressType = this.getString(R.string.dispatching_type5);
		}

		List<ContacterBean> selectContacterBeans = contacterAdapter.getCheckedContacterBeans();

		if (orderBean != null) {
			// An order that already has a server id skips creation and goes directly to the
			// can-pay check.
			if (TextUtils.isEmpty(orderBean.getId())){
				HashMap<String, String> requestParameters = new HashMap<String, String>();
				requestParameters.put("showId", orderBean.getShow_id());
				requestParameters.put("userId", loginResultBean.getId());
				// 获取所有联系人的身份证和姓名
				StringBuilder idCardBuilder = new StringBuilder();
				StringBuilder idcardNameBuilder = new StringBuilder();
				for (ContacterBean bean : selectContacterBeans) {
					idCardBuilder.append(bean.getIdcard());
					idcardNameBuilder.append(bean.getRealname());

					idCardBuilder.append(",");
					idcardNameBuilder.append(",");
				}

				requestParameters.put("idCardIds", idCardBuilder.toString().substring(0, idCardBuilder.toString().length() - 1));
				requestParameters.put("idCardNames", idcardNameBuilder.toString().substring(0, idcardNameBuilder.toString().length() - 1));

				// 每个联系人分配的票数
				StringBuilder icTicketsNumberBuilder = new StringBuilder();

				// Gives the first count % n contacts one extra ticket; for example, 7 tickets
				// among 2 contacts become "4,3".
				for (int i = 0; i < orderBean.getCount() % selectContacterBeans.size(); i++) {
					icTicketsNumberBuilder.append((orderBean.getCount() / selectContacterBeans.size()) + 1);
					icTicketsNumberBuilder.append(",");
				}

				for (int i = 0; i < selectContacterBeans.size() - orderBean.getCount() % selectContacterBeans.size(); i++) {
					icTicketsNumberBuilder.append(orderBean.getCount() / selectContacterBeans.size());
					icTicketsNumberBuilder.append(",");
				}

				requestParameters.put("icTicketsNumber", icTicketsNumberBuilder.toString().substring(0, icTicketsNumberBuilder.toString().length() - 1));

				requestParameters.put("count", String.valueOf(orderBean.getCount()));

				requestParameters.put("priceId", orderBean.getPriceBean() != null ? orderBean.getPriceBean().getId() : "");

				requestParameters.put("startDateId", orderBean.getStartDateId());

				requestParameters.put("paymentMethod", payWayList.get(this.selectedPayWay).getName());// 支付方式

				/**
				 * ----------------以下获取发票信息--------------
				 */

				requestParameters.put("expressType", "");// 配送方式
				requestParameters.put("consignee", "");// 收件人姓名
				requestParameters.put("consigneeMobile", "");// 收件人电话
				requestParameters.put("consigneeAddress", "");// 收件人地址
				requestParameters.put("expressFee", "0");// 运费
				requestParameters.put("shoppingCar", "");

				// 选座方式(0,1)0为关，1为开启
				if (orderBean.getChooseSeat().equals("1")) {
					requestParameters.put("chooseSeatType", "1");
				} else {
					requestParameters.put("chooseSeatType", "0");
				}

				// 是否需要发票，(0,1)0不需要，1需要
				if (orderBean.getHasInvoice().equals("1") && isChecked) {// 场馆支持开发票，并且选择了开发票要发票
					requestParameters.put("invoiceType", "1");

					if (TextUtils.isEmpty(companyNameStr)) {
						UtilToast.showToast(this, R.string.alert_edit_company_name);
						return;
					} else {
						requestParameters.put("invoiceCompany", companyNameStr);
					}

				} else {
					requestParameters.put("invoiceType", "0");
				}

				requestParameters.put("ticketType", dispacthingType + "");// 取票方式

				// Same address rule: it is required for express dispatch or express invoice
				// delivery, and optional only when the invoice is collected in person with on-site
				// dispatch.
				if (hasExpressFee || dispacthingType == 2 || isChecked ) {// 配送方式有快递配送的需要传递联系地址

					if (addressBean == null && (dispacthingType == 2 || isKD)) {// 上门自取发票不需要地址
						UtilToast.showToast(this, R.string.alert_edit_consignee_address);
						return;
					} else {
						if (addressBean != null) {
							requestParameters.put("addressId", addressBean.getId());// 地址Id
						}

						requestParameters.put("expressType", expressType);// 配送方式

						if (hasExpressFee) {
							requestParameters.put("expressFee", orderBean.getExpressFee().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");// 运费
						}
					}
				}

				requestParameters.put("ticketsAmount", orderBean.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + ""); // 总票价
				requestParameters.put("discountPrice", orderBean.getDiscountPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");// 使用优惠券活动抵消的价钱

				requestParameters.put("noticeMobile", orderBean.getNoticeMobile());

				submitBtn.setEnabled(false);
				DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.ADD_NEW_ORDER, DataLevel.DATA_LEVEL_SER), requestParameters, true);

				showLoading();
			
			}else{//订单已经存在了
				isCanToPay();
			}
			

		} else {
			UtilToast.showToast(this, this.getString(R.string.add_order_error));
		}

	}

	/**
	 * 检查是否可以付款
	 */
	private void isCanToPay() {
		// With no order number or no logged-in user this sends nothing. Otherwise the server's
		// success reply goes straight to buyTickets.
		if (TextUtils.isEmpty(orderBean.getOrder_no()) || loginResultBean == null) {
		} else {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("userId", loginResultBean.getId());
			requestParameters.put("orderNo", orderBean.getOrder_no());

			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.IF_ORDER_CAN_PAY, DataLevel.DATA_LEVEL_SER), requestParameters, true);
		}
	}

	/**
	 * 加载联系人信息
	 */
	private void loadContacterInfos() {
		// Requests the user's contacts and saved invoice details; the reply fills contacterBeans
		// and invoiceMessage and then refreshes the grid.
		showLoading();
		if (loginResultBean != null) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("id", loginResultBean.getId());

			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_CONTACTER_LIST, DataLevel.DATA_LEVEL_SER), requestParameters);
		}
	}

	/**
	 * 请求地址列表
	 */
	private void loadAddressList() {
		// Sends an empty parameter map; the login check only decides whether the request is made.
		if (loginResultBean != null) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.MY_ADDRESS_LIST, DataLevel.DATA_LEVEL_SER), requestParameters);
			showLoading();
		}
	}

	/**
	 * 根据地址获取运费
	 */
	private void getExpressFeeByArea(AddressBean addressBean) {
		// Freight depends on the show and on the province, city and country ids of the address.
		// Both the address and the order must be present.
		if (addressBean != null && orderBean != null) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("showId", orderBean.getShow_id());
			requestParameters.put("provinceId", addressBean.getProvinceId());
			requestParameters.put("cityId", addressBean.getCityId());
			requestParameters.put("countryId", addressBean.getCountryId());
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_EXPRESS_FEE_BY_AREA, DataLevel.DATA_LEVEL_SER), requestParameters, true);

		}
	}

	/**
	 *  获取支付方式数组
	 */
	private void getpayArray(){
		// The reply is filtered to entries with types "1", and that list replaces the adapter
		// content.
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_PAY_ARRAY, DataLevel.DATA_LEVEL_SER), requestParameters);
		showLoading();
	}
	
	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		switch (msg.what) {
		case RQF_PAY:// 支付宝支付结果返回

			String ret = (String) msg.obj;
			BaseHelper.log("alipay", ret);
			try {
				// 处理结果
				String tradeStatus = "resultStatus={";
				int statusStart = ret.indexOf("resultStatus=");
				statusStart += tradeStatus.length();
				int statusEnd = ret.indexOf("};memo=");
				tradeStatus = ret.substring(statusStart, statusEnd);

				// Only the exact status "9000" leads to paySuccess; every other status goes to
				// payError. The return skips the break that follows.
				if (tradeStatus.equals("9000")) {
					paySuccess();
				} else {
					UtilToast.showToast(this, "支付失败");
					payError();
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				UtilToast.showToast(this, "支付失败");
				payError();
			}
			break;
		case AppConstants.GET_DATA_SUCCESS: // 返回成功
			Bundle bundle = msg.getData();
			Serializable actionObj = bundle.getSerializable("action");

			// A reply is handled only when its payload is a String and its action is a
			// RequestAction; other success messages are ignored.
			if (msg.obj != null && msg.obj instanceof String && actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;

				if (Hdata.GET_CONTACTER_LIST.equals(action.getValue())) {
					ContacterListBean contacterListBean = mGson.fromJson((String) msg.obj, ContacterListBean.class);

					invoiceMessage = contacterListBean == null ? null : contacterListBean.getInvoiceMessage();
					contacterBeans = contacterListBean == null ? null : contacterListBean.getMemberContactList();
					refreshData();
				}else if (Hdata.ADD_NEW_ORDER.equals(action.getValue())) {// 添加并提交订单
					if (orderBean != null) {
						isGrab = false;
						// Stores the order number, id and deadline on orderBean and saves it to
						// preferences. A later submit or reload then sees the id and takes the
						// existing-order path instead of creating a new order.
						orderBean.setGrabOrder(isGrab);
						AddOrderResultBean addOrderResultBean = mGson.fromJson((String) msg.obj, AddOrderResultBean.class);
						orderBean.setOrder_no(addOrderResultBean.getOrderNo());
						orderBean.setId(addOrderResultBean.getOrderId());
						// The payment deadline comes from CCTools using the server order time and
						// AppConstants.overtime; it is later sent as it_b_pay.
						orderBean.setOverTime(CCTools.getOverTime(addOrderResultBean.getOrderTime(), AppConstants.overtime));
						UtilSharePreferences.putString(BuyNowQueryActivity.this, SP_NAME, "key_order_json", mGson.toJson(orderBean));
					} else {
						UtilToast.showToast(this, this.getString(R.string.info_no_orderinfo));
						break;
					}

					isCanToPay();
				}else if (Hdata.ADD_NEW_BOOKING_ORDER.equals(action.getValue())) {// 添加并提交抢票订单
					if (orderBean != null) {
						isGrab = true;
						orderBean.setGrabOrder(isGrab);
						AddOrderResultBean addOrderResultBean = mGson.fromJson((String) msg.obj, AddOrderResultBean.class);
						orderBean.setOrder_no(addOrderResultBean.getOrderNo());
						orderBean.setId(addOrderResultBean.getOrderId());
						orderBean.setOverTime(CCTools.getOverTime(addOrderResultBean.getOrderTime(), AppConstants.overtime));
						UtilSharePreferences.putString(BuyNowQueryActivity.this, SP_NAME, "key_order_json", mGson.toJson(orderBean));
					} else {
						UtilToast.showToast(this, this.getString(R.string.info_no_orderinfo));
						break;
					}

					isCanToPay();
				} else if (Hdata.IF_ORDER_CAN_PAY.equals(action.getValue())) {
					//检测是否能支付并跳转支付页面  
						buyTickets();
				} else if (Hdata.GET_APP_PAY_PARAM.equals(action.getValue())) {// 获取微信支付参数
					System.out.println("获取到的微信支付参数为\n"+msg.obj);
					WXPayParamBean wxPayParamBean = mGson.fromJson((String) msg.obj, WXPayParamBean.class);
					toWXPay(wxPayParamBean);
					// The activity finishes right after the request is handed to WeChat; this
					// screen does not receive the payment result.
					this.finish();
				} else if (Hdata.MY_ADDRESS_LIST.equals(action.getValue())) {// 地址
					String addressListJson = "";
					try {
						JSONObject resultObject = new JSONObject((String) msg.obj);
						addressListJson = resultObject.getString("myAddressList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(addressListJson)) {
						List<AddressBean> addressList = mGson.fromJson(addressListJson, new TypeToken<List<AddressBean>>() {
						}.getType());
						// The last address with isDefault "1" wins. If none is marked default,
						// addressBean keeps its earlier value and setAddress still runs.
						for (AddressBean addressBean : addressList) {
							if (addressBean.getIsDefault() != null && addressBean.getIsDefault().equals("1")) {
								this.addressBean = addressBean;
							}
						}
						setAddress();
					}

				} else if (Hdata.GET_EXPRESS_FEE_BY_AREA.equals(action.getValue())) {// 获取根据地址信息，获取运费
					dismissMpDialog();
					try {
						JSONObject resultObject = new JSONObject((String) msg.obj);
						// If parsing fails, expressFee keeps its earlier value (0 at first), and
						// that value is still written into orderBean below.
						expressFee = resultObject.getDouble("expressFee");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
					// 0.1000000000000000055...; priceFormat and the parameter builders round it to
					// two decimals.
					orderBean.setExpressFee(new BigDecimal(expressFee));
					setPrice();

				}else if ( Hdata.GET_PAY_ARRAY.equals(action.getValue())) {//支付方式数组
					String payListJson = "";
					
					try {
						JSONObject resultObject = new JSONObject((String) msg.obj);
						payListJson=resultObject.getString("payArray");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(payListJson)) {
						List<PayWayBean> payAllList = mGson.fromJson(payListJson, new TypeToken<List<PayWayBean>>() {
						}.getType());
						payWayList=new ArrayList<PayWayBean>();
						for(PayWayBean payWayBean:payAllList){
							// Only payment methods with types "1" are kept and shown.
							if(payWayBean.getTypes().equals("1")){//只保留types为1的支付方式
								payWayList.add(payWayBean);
							}
						}
						
						payWayListAdapter.clearList();
						payWayListAdapter.addListBottom(payWayList);
						ViewUtil.setListViewHeightBasedOnChildren1(payWayLv);
						
						//不加这个，会出现从其他页面进来后scroll默认不在顶部的问题
						scrollView.scrollTo(0,0) ;
						scrollView.smoothScrollTo(0, 0);

						
						
					}
				}

			}
			break;

		default:
			// Any other message code, such as a failed request, enables submit again and shows the
			// BaseException message centered when one is attached.
			submitBtn.setEnabled(true);
			dismissMpDialog();
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * 支付成功处理
	 */
	private void paySuccess() {

		// Stores the dispatch type and, when no freight was charged, a zero fee in the saved
		// order. It then opens PayOverActivity with isGrab and isAddJF and closes this screen.
		orderBean.setTicketType(dispacthingType);
		if (!hasExpressFee) {
			orderBean.setExpressFee(new BigDecimal("0"));
		}
		UtilSharePreferences.putString(this, SP_NAME, "key_order_json", new Gson().toJson(orderBean));

		Intent intentPayOver = new Intent(this, PayOverActivity.class);
		intentPayOver.putExtra("isGrab", this.isGrab);
		intentPayOver.putExtra("isAddJF", true);
		startActivity(intentPayOver);

		this.finish();
	}

	/**
	 * 支付失败出来
	 */
	private void payError() {

		// Opens the order list, clears the saved order so the next visit starts fresh, and asks
		// StaticDataUtil to finish the running activities.
		Intent intent = new Intent(this, MyOrderActivity.class);
		startActivity(intent);

		clearOrderInfo();
		this.finish();
	}

	/**
	 * 清楚订单信息
	 */
	private void clearOrderInfo() {
		UtilSharePreferences.putString(this, SP_NAME, "key_order_json", "");
		StaticDataUtil.finishAllRunningActivitys();
	}

	/**
	 * 去支付订票
	 */
	private void buyTickets() {
		// A name containing the localized Alipay label goes to Alipay; every other name goes to
		// WeChat.
		if (payWayList.get(selectedPayWay).getName().contains(this.getString(R.string.ali_pay))) {
			aliPay();
		} else {
			wxPay();
		}
	}

	/**
	 * 微信支付
	 */
	private void wxPay() {
		// Requests the prepay parameters for the order number; the reply reaches toWXPay through
		// the GET_APP_PAY_PARAM branch.
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("orderNo", orderBean.getOrder_no());
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_APP_PAY_PARAM, DataLevel.DATA_LEVEL_SER), requestParameters, true);

		showLoading();

	}

	/**
	 * 去微信支付
	 */
	private void toWXPay(WXPayParamBean wxPayParamBean) {

		// Saves the order the same way paySuccess does before the hand-off, because the screen
		// finishes right after. The server fields are copied one to one into the PayReq and sent
		// through the API registered in onCreate.
		orderBean.setTicketType(dispacthingType);
		if (!hasExpressFee) {
			orderBean.setExpressFee(new BigDecimal("0"));
		}
		UtilSharePreferences.putString(this, SP_NAME, "key_order_json", new Gson().toJson(orderBean));

		PayReq request = new PayReq();
		request.appId = wxPayParamBean.getAppid();
		request.partnerId = wxPayParamBean.getPartnerid();
		request.prepayId = wxPayParamBean.getPrepayid();
		request.packageValue = wxPayParamBean.getPackages();
		request.nonceStr = wxPayParamBean.getNonceStr();
		request.timeStamp = wxPayParamBean.getTimestamp();
		request.sign = wxPayParamBean.getSign();
		msgApi.sendReq(request);

	}

	/**
	 * 支付宝支付
	 */
	private void aliPay() {
		// Builds the order string, signs it with RSA using Keys.PRIVATE, URL-encodes the signature
		// with the platform default charset, and appends the sign and sign_type pairs. The
		// blocking AliPay.pay call runs on a new thread, and its result is posted back as RQF_PAY
		// so the parsing happens on the handler. If the secure-pay check fails, nothing is sent.
		if (mspHelper.detectMobile_sp()) {
			try {
				Log.i("BuyTicketsQueryActivity", "onItemClick");
				String info = getNewOrderInfo();
				String sign = Rsa.sign(info, Keys.PRIVATE);
				sign = URLEncoder.encode(sign);
				info += "&sign=\"" + sign + "\"&" + getSignType();
				Log.i("BuyTicketsQueryActivity", "start pay");
				Log.i("BuyTicketsQueryActivity", info);
				final String orderInfo = info;
				new Thread() {
					@Override
					public void run() {

						AliPay alipay = new AliPay(BuyNowQueryActivity.this, myHandler);// 一个参数是支付结果处理
						// 调用pay
						// 方法得到支付结果
						String result = alipay.pay(orderInfo);

						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						myHandler.sendMessage(msg);

					}
				}.start();

			} catch (Exception ex) {
				ex.printStackTrace();
				UtilToast.showToast(BuyNowQueryActivity.this, R.string.remote_call_failed);
			}

		}
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo() {

		// Builds key="value" pairs joined by &, with each value in double quotes. total_fee is
		// amount plus freight when hasExpressFee is true, rounded half up to two decimals and
		// printed as a double; for example, amount 270 plus fee 10 gives "280.0".
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(orderBean.getOrder_no());
		sb.append("\"&subject=\"");
		sb.append(orderBean.getTitle());
		sb.append("\"&body=\"");
		sb.append("场馆：" + orderBean.getStatidum() + "开始时间：" + orderBean.getShowTime());
		sb.append("\"&total_fee=\"");
		if (hasExpressFee) {
			sb.append(orderBean.getAmount().add(orderBean.getExpressFee()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());// 这里的值是支付所需要支付的总票面价+运费
		} else {
			sb.append(orderBean.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());// 这里的值是支付所需要支付的总票面价
		}
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode(getString(R.string.alipay_notify_url)));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);

		// it_b_pay carries the deadline set on orderBean when the order was created.
		sb.append("\"&it_b_pay=\"" + orderBean.getOverTime());
		sb.append("\"");

		return new String(sb);

	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the signature pair in aliPay; it names RSA, matching the Rsa.sign call.
		return "sign_type=\"RSA\"";
	}

	@Override
	public void onCheckedContacterChanged(Set<Integer> checkedIndexs) {
		this.checkedIndexs = checkedIndexs;
	}

	@Override
	public void onAddContacter() {
		Intent intent = new Intent(this, ContactInfoActivity.class);
		startActivityForResult(intent, REQUEST_CODE_ADD_CONTACTER);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPayWay = position;
		payWayListAdapter.setSelected(position);
		payWayListAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns a dialog cancel into a back-key press on the given activity, passing a null KeyEvent.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * Found in findViews and given its adapter in initViews; its height is set from its rows after
	 * each payment list reply.
	 */
	private ListView payWayLv;

	/**
	 * Null until the first GET_PAY_ARRAY reply. Submit does not continue while it is null or
	 * empty.
	 */
	private List<PayWayBean> payWayList;

	private PayWayListAdapter payWayListAdapter;
}
