/*
 * Drives the order-confirmation screen: it assigns a contact to every seat in the shared cart
 * SeatView.shoppingCarList, picks delivery, invoice and address options, prices the order, creates
 * it on the server and hands payment to the Alipay or WeChat SDK. Server requests go out through
 * DataUtil with myHandler, and every reply comes back to myHanleMessage, which dispatches on the
 * RequestAction value and starts the next step. The show-info reply sets buyTicketsBean, the
 * delivery types and the prices, and may trigger the address load; the address reply in turn
 * triggers the express-fee request. Submitting runs addNewOrder, then the ADD_NEW_ORDER reply,
 * then IF_ORDER_CAN_PAY, then buyTickets and the chosen payment path. The order is kept as JSON
 * under "key_order_json" in shared preferences, so a created but unpaid order is picked up again
 * by loadData.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.privirix.bean.ContacterListBean.Invoice;
import com.privirix.bean.OrderDetailBean;
import com.privirix.bean.PayWayBean;
import com.privirix.bean.PriceTypeBean;
import com.privirix.bean.ShowRoundSeatBean;
import com.privirix.bean.ShowRoundSeatBean.SeatBean;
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
import com.privirix.ui.adapt.SelectQueryPriceTypeListAdapter;
import com.privirix.ui.adapt.SelectQuerySelectContactListAdapter;
import com.privirix.ui.view.SeatView;
import com.privirix.util.CCTools;
import com.privirix.util.IdcardValidator;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [订单-确认订单]
 */
public class SelectQueryActivity extends BaseActivity implements OnItemClickListener{
	/**
	 * Message code the Alipay thread posts to myHandler, so the payment result is read on the
	 * handler in myHanleMessage.
	 */
	private static final int RQF_PAY = AlixId.RQF_PAY;
	/**
	 * Request code for the address picker; its result is read back in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_ADDRESS = 1002;
	
	private Button submitBtn;
	private SelectQuerySelectContactListAdapter<SeatBean> selectContactListAdapter;
	private ImageView checkBoxTv;
	private TextView sessionTimeTv;//演出时间
	private TextView invoiceTv;
	private ListView contacterLv;
	private ScrollView scrollView;
	private TextView expressPriceTv;
	private EditText companyNameEt;
	private TextView myAddressInfoTv;
	
	private TextView takeInvoiceTpye1Btn, takeInvoiceTpye2Btn, takeInvoiceSelfTimeTv;
	private TextView takeInvoiceSelfAddressTv;
	private TextView dispacthingType1Btn, dispacthingType2Btn;
	private AddressBean addressBean;
	private TextView myAddressNameTv;
	private TextView myAddressMobileTv;
	private TextView totalPriceTv, subPriceTv, orderPriceTv;
	
	private ListView payWayLv;
	
	private View addressLL, selfTakeLL;
	private View addAddressBtn;
	private View selectAddressBtn;
	private View invoiceLL, takeInvoiceLL;
	
	private View checkBoxLL;
	/**
	 * Reset to false when the new order is created, and passed to PayOverActivity as the "isGrab"
	 * extra.
	 */
	private boolean isGrab = false;
	private boolean isChecked = false;
	/**
	 * Holds the view id of the selected take-invoice button, not an index; addNewOrder compares it
	 * with the first button's id to choose the express type text.
	 */
	private int takeInvoiceTpye = R.id.buy_now_query_take_invoice_tpye1_btn;
	/**
	 * True while the first take-invoice button is selected, false for the second; setPrice and
	 * addNewOrder use it to decide whether express delivery applies.
	 */
	private boolean isKD = true;
	/**
	 * Written only by setPrice; decides whether the express fee is added to the Alipay total, sent
	 * as "expressFee", or zeroed before the order is saved.
	 */
	private boolean hasExpressFee = false;
	/**
	 * Highest number of seats one contact may hold; read from the stored order and replaced by the
	 * show's value only when it is 0; it is also the block size setDefaultPerson uses.
	 */
	private int idcardTickets = 0;
	
	private ListView priceTypeLv;
	private SelectQueryPriceTypeListAdapter priceTypeListAdapter;
	private List<ContacterBean> contacterBeans;
	/**
	 * Contacts currently assigned to cart seats, each carrying the number of seats it holds in
	 * selectTicketNum.
	 */
	private List<ContacterBean> selectContacterBeans;
	private OrderDetailBean orderBean;
	private BuyTicketsBean buyTicketsBean;
	private Invoice invoiceMessage;
	/**
	 * Id of the seat whose contact is being picked; onActivityResult gives the returned contact to
	 * the cart seat with this id.
	 */
	private int clickedSeatId;
	/**
	 * 1 or 2, set by the delivery buttons or by the show's ticket types; setPrice and addNewOrder
	 * branch on it.
	 */
	private int dispacthingType = 1;
	/**
	 * Last fee parsed from the area-fee reply; if a later reply fails to parse, this earlier value
	 * is written to the order again.
	 */
	private double expressFee = 0;
	private MobileSecurePayHelper mspHelper;

	private PayWayListAdapter payWayListAdapter;
	private List<PayWayBean> payWayList;
	/**
	 * Index into payWayList set by onItemClick; 0 means the first listed method until the user
	 * taps another.
	 */
	private int selectedPayWay = 0;
	
	/**
	 * Must be set before the contact picker returns, since onActivityResult matches cart seats
	 * against this id.
	 */
	public void setSeatId(int clickedSeatId) {
		this.clickedSeatId = clickedSeatId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_query);
		mspHelper = new MobileSecurePayHelper(SelectQueryActivity.this);
		// The WeChat API is registered with the app id here so that toWXPay can later send its
		// PayReq through msgApi.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(getString(R.string.weixin_app_id));
		// loadData runs first because it sets orderBean, which the later replies and setPrice
		// dereference.
		loadData();
		super.onCreate(savedInstanceState);
		// The contact list and payment methods are requested together; their replies can arrive in
		// either order and each is handled on its own in myHanleMessage.
		loadContacterInfos();
		getpayArray();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private IWXAPI msgApi;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled picker leaves the seats and the address
		// unchanged.
		if(resultCode == RESULT_OK){
			switch(requestCode) {
			case REQUEST_CODE_SELECT_CONTACTER:
				System.out.println("进入回调");
				String personJson = data.getStringExtra("personJson");
				ContacterBean contacterBean = mGson.fromJson(personJson, ContacterBean.class);
				if(contacterBean!=null){
					// For the clicked seat, the previous contact gives up one seat before the new
					// one gains one. Example: a seat held by A, who holds 2 seats, goes to B, so A
					// drops to 1 and B is added with 1.
					for(SeatBean seatBean: SeatView.shoppingCarList){
						if(clickedSeatId == seatBean.getSeatId()){
							if(!seatBean.getPersonId().equals(""))
								removeSelectContacter(seatBean.getPersonId());
							addSelectContacter(contacterBean);
							seatBean.setPersonId(contacterBean.getId());
							seatBean.setPersonIdcard(contacterBean.getIdcard());
							seatBean.setPersonName(contacterBean.getRealname());
						}
					}
					
					// The adapter is refilled from the static cart so the row shows the new name.
					selectContactListAdapter.clearList();
					selectContactListAdapter.addListBottom(SeatView.shoppingCarList);
				}
				break;
			case REQUEST_CODE_SELECT_ADDRESS:
				AddressBean addressBean = (AddressBean) data.getSerializableExtra("address");
				if(addressBean!=null){
					this.addressBean = addressBean;
					// setAddress also requests the express fee for the new address's area.
					setAddress();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lowers the seat count of the contact with this id; a contact holding exactly 1 seat is
	 * removed instead. The removal waits until the loop ends so the list is not changed while it
	 * is being iterated.
	 */
	private void removeSelectContacter(String personId) {
		boolean isRemove = false;
		ContacterBean contacterTemp = null;
		for (ContacterBean contacter : selectContacterBeans) {
			if (contacter.getId().equals(personId)) {
				if (contacter.getSelectTicketNum() == 1) {
					isRemove = true;
					contacterTemp = contacter;
				} else {
					contacter.setSelectTicketNum(contacter.getSelectTicketNum() - 1);
				}
			}
		}
		if(isRemove && contacterTemp != null)
			selectContacterBeans.remove(contacterTemp);
	}

	/**
	 * The stored order JSON takes precedence over the intent extra, so an order saved after
	 * creation (it has an id) resumes at the pay step. One of the two sources must give a non-null
	 * order, because getIdcardTickets is called on it right away.
	 */
	private void loadData() {
		if(mGson == null)
			mGson = new Gson();
		String orderString = UtilSharePreferences.getString(this, SP_NAME, "key_order_json", "");
		if(!TextUtils.isEmpty(orderString)){
			orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
		} else {
			orderString = getIntent().getStringExtra("orderBean");
			orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
		}
		idcardTickets = orderBean.getIdcardTickets();
		Log.v("tag",  "idcardTickets 为" + idcardTickets);
		System.out.println("idcardTickets 为" + idcardTickets);
		loadTicketsInfos(orderBean.getShow_id());
	}
	
	/**
	 * The reply, GET_SHOW_ORDER_INFO, sets buyTicketsBean, which setPrice and addNewOrder read for
	 * the express type.
	 */
	private void loadTicketsInfos(String showId){
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("showId", showId);
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_SHOW_ORDER_INFO, DataLevel.DATA_LEVEL_SER), requestParameters);
	}

	@Override
	protected void findViews() {
		((TextView)findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_select_query));
		
		scrollView = (ScrollView) findViewById(R.id.buy_now_query_scrollview);
		// Both calls reset the scroll position so the page opens at the top; the pay-way reply
		// repeats them after the list grows.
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
		
		dispacthingType1Btn = (TextView) findViewById(R.id.buy_now_query_dispatching_type1);
		dispacthingType2Btn = (TextView) findViewById(R.id.buy_now_query_dispatching_type2);
		takeInvoiceLL = findViewById(R.id.buy_now_query_take_invoice_layout);
		addAddressBtn = findViewById(R.id.buy_now_query_add_address_layout);
		selectAddressBtn = findViewById(R.id.buy_now_query_select_address_layout);
		
		myAddressNameTv = (TextView) findViewById(R.id.buy_now_query_my_address_name);
		myAddressMobileTv = (TextView) findViewById(R.id.buy_now_query_my_address_mobile);
		myAddressInfoTv = (TextView) findViewById(R.id.buy_now_query_my_address_info);
		companyNameEt = (EditText) findViewById(R.id.buy_now_query_company_name_et);
		
		payWayLv = (ListView) findViewById(R.id.buy_tickets_pay_lv);
		
		sessionTimeTv = (TextView) findViewById(R.id.select_query_session_time_tv);
		totalPriceTv = (TextView) findViewById(R.id.select_query_total_price_tv);
		expressPriceTv = (TextView) findViewById(R.id.select_query_express_price_tv);
		subPriceTv = (TextView) findViewById(R.id.select_query_sub_price_tv);
		orderPriceTv = (TextView) findViewById(R.id.select_query_order_price_tv);
		submitBtn = (Button) findViewById(R.id.select_query_submit_btn);
		
		priceTypeLv = (ListView)findViewById(R.id.select_query_price_type_lv);
		contacterLv = (ListView) findViewById(R.id.buy_now_query_select_contacter_lv);
	}

	/**
	 * Click handling for every button goes to onClick and for the pay list to onItemClick;
	 * selectContacterBeans is created here and has to exist before the contact reply calls
	 * addSelectContacter.
	 */
	@Override
	protected void initViews() {
		priceTypeListAdapter = new SelectQueryPriceTypeListAdapter(SelectQueryActivity.this);
		priceTypeLv.setAdapter(priceTypeListAdapter);
		
		selectContactListAdapter = new SelectQuerySelectContactListAdapter<ShowRoundSeatBean.SeatBean>(SelectQueryActivity.this);
		contacterLv.setAdapter(selectContactListAdapter);
		
		payWayListAdapter = new PayWayListAdapter(SelectQueryActivity.this);
		payWayLv.setAdapter(payWayListAdapter);
		payWayLv.setOnItemClickListener(this);
		
		selectContacterBeans = new ArrayList<ContacterBean>();
		checkBoxLL.setOnClickListener(this);
		takeInvoiceTpye1Btn.setOnClickListener(this);
		takeInvoiceTpye2Btn.setOnClickListener(this);
		dispacthingType1Btn.setOnClickListener(this);
		dispacthingType2Btn.setOnClickListener(this);
		addAddressBtn.setOnClickListener(this);
		selectAddressBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}
	
	/**
	 * "0" greys the label and makes the invoice checkbox unclickable; any other value enables it.
	 * A null value would throw.
	 */
	private void initInvoiceView(String hasInvoice) {
        if (hasInvoice.equals("0")) // 设置是否有发票
        {
            invoiceTv.setText(this.getString(R.string.info_buy_now_query_no_have_invoice));
            invoiceTv.setTextColor(this.getResources().getColor(R.color.show_detail_text_gray5));
            checkBoxTv.setVisibility(View.INVISIBLE);
            checkBoxLL.setClickable(false);
        } else {
            invoiceTv.setText(this.getString(R.string.info_buy_now_query_have_invoice));
            invoiceTv.setTextColor(this.getResources().getColor(R.color.buy_now_query_invoice_text));
            checkBoxTv.setVisibility(View.VISIBLE);
            checkBoxLL.setClickable(true);
        }
    }
	
	/**
	 * Fills the show details and rebuilds the price-type list from the cart; the ListView height
	 * is recomputed because it sits inside the ScrollView.
	 */
	private void setOrderInfo() {
		sessionTimeTv.setText(orderBean.getShowTime());
		takeInvoiceSelfAddressTv.setText(orderBean.getInvoiceAddress());
		takeInvoiceSelfTimeTv.setText(orderBean.getBusinessHours());
		List<PriceTypeBean> priceTypeList = getPriceType();
		priceTypeListAdapter.clearList();
		priceTypeListAdapter.addListBottom(priceTypeList);
		ViewUtil.setListViewHeightBasedOnChildren(priceTypeLv);
	}

	/**
	 * Groups cart seats by priceId into PriceTypeBean counts, then splits package prices into
	 * whole packages plus a remainder row. An empty or null cart gives an empty list.
	 */
	private List<PriceTypeBean> getPriceType() {
		if(SeatView.shoppingCarList == null || SeatView.shoppingCarList.size() == 0)
			return new ArrayList<PriceTypeBean>();
		List<SeatBean> seatList = SeatView.shoppingCarList;
		List<PriceTypeBean> priceTypeList = new ArrayList<PriceTypeBean>();
		for(SeatBean seatBean : seatList){
			int index = -1;
			for(PriceTypeBean priceTypeBean : priceTypeList){
				if(seatBean.getPriceId() == priceTypeBean.getPriceId()){
					index = priceTypeList.indexOf(priceTypeBean);
				}
			}
			// The first seat with a priceId creates the entry; later seats with the same priceId
			// only increase its count.
			if( index == -1 ) {
				PriceTypeBean priceType = new PriceTypeBean(seatBean);
				priceTypeList.add(priceType);
			}else{
				priceTypeList.get(index).addNum();
			}
		}
		List<PriceTypeBean> remainderList = new ArrayList<PriceTypeBean>();
		List<PriceTypeBean> removeList = new ArrayList<PriceTypeBean>();
		for(PriceTypeBean priceTypeBean : priceTypeList){
			if(priceTypeBean.getSeatBean().getIsPackage().equals("1")){
				SeatBean seatBean = priceTypeBean.getSeatBean();
				priceTypeBean.setPriceName(getString(R.string.info_select_seat_seat_package) + "（" + seatBean.getPrice()  + "×" + seatBean.getPackageNum() + "）");
				// Example: 5 seats at a package price with packageNum 2 give yu = 1, so the
				// package row drops to 4 and a new row with count 1 is added.
				int yu = priceTypeBean.getNum() % seatBean.getPackageNum();
				if(yu != 0){
					priceTypeBean.subNum(yu);
					// If fewer seats than one package were chosen, the package row falls to 0 and
					// is dropped, leaving only the remainder row.
					if(priceTypeBean.getNum() == 0)//该条数据已无用
						removeList.add(priceTypeBean);
					PriceTypeBean typeBean = new PriceTypeBean(seatBean);
					typeBean.setNum(yu);
					remainderList.add(typeBean);
				}
			}
		}
		// Removal and addition happen after the loop so the list is not changed while it is being
		// iterated.
		priceTypeList.removeAll(removeList);
		priceTypeList.addAll(remainderList);
		return priceTypeList;
	}

	/**
	 * Runs only after the contact list has loaded. It shows the cart's seat rows and counts every
	 * seat that has a person and passes the id-card check into selectContacterBeans.
	 */
	private void refreshData(){
		if(invoiceMessage != null && !TextUtils.isEmpty(invoiceMessage.getInvoiceCompany())){
			companyNameEt.setText(invoiceMessage.getInvoiceCompany());
		}
		if (contacterBeans != null) {
			selectContactListAdapter.clearList();
			selectContactListAdapter.addListBottom(SeatView.shoppingCarList);
			ViewUtil.setListViewHeightBasedOnChildren(contacterLv);
			if(SeatView.shoppingCarList != null && SeatView.shoppingCarList.size() > 0){
				for(SeatBean seatBean : SeatView.shoppingCarList){
					if(!seatBean.getPersonId().equals("") && new IdcardValidator().isValidatedAllIdcard(seatBean.getIdcard())){
						ContacterBean contacterBean = new ContacterBean();
						contacterBean.setId(seatBean.getPersonId());
						contacterBean.setIdcard(seatBean.getPersonIdcard());
						contacterBean.setRealname(seatBean.getPersonName());
						// Repeated persons are counted by addSelectContacter, so a contact on
						// three seats ends with selectTicketNum 3.
						addSelectContacter(contacterBean);
					}
				}
			}
		}
	}
	
	/**
	 * Contacts are matched by id. A known contact gains one seat; a new one is stored as the
	 * passed object with a count of 1.
	 */
	private void addSelectContacter(ContacterBean contacterBean) {
		boolean isExist = false;
		for (ContacterBean contacter : selectContacterBeans) {
			if (contacter.getId().equals(contacterBean.getId())) {
				isExist = true;
				contacter.setSelectTicketNum(contacter.getSelectTicketNum()+1);
			}
		}
		if (!isExist) {
			contacterBean.setSelectTicketNum(1);
			selectContacterBeans.add(contacterBean);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()) {
		case R.id.buy_now_query_dispatching_type1:
			dispacthingType = 1;
			setDispacthingType(dispacthingType);
			break;
		case R.id.buy_now_query_dispatching_type2:
			dispacthingType = 2;
			setDispacthingType(dispacthingType);
			break;
		// The invoice checkbox toggles the invoice section. When it is unchecked, the take-invoice
		// section stays visible for delivery type 2 only. Prices are recomputed because the
		// express fee depends on isChecked.
		case R.id.buy_now_query_checkbox_layout: {
			if (isChecked) {
				isChecked = false;
				checkBoxTv.setImageResource(R.drawable.order_query_checkbox_normal);
				invoiceLL.setVisibility(View.GONE);
				if(dispacthingType == 1)
					takeInvoiceLL.setVisibility(View.GONE);
				else if(dispacthingType == 2)
					takeInvoiceLL.setVisibility(View.VISIBLE);
			} else {
				isChecked = true;
				checkBoxTv.setImageResource(R.drawable.order_query_checkbox_select);
				invoiceLL.setVisibility(View.VISIBLE);
				takeInvoiceLL.setVisibility(View.VISIBLE);
			}
			setPrice();
		}
			break;
		case R.id.buy_now_query_take_invoice_tpye1_btn:
			// Tapping the button that is already selected does nothing.
			if (takeInvoiceTpye != v.getId()) {
				setTakeInvoiceTpyeView(v.getId());
			}
			break;
		case R.id.buy_now_query_take_invoice_tpye2_btn:
			if (takeInvoiceTpye != v.getId()) {
				setTakeInvoiceTpyeView(v.getId());
			}
			break;
		// Adding and changing an address open the same picker with "from" = 1; the chosen address
		// returns through onActivityResult.
		case R.id.buy_now_query_add_address_layout:
			intent.setClass(SelectQueryActivity.this, MyAddressActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);
			break;
		case R.id.buy_now_query_select_address_layout:
			intent.setClass(SelectQueryActivity.this, MyAddressActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);
			break;
		case R.id.select_query_submit_btn:{
			// Every cart seat needs a person id, a name other than the default, and an id card;
			// the first seat that fails shows a toast and stops the submit.
			for(SeatBean seatBean : SeatView.shoppingCarList){
				if(seatBean.getPersonId().equals("") || seatBean.getPersonName().equals(getString(R.string.default_person)) || seatBean.getPersonIdcard().equals("")){
					UtilToast.showToast(SelectQueryActivity.this, getString(R.string.toast_select_query_no_person));
					return;
				}
			}
			// Collects the contacts above the per-person limit. Example: with idcardTickets 2 and
			// A holding 3 seats, the text is "A,", which is shown as "A" after the last comma is
			// cut.
			StringBuilder personName = new StringBuilder();
			for(ContacterBean contacterBean : selectContacterBeans){
				if(contacterBean.getSelectTicketNum() > idcardTickets){
					personName.append(contacterBean.getRealname());
					personName.append(",");
				}
			}
			if(!personName.toString().equals("")){
				UtilToast.showToast(SelectQueryActivity.this, 
						String.format(getString(R.string.toast_person_tickets_max), idcardTickets, personName.toString().substring(0, personName.length()-1)), Toast.LENGTH_LONG);
				break;
			}
			if (payWayList == null || payWayList.isEmpty()) {// 支付方式未取到或没有可用的
				UtilToast.showToast(this, R.string.toast_order_not_pay);
				break;
			}
			// A method whose name contains the WeChat label needs the WeChat app; any other method
			// needs mspHelper.detectMobile_sp() to return true before the order is placed.
			if (payWayList.get(selectedPayWay).getName().contains(getString(R.string.wx_pay))) {
				if(!WeixinUtil.isWXAppInstalledAndSupported(SelectQueryActivity.this)){
					UtilToast.showToast(this, R.string.toast_please_install_weixin_to_pay);
					break;
				}
			} else if(!mspHelper.detectMobile_sp()){
				break;
			}
			addNewOrder();
		}
			break;
		}
	}
	
	/**
	 * Type 1 shows the invoice and take-invoice sections only while invoicing is checked. Type 2
	 * always shows the take-invoice section. Any other value only resets the button backgrounds.
	 * Every path ends in setPrice.
	 */
	private void setDispacthingType(int type){
		switch(type){
		case 1:
			dispacthingType1Btn.setBackgroundResource(R.drawable.bg_dispatching_type1_select);
			dispacthingType2Btn.setBackgroundResource(R.drawable.bg_dispatching_type2_normal);
			if(isChecked){
				invoiceLL.setVisibility(View.VISIBLE);
				takeInvoiceLL.setVisibility(View.VISIBLE);
			} else {
				invoiceLL.setVisibility(View.GONE);
				takeInvoiceLL.setVisibility(View.GONE);
			}
			break;
		case 2:
			dispacthingType1Btn.setBackgroundResource(R.drawable.bg_dispatching_type1_normal);
			dispacthingType2Btn.setBackgroundResource(R.drawable.bg_dispatching_type2_select);
			takeInvoiceLL.setVisibility(View.VISIBLE);
			if(isChecked)
				invoiceLL.setVisibility(View.VISIBLE);
			else
				invoiceLL.setVisibility(View.GONE);
			break;
		default:
			dispacthingType1Btn.setBackgroundResource(R.drawable.bg_dispatching_type1_select);
			dispacthingType2Btn.setBackgroundResource(R.drawable.bg_dispatching_type2_normal);
			break;
		}
		setPrice();
	}
	
	/**
	 * The first button selects delivery to an address: isKD is true, and setAddress also fetches
	 * the fee. The second selects self pickup: isKD is false and the pickup details are shown.
	 */
	private void setTakeInvoiceTpyeView(int takeInvoiceTpyeBtnId) {
		takeInvoiceTpye = takeInvoiceTpyeBtnId;
		if (takeInvoiceTpyeBtnId == R.id.buy_now_query_take_invoice_tpye1_btn) {
			isKD = true;
			takeInvoiceTpye1Btn.setBackgroundColor(getResources().getColor(R.color.transparent));
			takeInvoiceTpye1Btn.setTextColor(getResources().getColor(R.color.buy_now_query_take_invoice_text1));
			takeInvoiceTpye2Btn.setBackgroundResource(R.drawable.bg_buy_now_query_btn_take_invoice);
			takeInvoiceTpye2Btn.setTextColor(getResources().getColor(R.color.buy_now_query_take_invoice_text2));
			selfTakeLL.setVisibility(View.GONE);
			addressLL.setVisibility(View.VISIBLE);
			setAddress();
		} else if (takeInvoiceTpyeBtnId == R.id.buy_now_query_take_invoice_tpye2_btn) {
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
	 * Total is the ticket amount, discount is ticket amount minus amount, and the fee is added to
	 * the payable sum only for express type "2". Example: tickets 300, amount 270, fee 10, type 1,
	 * checked with isKD shows 300, 30, 10 and 280.
	 */
	private void setPrice() {
		if(orderBean != null){
			BigDecimal totalPrice = orderBean.getTicketsAmount();//原价
			BigDecimal subPrice = orderBean.getTicketsAmount().subtract(orderBean.getAmount());
			BigDecimal expressPrice = new BigDecimal(0);
			BigDecimal orderPrice = orderBean.getAmount();
			if(dispacthingType == 1){
				if(isChecked && isKD){
					// buyTicketsBean must already be loaded on this path. An express type other
					// than "1" or "2" leaves hasExpressFee and the fee label as they were.
					if(buyTicketsBean.getExpressType().equals("2")){
						hasExpressFee = true;
						expressPrice = orderBean.getExpressFee();
						orderPrice = orderPrice.add(expressPrice);
						expressPriceTv.setText(priceFormat(expressPrice) + getString(R.string.yuan));
					} else if(buyTicketsBean.getExpressType().equals("1")){
						hasExpressFee = false;
						expressPriceTv.setText(getString(R.string.dispatching_type3));
					}
				} else {
					hasExpressFee = false;
					expressPriceTv.setText(priceFormat(expressPrice) + getString(R.string.yuan));
				}
			} else if(dispacthingType == 2){
				if(isKD){
					if(buyTicketsBean.getExpressType().equals("2")){
						hasExpressFee = true;
						expressPrice = orderBean.getExpressFee();
						orderPrice = orderPrice.add(expressPrice);
						expressPriceTv.setText(priceFormat(expressPrice) + getString(R.string.yuan));
					} else if(buyTicketsBean.getExpressType().equals("1")){
						hasExpressFee = false;
						expressPriceTv.setText(getString(R.string.dispatching_type3));
					}
				} else {
					hasExpressFee = false;
					expressPriceTv.setText(priceFormat(expressPrice) + getString(R.string.yuan));
				}
			}
			totalPriceTv.setText(priceFormat(totalPrice) + getString(R.string.yuan));
			subPriceTv.setText(priceFormat(subPrice) + getString(R.string.yuan));
			orderPriceTv.setText(priceFormat(orderPrice) + getString(R.string.yuan));
		}
	}
	
	/**
	 * Rounds half up to two places, then formats with the default locale's NumberFormat. Example:
	 * 12.345 becomes 12.35, and 1234.50 prints as "1,234.5" in an English locale.
	 */
	private String priceFormat(BigDecimal price){
		NumberFormat nf = NumberFormat.getInstance();  
		return nf.format(price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());  
	}
	
	/**
	 * The loading indicator is shown even without a login, but then no request is sent.
	 */
	private void loadContacterInfos() {
		showLoading();
		if (loginResultBean != null) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("id", loginResultBean.getId());
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_CONTACTER_LIST, DataLevel.DATA_LEVEL_SER), requestParameters);
		}
	}
	
	/**
	 * Sends the request only when the order has a number and a user is logged in; the reply runs
	 * buyTickets.
	 */
	private void isCanToPay() {
		if(!TextUtils.isEmpty(orderBean.getOrder_no()) && loginResultBean != null) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("userId", loginResultBean.getId());
			requestParameters.put("orderNo", orderBean.getOrder_no());
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.IF_ORDER_CAN_PAY, DataLevel.DATA_LEVEL_SER), requestParameters, true);
		}
	}
	
	/**
	 * Validates the invoice and address choices, then either posts a new order or, when the order
	 * already has an id, goes straight to the pay check.
	 */
	private void addNewOrder() {
		String companyNameStr = companyNameEt.getText().toString().trim();
		String expressType = "";
		// The first take-invoice button uses the show's express type ("1" or "2") for the text;
		// otherwise the self-pickup text is sent.
		if (takeInvoiceTpye == R.id.buy_now_query_take_invoice_tpye1_btn) {
			if(buyTicketsBean.getExpressType().equals("1")){
				expressType = getString(R.string.dispatching_type3);
			} else if(buyTicketsBean.getExpressType().equals("2")) {
				expressType = getString(R.string.dispatching_type4);
			}
		} else {
			expressType = getString(R.string.dispatching_type5);
		}
		if(orderBean != null){
			if(TextUtils.isEmpty(orderBean.getId())){
				// The cart is joined into the "shoppingCar" value by string concatenation, so the
				// list's string form is what the server receives.
				orderBean.setCartList(SeatView.shoppingCarList);
				HashMap<String, String> requestParameters = new HashMap<String, String>();
				requestParameters.put("showId", orderBean.getShow_id());
				requestParameters.put("userId", loginResultBean.getId());
				requestParameters.put("count", String.valueOf(orderBean.getCartList().size()));
				requestParameters.put("chooseSeatType", "2");
				requestParameters.put("startDateId", orderBean.getStartDateId());
				requestParameters.put("paymentMethod", payWayList.get(selectedPayWay).getName());
				// Blank delivery values are the defaults; the block below overwrites expressType,
				// and adds addressId and expressFee, when delivery applies.
				requestParameters.put("expressType", "");
				requestParameters.put("consignee", "");
				requestParameters.put("consigneeMobile", "");
				requestParameters.put("consigneeAddress", "");
				requestParameters.put("expressFee", "0");
				requestParameters.put("shoppingCar", "{\"cartList\":" + orderBean.getCartList() + "}");
				// An invoice needs a company name; an empty name shows a toast and returns before
				// the submit button is disabled.
				if(orderBean.getHasInvoice().equals("1") && isChecked){//设置是否需要发票
					requestParameters.put("invoiceType", "1");
					if (!TextUtils.isEmpty(companyNameStr)) {
						requestParameters.put("invoiceCompany", companyNameStr);
					} else {
						UtilToast.showToast(SelectQueryActivity.this, R.string.alert_edit_company_name);
						return;
					}
				} else {
					requestParameters.put("invoiceType", "0");
				}
				requestParameters.put("ticketType", dispacthingType + "");
				// An address is needed when there is a fee, for delivery type 2, or when
				// invoicing. The one exception is type 1 with self pickup, which passes without an
				// address.
				if(hasExpressFee || dispacthingType == 2 || isChecked){
					if (addressBean != null || (dispacthingType != 2 && !isKD)) {// 上门自取发票不需要地址
						if (addressBean != null)
							requestParameters.put("addressId", addressBean.getId());
						requestParameters.put("expressType", expressType);
						if(hasExpressFee)
							requestParameters.put("expressFee", orderBean.getExpressFee().setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue() + "");
					} else {
						UtilToast.showToast(SelectQueryActivity.this, R.string.alert_edit_consignee_address);
						return;
					}
				}
				// Amounts are rounded half up to two places and sent as double strings, for
				// example 269.995 becomes "270.0".
				requestParameters.put("ticketsAmount", orderBean.getAmount().setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue() + "");
				requestParameters.put("discountPrice", orderBean.getDiscountPrice().setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue() + "");
				requestParameters.put("noticeMobile", orderBean.getNoticeMobile());
				// The button is disabled to block a second submit; the failure branch of
				// myHanleMessage enables it again.
				submitBtn.setEnabled(false);
				DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.ADD_NEW_ORDER, DataLevel.DATA_LEVEL_SER), requestParameters, true);
				showLoading();
			} else { //已生成订单，但在支付环节中退出了当前页面，下次进入再直接进入该环节
				isCanToPay();
			}
		} else {
			UtilToast.showToast(SelectQueryActivity.this, getString(R.string.add_order_error));
		}
	}
	
	/**
	 * A method whose name contains the Alipay label goes to aliPay; every other method goes to
	 * wxPay.
	 */
	private void buyTickets() {
		if (payWayList.get(selectedPayWay).getName().contains(getString(R.string.ali_pay))) {
			aliPay();
		} else {
			wxPay();
		}
	}
	
	/**
	 * The reply, GET_APP_PAY_PARAM, supplies the signed fields that toWXPay passes to the WeChat
	 * SDK.
	 */
	private void wxPay() {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("orderNo", orderBean.getOrder_no());
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_APP_PAY_PARAM, DataLevel.DATA_LEVEL_SER), requestParameters,true);
		showLoading();
	}
	
	/**
	 * The order is saved before WeChat opens, with its ticket type and with the fee zeroed when
	 * none applied, because the activity finishes right after this call and does not wait for the
	 * result.
	 */
	private void toWXPay(WXPayParamBean wxPayParamBean) {
		orderBean.setTicketType(dispacthingType);
		if(!hasExpressFee)
			orderBean.setExpressFee(new BigDecimal("0"));
		UtilSharePreferences.putString(SelectQueryActivity.this, SP_NAME, "key_order_json", new Gson().toJson(orderBean));
		PayReq request = new PayReq();
		request.appId = wxPayParamBean.getAppid();
		request.partnerId = wxPayParamBean.getPartnerid();
		request.prepayId= wxPayParamBean.getPrepayid();
		request.packageValue = wxPayParamBean.getPackages();
		request.nonceStr= wxPayParamBean.getNonceStr();
		request.timeStamp= wxPayParamBean.getTimestamp();
		request.sign= wxPayParamBean.getSign();
		msgApi.sendReq(request);
	}
	
	/**
	 * Builds the order string, signs it with Rsa.sign, URL-encodes the signature and appends it
	 * with the sign type. AliPay.pay blocks, so it runs on its own thread and posts its result
	 * string as an RQF_PAY message.
	 */
	private void aliPay(){
		// prepare order info
		Log.i("BuyTicketsQueryActivity", "onItemClick");
		String info = getNewOrderInfo();
		// get rsa signed orderinfo
		String sign = Rsa.sign(info, Keys.PRIVATE);
		sign = URLEncoder.encode(sign);
		info += "&sign=\"" + sign + "\"&" + getSignType();
		Log.i("BuyTicketsQueryActivity", "start pay");
		// start the pay.
		final String orderInfo = info;
		if (mspHelper.detectMobile_sp()) {
			try {
				new Thread() {
					public void run() {
						AliPay alipay = new AliPay(SelectQueryActivity.this, myHandler);
						String result = alipay.pay(orderInfo);
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						myHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
				UtilToast.showToast(SelectQueryActivity.this, R.string.remote_call_failed);
			}
		}
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo() {
		// Builds key="value" pairs joined by &, with every value quoted. total_fee includes the
		// express fee only when hasExpressFee is set. Example: amount 270 and fee 10 give "280.0".
		// it_b_pay uses the overTime set from the ADD_NEW_ORDER reply.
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
		if(hasExpressFee)
			sb.append((orderBean.getAmount().add(orderBean.getExpressFee())).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		else
			sb.append((orderBean.getAmount()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		sb.append("\"&notify_url=\"");
		// 网址需要做URL编码
		sb.append(URLEncoder.encode(this.getString(R.string.alipay_notify_url)));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);
		sb.append("\"&it_b_pay=\"" + orderBean.getOverTime());
		sb.append("\"");
		return new String(sb);
	}
	
	/**
	 * sign type of the order info. 签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	//支付方式
	private void getpayArray() {
		// The reply keeps only the methods whose types is "1".
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_PAY_ARRAY, DataLevel.DATA_LEVEL_SER), requestParameters);
		showLoading();
	}
	
	//地址列表
	private void loadAddressList() {
		// The reply picks the default address, and setAddress then fetches its fee.
		if(loginResultBean!=null) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.MY_ADDRESS_LIST, DataLevel.DATA_LEVEL_SER),requestParameters);
			showLoading();
		}
	}
	
	//地址快递费用获取
	private void getExpressFeeByArea(AddressBean addressBean) {
		// The reply stores the area's fee on orderBean and reprices the order.
		if(addressBean != null && orderBean != null) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("showId", orderBean.getShow_id());
			requestParameters.put("provinceId", addressBean.getProvinceId());
			requestParameters.put("cityId", addressBean.getCityId());
			requestParameters.put("countryId", addressBean.getCountryId());
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_EXPRESS_FEE_BY_AREA, DataLevel.DATA_LEVEL_SER), requestParameters, true);
		}
	}
	
	/**
	 * Handles the Alipay result and every server reply. The loading dialog is dismissed first for
	 * every message.
	 */
	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		switch (msg.what) {
		case RQF_PAY:
			String ret = (String) msg.obj;
			BaseHelper.log("alipay", ret);
			// Example: "resultStatus={9000};memo=..." gives the text between the "{" (start index
			// plus 14) and "};memo=", here "9000". Only that status calls paySuccess.
			String tradeStatus = "resultStatus={";
			try {
				int statusStart = ret.indexOf("resultStatus=");
				statusStart += tradeStatus.length();
				int statusEnd = ret.indexOf("};memo=");
				tradeStatus = ret.substring(statusStart, statusEnd);
				if (tradeStatus.equals("9000")) {
					paySuccess();
				} else {
					BaseHelper.showDialog(this, "提示", "支付失败", R.drawable.infoicon);
					payError();
				}
			} catch (Exception e) {
				e.printStackTrace();
				BaseHelper.showDialog(this, "提示", ret, R.drawable.infoicon);
				payError();
			}
			break;
		// Any message code other than RQF_PAY and GET_DATA_SUCCESS is treated as a failed request;
		// the position of default in the switch does not affect the matching.
		default: {// 请求网络失败
			submitBtn.setEnabled(true);
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
		}
			break;
		case AppConstants.GET_DATA_SUCCESS:
			Bundle bundle = msg.getData();
			Serializable actionObj = bundle.getSerializable("action");
			// A reply is handled only when its payload is a String and the bundle carries the
			// RequestAction that made it.
			if (msg.obj != null && msg.obj instanceof String && actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if(Hdata.GET_CONTACTER_LIST.equals(action.getValue())){
					ContacterListBean contacterListBean = mGson.fromJson((String) msg.obj, ContacterListBean.class);
					invoiceMessage = contacterListBean == null ? null : contacterListBean.getInvoiceMessage();
					contacterBeans = contacterListBean == null ? null : contacterListBean.getMemberContactList();
					// Default persons are placed on the seats before refreshData counts them into
					// selectContacterBeans.
					setDefaultPerson();
					refreshData();
				} else if (Hdata.ADD_NEW_ORDER.equals(action.getValue())) {
					if(orderBean != null) {
						isGrab = false;
						AddOrderResultBean addOrderResultBean = mGson.fromJson((String) msg.obj, AddOrderResultBean.class);
						// Saving the order with its new id means that reopening this screen skips
						// creation and goes to isCanToPay.
						orderBean.setOrder_no(addOrderResultBean.getOrderNo());
						orderBean.setId(addOrderResultBean.getOrderId());
						orderBean.setOverTime(CCTools.getOverTime( addOrderResultBean.getOrderTime(), AppConstants.overtime) );
						UtilSharePreferences.putString(this, SP_NAME, "key_order_json", mGson.toJson(orderBean));
						isCanToPay();
					} else {
						UtilToast.showToast(this, this.getString(R.string.info_no_orderinfo));
					}
				} else if(Hdata.IF_ORDER_CAN_PAY.equals(action.getValue())) {
					// Any successful can-pay reply moves straight on to payment.
					buyTickets();
				} else if(Hdata.GET_APP_PAY_PARAM.equals(action.getValue())) {
					System.out.println("获取到的微信支付参数为\n" + msg.obj);
					WXPayParamBean wxPayParamBean = mGson.fromJson((String) msg.obj, WXPayParamBean.class);
					toWXPay(wxPayParamBean);
					finish();
				} else if(Hdata.GET_PAY_ARRAY.equals(action.getValue())){
					//获取支付方式成功
					String payListJson = "";
					try {
						JSONObject resultObject = new JSONObject((String) msg.obj);
						payListJson = resultObject.getString("payArray");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!TextUtils.isEmpty(payListJson)) {
						List<PayWayBean> payAllList = mGson.fromJson(payListJson, new TypeToken<List<PayWayBean>>(){}.getType());
						payWayList = new ArrayList<PayWayBean>();
						for(PayWayBean payWayBean : payAllList) {
							if(payWayBean.getTypes().equals("1")) {
								payWayList.add(payWayBean);
							}
						}
						payWayListAdapter.clearList();
						payWayListAdapter.addListBottom(payWayList);
						ViewUtil.setListViewHeightBasedOnChildren1(payWayLv);
						scrollView.scrollTo(0, 0);
						scrollView.smoothScrollTo(0, 0);
					}
				} else if(Hdata.GET_SHOW_ORDER_INFO.equals(action.getValue())){
					buyTicketsBean = mGson.fromJson((String) msg.obj, BuyTicketsBean.class);
					// The show's limit is used only when the stored order had 0, and it is written
					// back so a saved order keeps it.
					if(idcardTickets == 0 && buyTicketsBean != null){
						idcardTickets = buyTicketsBean.getIdcardTickets();
						orderBean.setIdcardTickets(idcardTickets);
					}
					if(buyTicketsBean != null) {
						boolean hasDispacthingType2 = false;
						String ticketTypes = buyTicketsBean.getTicketTypes();
						// "1" shows only type 1, "2" only type 2, and "1,2" shows both with type 1
						// selected. Any other value hides both buttons and keeps the current
						// dispacthingType.
						if(ticketTypes.equals("1")) {
							dispacthingType = 1;
							dispacthingType1Btn.setVisibility(View.VISIBLE);
							dispacthingType2Btn.setVisibility(View.GONE);
						} else if(ticketTypes.equals("2")){
							dispacthingType = 2;
							hasDispacthingType2 = true;
							dispacthingType1Btn.setVisibility(View.GONE);
							dispacthingType2Btn.setVisibility(View.VISIBLE);
						} else if(ticketTypes.equals("1,2")){
							dispacthingType = 1;
							hasDispacthingType2 = true;
							dispacthingType1Btn.setVisibility(View.VISIBLE);
							dispacthingType2Btn.setVisibility(View.VISIBLE);
						} else {
							dispacthingType1Btn.setVisibility(View.GONE);
							dispacthingType2Btn.setVisibility(View.GONE);
						}
						setDispacthingType(dispacthingType);
						if(orderBean != null) {
							initInvoiceView(orderBean.getHasInvoice());
							setOrderInfo();
							setPrice();
						}
						// Addresses are loaded when invoicing is offered or type 2 is possible,
						// since both can need a delivery address.
						if( orderBean.getHasInvoice().equals("1") || hasDispacthingType2 ) {//设置显示默认地址
							loadAddressList();
						}
					}
				} else if(Hdata.MY_ADDRESS_LIST.equals(action.getValue())) {
					String addressListJson = "";
					try {
						JSONObject resultObject = new JSONObject((String) msg.obj);
						addressListJson = resultObject.getString("myAddressList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!TextUtils.isEmpty(addressListJson)) {
						List<AddressBean> addressList = mGson.fromJson(addressListJson, new TypeToken<List<AddressBean>>(){}.getType());
						// The last address flagged "1" wins; if none is flagged, addressBean keeps
						// its earlier value.
						for(AddressBean addressBean : addressList) {
							if(addressBean.getIsDefault() != null && addressBean.getIsDefault().equals("1"))
								this.addressBean = addressBean;
						}
						setAddress();
					}
				} else if(Hdata.GET_EXPRESS_FEE_BY_AREA.equals(action.getValue())){
					dismissMpDialog();
					try {
						JSONObject resultObject = new JSONObject((String) msg.obj);
						expressFee = resultObject.getDouble("expressFee");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// new BigDecimal(double) keeps the exact binary value; priceFormat rounds it
					// to two places for display.
					orderBean.setExpressFee(new BigDecimal(expressFee));
					setPrice();
				}
			}
			break;
		}
	}

	/**
	 * Each time an address is shown, its area's fee is requested again, so changing the address
	 * reprices the order.
	 */
	private void setAddress() {
		if(addressBean!=null) {
			getExpressFeeByArea(addressBean);
			addAddressBtn.setVisibility(View.GONE);
			selectAddressBtn.setVisibility(View.VISIBLE);
			myAddressNameTv.setText(addressBean.getRealname());
			myAddressMobileTv.setText(CCTools.hidePartPhoneNo(addressBean.getMobile()));
			myAddressInfoTv.setText(addressBean.getFullAddress());
		} else {
			addAddressBtn.setVisibility(View.VISIBLE);
			selectAddressBtn.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * First removes the last owner contact ("1" flag) whose name or id card is blank or fails the
	 * id-card check. Then it fills the cart in blocks of idcardTickets seats per contact. Example:
	 * a limit of 2, 3 contacts and 5 seats give seats 0–1 to the first, 2–3 to the second and 4 to
	 * the third. A limit of 0 assigns nothing.
	 */
	private void setDefaultPerson(){
		if(contacterBeans != null){
			int incompleteOwnerIndex = -1;
			for(int i=0;i<contacterBeans.size();i++){
				ContacterBean contactTemp = contacterBeans.get(i);
				if(contactTemp.getOwenerFlag() != null && contactTemp.getRealname() != null && contactTemp.getIdcard() != null && contactTemp.getOwenerFlag().equals("1") 
						&& (contactTemp.getRealname().equals("") || contactTemp.getIdcard().equals("") || !new IdcardValidator().isValidatedAllIdcard(contactTemp.getIdcard()))){
					incompleteOwnerIndex = i;
				}
			}
			if(incompleteOwnerIndex != -1)
				contacterBeans.remove(incompleteOwnerIndex);
			for(int i=0;i<contacterBeans.size() ;i++){
				for(int index=0;(idcardTickets * i + index) < SeatView.shoppingCarList.size() && index < idcardTickets ;index++){
					SeatView.shoppingCarList.get(idcardTickets * i + index).setPersonName(contacterBeans.get(i).getRealname());
					SeatView.shoppingCarList.get(idcardTickets * i + index).setPersonIdcard(contacterBeans.get(i).getIdcard());
					SeatView.shoppingCarList.get(idcardTickets * i + index).setPersonId(contacterBeans.get(i).getId());
				}
			}
		} else {
			System.out.println("contacterBeans 为 null");
		}
	}
	
	/**
	 * Saves the final order state, with its ticket type and with the fee zeroed when none applied,
	 * before opening PayOverActivity, then closes this screen.
	 */
	private void paySuccess() {
		orderBean.setTicketType(dispacthingType);
		if(!hasExpressFee)
			orderBean.setExpressFee(new BigDecimal("0"));
		UtilSharePreferences.putString(SelectQueryActivity.this, SP_NAME, "key_order_json", new Gson().toJson(orderBean));
		Intent intent = new Intent(SelectQueryActivity.this, PayOverActivity.class);
		intent.putExtra("isGrab", isGrab);
		intent.putExtra("isAddJF", true);
		startActivity(intent);
		SelectQueryActivity.this.finish();
	}
	
	/**
	 * A failed payment opens the order list, clears the stored order and closes the running
	 * activities through StaticDataUtil before this one finishes.
	 */
	private void payError() {
		startActivity(new Intent(this, MyOrderActivity.class));
		clearOrderInfo();
		SelectQueryActivity.this.finish();
	}
	
	private void clearOrderInfo() {
		// An empty value makes the next loadData read the order from the intent extra instead.
		UtilSharePreferences.putString(SelectQueryActivity.this, SP_NAME, "key_order_json", "");
		StaticDataUtil.finishAllRunningActivitys();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the index and highlight change here; the method is read from payWayList when the
		// order is submitted and paid.
		selectedPayWay = position;
		payWayListAdapter.setSelected(position);
		payWayListAdapter.notifyDataSetChanged();
	}
}
