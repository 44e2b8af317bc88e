/*
 * Runs the ticket purchase screen for one show: it loads the show's dates and price options from
 * the server, lets the user pick a date, price and ticket count, and works out the amount to pay.
 * The date/price adapter reports each selection through onChange, which resets the count and
 * recomputes the total. The displayed count in numTv is the value every calculation rereads.
 * Logged-out users first request an SMS code and log in with it; after a successful login the
 * order is submitted automatically. Submitting builds an order draft, saves it in shared
 * preferences and passes it to the next screen.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.BuyTicketsBean;
import com.privirix.bean.LoginResultBean;
import com.privirix.bean.OrderDetailBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.DatePriceGridViewAdapter;
import com.privirix.ui.view.MyGridView;
import com.privirix.util.CCTools;
import com.privirix.util.CheckUtil;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;

public class BuyNowActivity extends BaseActivity implements DatePriceGridViewAdapter.OnChangeDatePriceListener {

    private MyGridView dateGridView;
    private MyGridView priceGridView;
    private EditText mobileEt;
    private EditText codeEt;
    private TextView getCodeBtn;
    private LinearLayout loginLayout;
    private ScrollView scrollView;
    private Button nextBtn;
    
    private TextView downBtn;
    private TextView numTv;
    private TextView upBtn;
    
    private TextView amountTv;//总计金额
    
    private TextView mobileTextTv;//第一个功能块提示文字
    private TextView noticeMobileTv;
    private TextView changeNoticeMobileBtn;//修改通知手机
    
    private LinearLayout toLoginBtn;
    private RelativeLayout noticeMobileLayout;

    /**
     * Handler message codes posted by WaitThread to update the get-code button during the resend
     * countdown.
     */
    private static final int REFRESH_WAIT_BUTTON = 1;
    private static final int RESET_WAIT_BUTTON = 2;
    /**
     * Volatile because WaitThread writes it on a background thread while onClick reads it on the
     * UI thread.
     */
    private volatile boolean isWaitting = false;
    private int waitTime = 60;
    /**
     * Number the last code was requested for; checked before quick login so the code matches the
     * number the user typed.
     */
    private String localMobile = "";
    
    private BuyTicketsBean buyTicketsBean;//购票信息（服务器获取）
    private OrderDetailBean orderBean;
    /**
     * Seats left for the selected price, taken from PriceBean.getNum in onChange; the up button
     * cannot go past it.
     */
    public int ticketsCount = 0;//可购票的张数
    
    private int ticketNum = 0;//要买票的张数
    /**
     * Stays 1 until refreshTicketsInfo sets it from the server's per-ID and per-order limits.
     */
    private int maxTicketNum = 1;//最大购票数量（服务器获取）
    
    private BigDecimal totalPrice = new BigDecimal("0");//票的总价
    private BuyTicketsBean.PriceBean currentPriceBean;//当前选择的价格组合
    private BuyTicketsBean.StartDateBean currentStartDateBean;//当前选择的日期场次
    private DatePriceGridViewAdapter datePriceAdapter;
    
    private String title = "";
    private String showId;
    
    /**
     * Request code for VerifyMobileActivity; it is matched in onActivityResult and is separate
     * from the handler message codes above.
     */
    private final int TO_CHANG_NOTICE_MOBILE = 1001;
    /**
     * Notice number used for the order while logged in; when it is empty, the number typed in
     * mobileEt is used instead.
     */
    private String changedMobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, and the show info request goes out once
        // per creation, not on every resume.
        setContentView(R.layout.activity_buy_now);
        super.onCreate(savedInstanceState);
        
        loadTicketsInfos();
    }
    
    @Override
    public void onResume() {
        System.out.println("------- onResume ----------");
        super.onResume();
        
        // The title is read from the intent on every resume, so the header is reset whenever the
        // screen returns to the front.
        title = getIntent().getStringExtra("title");
        ((TextView)findViewById(R.id.base_title_titletextView)).setText(title);
        
        // While logged in, the stored login number seeds changedMobile only while it is empty;
        // logged out, the typed number is used. A number returned by VerifyMobileActivity arrives
        // in onActivityResult, which runs before onResume, so it is the one shown.
        String tel = UtilSharePreferences.getString(this, BaseActivity.SP_NAME, "login_username", "");
        if (isLogined() && !TextUtils.isEmpty(tel)) {
            if (TextUtils.isEmpty(changedMobile)) {
                changedMobile = tel;
                noticeMobileTv.setText(CCTools.hidePartPhoneNo(tel));
            } else {
                noticeMobileTv.setText(CCTools.hidePartPhoneNo(changedMobile));
            }
        }
        
        // Logged-in users see the notice number with its change button; logged-out users see the
        // login-by-code form and the login link.
        if (isLogined()) {
            //登录 
            mobileTextTv.setText(getString(R.string.info_buy_now_notice_mobile));
            noticeMobileLayout.setVisibility(View.VISIBLE);
            toLoginBtn.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
        } else {
            //未登录
            mobileTextTv.setText(getString(R.string.info_buy_now_band_mobile));
            noticeMobileLayout.setVisibility(View.GONE);
            toLoginBtn.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("------- onActivityResult ----------");
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is read; a cancelled VerifyMobileActivity keeps the previous
        // changedMobile.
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
        dateGridView = (MyGridView) findViewById(R.id.buy_now_select_date_gridview);
        priceGridView = (MyGridView) findViewById(R.id.buy_now_select_price_gridview);
        mobileEt = (EditText) findViewById(R.id.buy_now_login_mobile_et);
        codeEt = (EditText) findViewById(R.id.buy_now_login_code_et);
        getCodeBtn = (TextView) findViewById(R.id.buy_now_login_getcode_btn);
        loginLayout = (LinearLayout) findViewById(R.id.buy_now_login_layout);
        scrollView = (ScrollView) findViewById(R.id.buy_now_scrollview);
        nextBtn = (Button) findViewById(R.id.buy_now_next_btn);
        
        downBtn = (TextView) findViewById(R.id.buy_now_num_down_btn);
        upBtn = (TextView) findViewById(R.id.buy_now_num_up_btn);
        numTv = (TextView) findViewById(R.id.buy_now_num_tv);
        amountTv = (TextView) findViewById(R.id.buy_now_amount_tv);
        
        mobileTextTv = (TextView) findViewById(R.id.buy_now_notice_mobile_text_tv);
        noticeMobileTv = (TextView) findViewById(R.id.buy_now_notice_mobile_tv);
        changeNoticeMobileBtn = (TextView) findViewById(R.id.buy_now_change_notice_mobile_btn);
        toLoginBtn = (LinearLayout) findViewById(R.id.buy_now_to_login_btn);
        noticeMobileLayout = (RelativeLayout) findViewById(R.id.no_buy_now_notice_mobile_layout);
    }

    @Override
    protected void initViews() {
        getCodeBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        
        downBtn.setOnClickListener(this);
        upBtn.setOnClickListener(this);
        
        toLoginBtn.setOnClickListener(this);
        changeNoticeMobileBtn.setOnClickListener(this);
        
        datePriceAdapter = new DatePriceGridViewAdapter(BuyNowActivity.this, dateGridView, priceGridView);
        datePriceAdapter.setOnChangeDatePriceListener(this);
        
        scrollView.scrollTo(0, 0);
    }
    
    /**
     * Resets the count to one package (its getPackageNum) or to a single ticket. It is used when
     * numTv cannot be parsed.
     */
    private void initTicketNum(){
        if (currentPriceBean != null && currentPriceBean.getIsPackage().equals("1")) {//是组合
            ticketNum = currentPriceBean.getPackageNum();
        } else {
            ticketNum = 1;
        }
        numTv.setText(ticketNum + "");
    }

    /**
     * The shown count is the source of truth: handlers may change ticketNum without showing it,
     * and the next call here restores the shown value.
     */
    private void getTicketNum(){
        try {
            ticketNum = Integer.parseInt(numTv.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            initTicketNum();
        }
    }
    
    @Override
    public void onClick(View v) {
        //登录用户,有通知手机
        //未登录,有输入手机
        String mobile = changedMobile.trim();
        if (TextUtils.isEmpty(changedMobile)) {
            mobile = mobileEt.getText().toString().trim();
        }
        
        String code = codeEt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.buy_now_next_btn:
                if (isLogined()) {
                    //直接提交订单
                    toOrder();
                } else {
                    // Order of checks: valid number, then the same number a code was sent to, then
                    // a six-character code.
                    if (CheckUtil.isMobileNO(mobile)) {
                        if (localMobile.equals(mobile)) {
                            if (isCode(code)) {
                                //登录,登录成功后提交订单
                                doQuickLogin(mobile, code);
                            } else {
                                ViewUtil.toast(this, R.string.forget_pass_input_right_code);
                            }
                        } else {
                            ViewUtil.toast(this, R.string.toast_click_getcode);
                        }
                    } else {
                        ViewUtil.toast(this, R.string.dialog_login_input_nodata_username);
                    }
                }
                break;
            case R.id.buy_now_num_down_btn:
                getTicketNum();
                // If the step would go below one package (or one ticket), the new value is not
                // shown. countTotalPrice then rereads numTv. For example, with a package of 2
                // showing 2, ticketNum becomes 0, the display stays "2" and the total is for 2.
                if (currentPriceBean != null && currentPriceBean.getIsPackage().equals("1")) {//是组合
                    ticketNum -= currentPriceBean.getPackageNum();
                    if (ticketNum >= currentPriceBean.getPackageNum()) { //大于一个组合时才可减
                        numTv.setText(ticketNum + "");
                    }
                } else {
                    ticketNum--;
                    if (ticketNum >= 1) { //大于一张时才可减
                        numTv.setText(ticketNum + "");
                    }
                }
                countTotalPrice();
                break;
            case R.id.buy_now_num_up_btn:
                getTicketNum();
                // Packages step by their package size. The order limit is only checked once show
                // info has loaded, and after it the seats left. For example, with a package of 3,
                // a limit of 6 and "6" showing, 9 triggers the limit toast and the display stays
                // 6.
                if (currentPriceBean != null && currentPriceBean.getIsPackage().equals("1")) {//是组合
                    ticketNum += currentPriceBean.getPackageNum();
                } else {
                    ticketNum++;
                }
                if (buyTicketsBean != null && ticketNum > maxTicketNum) {
                    UtilToast.showToast(this, String.format(getString(R.string.toast_buy_now_max_seat_num), maxTicketNum + ""));
                } else if (ticketNum > ticketsCount) {
                    UtilToast.showToast(this, R.string.toast_select_seat_over_num);
                } else {
                    numTv.setText(ticketNum + "");
                }
                countTotalPrice();
                break;
                
            case R.id.buy_now_change_notice_mobile_btn:
                startActivityForResult(new Intent(this, VerifyMobileActivity.class), TO_CHANG_NOTICE_MOBILE);
                break;
            case R.id.buy_now_login_getcode_btn:
                if (CheckUtil.isMobileNO(mobile)) {
                    // While the countdown runs, further taps are ignored; the code field is
                    // cleared so an old code is not submitted with the new request.
                    if (!isWaitting) {
                        codeEt.setText("");
                        getCode(mobile);
                    }
                } else {
                    ViewUtil.toast(this, R.string.dialog_login_input_right_username);
                }
                break;
            case R.id.buy_now_to_login_btn:
                Intent intent = new Intent(this, LoginActivity.class);
                // Extra sent to LoginActivity; its effect is decided by LoginActivity.
                intent.putExtra("key_is_finish_all", false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    private void toOrder() {
        // Only when no notice number is set is the typed number validated here.
        if (TextUtils.isEmpty(changedMobile)) { //未登录时
            String tel = mobileEt.getText().toString().trim();
            if (!CheckUtil.isMobileNO(tel)) {
                UtilToast.showToast(this, R.string.dialog_login_input_right_username);
                return;
            }
        }
        // Any total below a tenth of a cent counts as zero, which covers no selection and
        // zero-priced options.
        if (totalPrice.doubleValue() < 0.001) {
            UtilToast.showToast(this, R.string.toast_no_price);
        } else {
            toPayMoney();
        }
    }

    private void toPayMoney() {
        if (buyTicketsBean != null) {
            StaticDataUtil.runningActivities.add(this);
            // A saved order draft takes precedence over the intent extra. Either way, the fields
            // below overwrite the pricing, show and contact details, and an order made earlier
            // from this draft is dropped, so the next screen places a new order.
            String orderString = UtilSharePreferences.getString(this, SP_NAME, "key_order_json", "");
            orderBean = new OrderDetailBean();
            if (!TextUtils.isEmpty(orderString)) {
                orderBean = mGson.fromJson(orderString, OrderDetailBean.class);
            } else {
                String orderStr = getIntent().getStringExtra("orderBean");
                orderBean = mGson.fromJson(orderStr, OrderDetailBean.class);
            }
            orderBean.setId(null);
            orderBean.setOrder_no(null);
            
            // The undiscounted price is the unit price times the count; the discount is what
            // package pricing saved. For example, at 100 per ticket with a 3-ticket package at 270
            // and 4 tickets: original 400, total 370, discount 30.
            BigDecimal originalPrice = currentPriceBean.getPrice().multiply(new BigDecimal(ticketNum));
            
            orderBean.setTicketsAmount(originalPrice);//原始价格
            orderBean.setAmount(totalPrice);//折后价格
            orderBean.setDiscountPrice(currentPriceBean.getPrice().multiply(new BigDecimal(ticketNum)).subtract(totalPrice));//折扣金额
            orderBean.setTotalPrice(totalPrice);//支付金额
            orderBean.setIdcardTickets(buyTicketsBean.getIdcardTickets());//证件一证几票 
            
            orderBean.setPriceBean(currentPriceBean);//价格套餐
            orderBean.setShow_round(currentStartDateBean.getStartDate());
            orderBean.setShowTime(currentStartDateBean.getStartDate());
            orderBean.setStatidum(buyTicketsBean.getStadium());//场馆
            orderBean.setStartDateId(currentStartDateBean.getId());
            orderBean.setStatus(0);
            orderBean.setThumb(buyTicketsBean.getThumb());
            orderBean.setTitle(buyTicketsBean.getTitle());
            orderBean.setShow_id(showId);
            orderBean.setCount(ticketNum);
            
            if (TextUtils.isEmpty(changedMobile)) {
                orderBean.setNoticeMobile(mobileEt.getText().toString().trim());
            } else {
                orderBean.setNoticeMobile(changedMobile);
            }
            
            // The draft is saved before navigating, so a later toPayMoney call on this screen
            // starts from this draft.
            UtilSharePreferences.putString(this, SP_NAME, "key_order_json", mGson.toJson(orderBean));
            StaticDataUtil.runningActivities.add(this);
            Intent intent = new Intent(this, BuyNowQueryActivity.class);
            intent.putExtra("orderBean", mGson.toJson(orderBean));
            intent.putExtra("buyTicketsBean", mGson.toJson(buyTicketsBean));
            startActivity(intent);
        }
    }
    
    /**
     * The reply arrives in myHanleMessage as GET_DATA_SUCCESS with this action and fills the date
     * and price grids.
     */
    private void loadTicketsInfos(){
        showId = getIntent().getStringExtra("key_show_id");
        HashMap<String, String> requestParameters = new HashMap<String, String>();
        requestParameters.put("showId", showId);
        DataUtil.getInstance().getData(BuyNowActivity.this, myHandler, new RequestAction(Hdata.GET_SHOW_ORDER_INFO, DataLevel.DATA_LEVEL_SER), requestParameters);
    }
    
    /**
     * Sends the SMS code request and starts the 60-second countdown. isWaitting is set here,
     * before the thread starts, so a second tap cannot start another countdown.
     */
    private void getCode(String mobile){
        ViewUtil.hideKeyboard(BuyNowActivity.this, getCodeBtn);
        localMobile = mobile;
        HashMap<String, String> requestParameters = new HashMap<String, String>();
        requestParameters.put("mobile", mobile);
        DataUtil.getInstance().getData(BuyNowActivity.this, myHandler, new RequestAction(Hdata.QL_VERIFICATION_CODE, DataLevel.DATA_LEVEL_SER), requestParameters);
        isWaitting = true;
        new WaitThread().start();
        showLoading();
    }
    
    private void doQuickLogin(String mobile, String code){
        ViewUtil.hideKeyboard(BuyNowActivity.this, nextBtn);
        // The number is stored as the login name before the server replies, so onResume shows it
        // as the notice number once logged in.
        UtilSharePreferences.putString(this, SP_NAME, "login_username", mobile);
        HashMap<String, String> requestParameters = new HashMap<String, String>();
        requestParameters.put("mobile", mobile);
        requestParameters.put("verificationCode", code);
        DataUtil.getInstance().getData(BuyNowActivity.this, myHandler, new RequestAction(Hdata.QUICK_LOGIN, DataLevel.DATA_LEVEL_SER), requestParameters);
        showLoading();
    }
    
    @Override
    protected void myHanleMessage(Message msg) {
        dismissMpDialog();
        Serializable actionObj = msg.getData().getSerializable("action");
        switch (msg.what) {
            case REFRESH_WAIT_BUTTON:
                getCodeBtn.setTextSize(12);
                // arg1 carries the seconds left, counting down from waitTime to 1.
                getCodeBtn.setText(String.format(getString(R.string.info_forget_pass_wait_info), msg.arg1));
                break;
            case RESET_WAIT_BUTTON:
                getCodeBtn.setTextSize(12);
                getCodeBtn.setText(R.string.info_forget_pass_getcode_again);
                break;
                
            case AppConstants.GET_DATA_SUCCESS: // data loaded successfully
                if (msg.obj != null && msg.obj instanceof String && actionObj != null && actionObj instanceof RequestAction) {
                    RequestAction action = (RequestAction) actionObj;
                    if (Hdata.GET_SHOW_ORDER_INFO.equals(action.getValue())) {
                        buyTicketsBean = mGson.fromJson((String) msg.obj, BuyTicketsBean.class);
                        refreshTicketsInfo();
                    } else if (Hdata.QL_VERIFICATION_CODE.equals(action.getValue())) { 
                      //发送成功  
                    } else if (Hdata.QUICK_LOGIN.equals(action.getValue())) { 
                        // An empty reply body counts as a failed login. A non-empty one is stored
                        // as the login result, and the order is then submitted at once.
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            UtilToast.showToast(this, R.string.toast_login_success);
                            AppApplication.setLoginResultBean(this, (String) msg.obj);
                            
                            toOrder();
                            
                            loadTickets();
                        } else {
                            UtilToast.showToast(this, R.string.toast_login_error);
                        }
                    }
                }
                break;
            default:
                // Any other message carrying a BaseException shows that exception's message in a
                // long centred toast.
                if (msg.obj != null && msg.obj instanceof BaseException) {
                    BaseException e = (BaseException) msg.obj;
                    UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Loads the show's dates into the adapter, which is expected to report the first selection
     * through onChange.
     */
    private void refreshTicketsInfo() {
        if (buyTicketsBean != null) {
            datePriceAdapter.clearList();
            datePriceAdapter.addListTop(buyTicketsBean.getStartDateList());
            // With moreIdcards 0 the limit is the smaller of buyNumLimit and idcardTickets, e.g.
            // limit 6 and 4 per ID gives 4. With 1 it is buyNumLimit. Other values keep the
            // previous limit.
            if(buyTicketsBean.getMoreIdcards()==0){
                if(buyTicketsBean.getBuyNumLimit()>buyTicketsBean.getIdcardTickets()){
                    maxTicketNum = buyTicketsBean.getIdcardTickets();
                }else{
                    maxTicketNum = buyTicketsBean.getBuyNumLimit();
                }
                Toast.makeText(BuyNowActivity.this, String.format(getString(R.string.session_toast1), buyTicketsBean.getIdcardTickets()), Toast.LENGTH_LONG).show();
            }else if(buyTicketsBean.getMoreIdcards()==1){
                maxTicketNum = buyTicketsBean.getBuyNumLimit();
                Toast.makeText(BuyNowActivity.this, String.format(getString(R.string.session_toast2), buyTicketsBean.getIdcardTickets()), Toast.LENGTH_LONG).show();
            }
            
            countTotalPrice();
        }
    }
    
    /**
     * Rereads the shown count and prices it; nothing is computed until show info has loaded.
     */
    private void countTotalPrice(){
        getTicketNum();
        if (buyTicketsBean != null && datePriceAdapter != null) {
            if (currentPriceBean != null) {
                // Full packages are priced at the package price and leftover tickets at the unit
                // price. For example, with a package of 3 at 250, a unit price of 100 and 7
                // tickets: 2 packages and 1 extra gives 600. Below one package every ticket uses
                // the unit price.
                if (currentPriceBean.getIsPackage().equals("1") && ticketNum >= currentPriceBean.getPackageNum()) {//是组合,且购票数量大于组合数量
                    int yu = ticketNum % currentPriceBean.getPackageNum(); 
                    int tao = ticketNum / currentPriceBean.getPackageNum();
                    totalPrice = currentPriceBean.getPackagePrice().multiply(new BigDecimal(tao)).add(currentPriceBean.getPrice().multiply(new BigDecimal(yu)));
                } else {
                    totalPrice = currentPriceBean.getPrice().multiply(new BigDecimal(ticketNum));
                }
            } else {
                // With no price selected there is nothing to pay, so toOrder stops at the zero check.
                System.out.println("currentPriceBean 为 null");
                totalPrice = new BigDecimal("0");
            }
            
            // The total is rounded half-up to two places and formatted with the default locale's
            // number format, which drops trailing zeros, so 370.00 shows as "370".
            NumberFormat nf = NumberFormat.getInstance();
            String priceText = nf.format(totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            amountTv.setText(priceText + getString(R.string.yuan));
        }
    }

    /**
     * Only the length is checked (exactly six characters); the server decides whether the code is
     * correct.
     */
    private boolean isCode(String code) {
        return !TextUtils.isEmpty(code) && code.length() == 6;
    }

    /**
     * Counts down on a background thread and posts one message per second through myHandler, so
     * the button is only changed on the handler's thread. An interrupt does not stop the loop; it
     * only skips the rest of that second's sleep.
     */
    class WaitThread extends Thread{
        @Override
        public void run() {
            isWaitting = true;
            for (int i = waitTime; i > 0; i--) {
                Message msg = myHandler.obtainMessage(REFRESH_WAIT_BUTTON);
                msg.arg1 = i;
                msg.sendToTarget();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Message msg = myHandler.obtainMessage(RESET_WAIT_BUTTON);
            msg.sendToTarget();
            // Cleared after the reset message is posted, so a new code can be requested once the
            // button shows "again".
            isWaitting = false;
        }
    }

    @Override
    public void onChange(BuyTicketsBean.StartDateBean startDateBean, BuyTicketsBean.PriceBean priceBean) {
        this.currentStartDateBean = startDateBean;
        this.currentPriceBean = priceBean;
        // A null price leaves the count as it was, and countTotalPrice then sets the total to
        // zero.
        if (priceBean != null) {
            ticketsCount = priceBean.getNum();
            if (currentPriceBean.getIsPackage().equals("1")) {//是组合
                ticketNum = currentPriceBean.getPackageNum();
                numTv.setText(ticketNum + "");
            } else {
                ticketNum = 1;
                numTv.setText(ticketNum + "");
            }
        }
        countTotalPrice();
    }
    
    public void loadTickets() {
        // Called right after a quick login stores the login result, so the user id is available
        // here. It requests the user's ticket list with type "1".
        LoginResultBean lr = AppApplication.getLoginResultBean(this);
        HashMap<String, String> requestParameters = new HashMap<String, String>();
        requestParameters.put("userId", lr.getId());
        requestParameters.put("type", "1");
        DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_USER_TICKET_LIST, DataLevel.DATA_LEVEL_SER),
                requestParameters);
    }
}
