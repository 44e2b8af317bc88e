/*
 * Drives the app's main screen: a left sliding menu, a title drop-down of show categories, a paged
 * hot-recommend home list with ads, and a paged category list with time and sort filters. Every
 * server call goes through DataUtil with myHandler. myHanleMessage then routes each reply, by the
 * RequestAction stored under "action" in the message data, to the matching view update. Paging
 * state lives in homeCurrentPage and typeCurrentPage: each reply sets them to the server's page
 * plus one, and each refresh or filter change resets them to 0. activityType records whether the
 * home list (0) or a category (1) is showing, and the city read from preferences feeds both list
 * requests.
 */
package com.privirix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.CheckUpgradeBean;
import com.privirix.bean.CityListBean;
import com.privirix.bean.ClassShowListBean;
import com.privirix.bean.LoginResultBean;
import com.privirix.bean.NoticeBean;
import com.privirix.bean.PosterListBean;
import com.privirix.bean.RecommendShowListBean;
import com.privirix.bean.ShowBean;
import com.privirix.bean.TypeBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.DefaultShowListAdapter;
import com.privirix.ui.adapt.HomeDownMenuAdapter;
import com.privirix.ui.adapt.HomeListAdapter;
import com.privirix.ui.adapt.HomeMenuAdapter;
import com.privirix.ui.adapt.TypeListAdapter;
import com.privirix.ui.view.NListView;
import com.privirix.util.CCTools;
import com.privirix.util.IdcardValidator;
import com.privirix.util.Rotate3d;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener,NListView.FirstVisbilityListener,NListView.IXListViewListener{
	private MenuDrawer mMenuDrawer;
	private ListView mDrawerList;
	private RelativeLayout typeShowListLayout;
	private LinearLayout userInfoLayout;
	private TextView usernameTv;
	private ImageView headIv;
	
	private ImageButton menuIButton,searchIButton;
	private HomeMenuAdapter menuAdapter;
	
	private View parentView;
	
	private GridView downMenuGv;
	private HomeDownMenuAdapter downMenuAdapter;
	private NListView typeShowLv;
	private DefaultShowListAdapter<ShowBean> typeListAdapter;
	private View titleView,optionView;
	private TextView locationTv,titleTv;
	private NListView showListView;
	private HomeListAdapter homeListAdapter;
	/**
	 * Time of the last back press that only showed the exit toast; 0 means none yet. A second
	 * press within 1500 ms of it finishes the activity.
	 */
	private long backTime=0;
	private TypeListAdapter<String> typeTimeAdapter,typeSortAdapter;
	private ListView typeTimeLv,typeSortLv;
	private TextView typeTimeBtn,typeSortBtn,typeTv,unusedNumTv,nearbyBtn,collectionBtn,calendarBtn;
	private List<String> typeTimeList,typeSortList;
	/**
	 * Indexes into the filter lists. Index 0 of each list is a header row repeating the current
	 * choice, so real options start at 1 and requests send the index minus one.
	 */
	private int typeTimeSelect=1,typeSortSelect=1;
	/**
	 * Categories for the title drop-down. Index 0 is always the inserted hot-recommend entry (id
	 * -1) and index 1 the inserted all-shows entry (id 0).
	 */
	private List<TypeBean> typeList;
	/**
	 * Category whose shows the category list loads; set only when a non-home drop-down entry is
	 * picked.
	 */
	private TypeBean typeBean;
	public static final int SELECT_CITY = 1100;
	public static final int JUMP_MY_TICKET_PACKAGE = 1101;// 我的票夹
	public static final int JUMP_MY_ORDER = 1102;// 我的订单
	public static final int JUMP_MY_COLLECTION = 1103;// 我的收藏
	public static final int JUMP_MY_CONTACTER = 1104;// 我的联系人
	public static final int JUMP_MY_ADDRESS = 1105;// 我的收货地址
	public static final int JUMP_MESSAGE_CENTER = 1106;// 消息中心
	private CityListBean.City cityBean;// 选择的城市实例对象
	private final int HOME_PAGE_COUNT = 5;// 首页演出列表每页显示演出数
	/**
	 * Next page to request for the home list. 0 means the next reply replaces the list instead of
	 * appending.
	 */
	private int homeCurrentPage = 0;// 首页显示演出当前页
	/**
	 * Next page to request for the category list, kept the same way as homeCurrentPage.
	 */
	private int typeCurrentPage = 0;// 演出分类显示演出当前页
	/**
	 * Page size sent for category requests, and also the divisor used to work out the category
	 * page total.
	 */
	private int maxCount=10;//演出分类显示演出每页显示数
	private CheckUpgradeBean checkUpgradeBean;
	private Dialog updateDialog;
	private View noticeView;
	private TextView noticeTv;
	private ImageView noticeCloseBtn;
	private NoticeBean noticeBean;
	private int activityType=0;//0-首页,1-分类页
	/**
	 * Cleared when the user closes the notice bar, so returning to the home entry keeps the bar
	 * hidden.
	 */
	private boolean isShowNotice=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and clears its preference flag first, so the tutorial screen
		// is started only on the first launch.
		checkFirstInstall();//检测首次安装
		super.onCreate(savedInstanceState);
		// The notice is requested once per activity creation; its reply decides whether the notice
		// bar shows.
		loadData();
	}
	
	private void checkVersion(){
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(
				Hdata.CHECK_UPGRADE,DataLevel.DATA_LEVEL_SER),null,true);
	}
	
	@Override
	public void onResume() {
		// Checks for an upgrade only on the home view, and only while no result has arrived yet or
		// the last result still reports a new version. Pressing the dialog's wait button sets that
		// flag to 0, which stops further checks.
		if(activityType==0 &&
				(checkUpgradeBean==null||(checkUpgradeBean!=null&&checkUpgradeBean.getIfNewVersion()==1))){//首页检查更新
			checkVersion();
		}
		menuAdapter.setSelectedItem(UtilSharePreferences.getInt(this, SP_NAME, "menu_select_position", 0));
		if (isLogined()) {
			LoginResultBean lresultBean = AppApplication.getLoginResultBean(this);
			String username = lresultBean.getRealname();
			// The real name is shown only when both it and the ID card number are present and the
			// number passes validation. Otherwise the stored login phone number is shown partly
			// hidden, or the nickname if no phone was stored.
			if(TextUtils.isEmpty(username)||TextUtils.isEmpty(lresultBean.getIdcard())||
					!new IdcardValidator().isValidatedAllIdcard(lresultBean.getIdcard())){
				username = UtilSharePreferences.getString(this,SP_NAME,"login_username","");
				if(!TextUtils.isEmpty(username)){ // 手机号码
					username = CCTools.hidePartPhoneNo(username);
				}else{
					username = lresultBean.getNickname();
				}
			}
			usernameTv.setText(username);
		} else {
			usernameTv.setText(getString(R.string.info_home_menu_login_or_regist));
		}
		// Logged-out users get a zero count, which hides the badge in the title and updates the
		// menu.
		if(isLogined()){//请求后台获取未使用票数
			getUnusedTicketCount();
		}else{
			resetNum(0);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen resets home paging so the next refresh starts again from page 0. It
		// also closes any open drop-down or filter list so none is left open on return.
		homeCurrentPage = 0;
		showListView.setPullLoadEnable(true);
		if (downMenuLayout.getVisibility() == View.VISIBLE) {
			downMenuLayout.startAnimation(mHiddenAction);
			downMenuLayout.setVisibility(View.GONE);
		}
		hideTypeListView(typeTimeLv);
		hideTypeListView(typeSortLv);
	}

	@Override
	protected void onDestroy() {
		// Stops the ad rotation before the activity goes away.
		homeListAdapter.stopChangeAd();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Only a successful result acts. For the JUMP_* codes that result comes back from the
		// login screen, and the code names the screen the user asked for before logging in, which
		// is now opened.
		if(resultCode==Activity.RESULT_OK)
		switch (requestCode) {
		case JUMP_MY_TICKET_PACKAGE:
			intent.setClass(this, MyTicketPackageActivity.class);
			startActivity(intent);
			break;
		case JUMP_MY_ORDER:
			intent.setClass(this, MyOrderActivity.class);
			startActivity(intent);
			break;
		case JUMP_MY_COLLECTION:
			intent.setClass(this, MyCollectionActivity.class);
			startActivity(intent);
			break;
		case JUMP_MY_CONTACTER:
			intent.setClass(this, MyContacterActivity.class);
			startActivity(intent);
			break;
		case JUMP_MY_ADDRESS:
			intent.setClass(this, MyAddressActivity.class);
			startActivity(intent);
			break;
		case JUMP_MESSAGE_CENTER:
			intent.setClass(this, MsgCenterActivity.class);
			startActivity(intent);
			break;
		case SELECT_CITY:
			// The chosen city is read back from preferences, not from the result intent. A missing
			// or unparsable entry falls back to the default city label before the home list
			// reloads.
			String cityStr = UtilSharePreferences.getString(this, SP_NAME, "xml_city", "");
			cityBean = mGson.fromJson(cityStr, CityListBean.City.class);
			if (cityBean != null) {
				locationTv.setText(cityBean.getName());
			} else {
				locationTv.setText(getString(R.string.default_city));
			}
			this.onRefresh();
		default:
			break;
		}
	}
	
	private void loadData(){
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(
				Hdata.GET_NOTICE,DataLevel.DATA_LEVEL_SER),null);
	}
	
	@Override
	protected void findViews() {
		// The inflated layout is placed inside the menu drawer as its content view, so all later
		// lookups go through parentView.
		parentView = LayoutInflater.from(this).inflate(R.layout.activity_home, null);//获取主视图
		titleView = parentView.findViewById(R.id.base_title);
		titleTv = (TextView) titleView.findViewById(R.id.base_title_titletextView);
		menuIButton = (ImageButton) titleView.findViewById(R.id.base_title_back_ibutton);
		searchIButton = (ImageButton) titleView.findViewById(R.id.base_title_right_ibutton);
		unusedNumTv = (TextView) titleView.findViewById(R.id.base_title_unused_num_tv);
		attachMenuDrawer();
		mMenuDrawer.setContentView(parentView);
		
		downMenuLayout = (RelativeLayout) parentView.findViewById(R.id.home_down_menu_layout);
		homeLayout = (RelativeLayout) parentView.findViewById(R.id.no_home_show_list_layout);
		downMenuGv = (GridView) parentView.findViewById(R.id.home_down_menu_gv);
		typeTv = (TextView) parentView.findViewById(R.id.home_type_text_tv);
		noticeCloseBtn = (ImageView) parentView.findViewById(R.id.home_notice_close_btn);
		noticeTv = (TextView) parentView.findViewById(R.id.home_notice_tv);
		optionView = parentView.findViewById(R.id.home_layout_option);
		// Pads the option bar 15 px top and bottom.
		optionView.setPadding(0, 15, 0, 15);
		calendarBtn = (TextView) optionView.findViewById(R.id.home_btn_calendar);
		nearbyBtn = (TextView) optionView.findViewById(R.id.home_btn_nearby);
		collectionBtn = (TextView) optionView.findViewById(R.id.home_btn_collection);
		typeShowListLayout = (RelativeLayout) parentView.findViewById(R.id.no_type_show_list_layout);
		typeTimeBtn = (TextView) parentView.findViewById(R.id.home_type_time_btn);
		typeSortBtn = (TextView) parentView.findViewById(R.id.home_type_sort_btn);
		typeTimeLv = (ListView) parentView.findViewById(R.id.home_type_time_lv);
		typeSortLv = (ListView) parentView.findViewById(R.id.home_type_sort_lv);
		noticeView = parentView.findViewById(R.id.home_notice_layout);
	}
	
	private void attachMenuDrawer(){
		// The menu sits behind the content on the left and can be dragged open from anywhere in
		// the window.
		mMenuDrawer = MenuDrawer.attach(this,MenuDrawer.Type.BEHIND,Position.LEFT,MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setMenuView(R.layout.home_menu_drawer);
		mDrawerList = (ListView) mMenuDrawer.findViewById(R.id.menu_listview);
        userInfoLayout = (LinearLayout) mMenuDrawer.findViewById(R.id.home_menu_userinfo_layout);
        headIv = (ImageView) mMenuDrawer.findViewById(R.id.home_menu_head_iv);
        usernameTv = (TextView) mMenuDrawer.findViewById(R.id.home_menu_username_tv);
        locationTv = (TextView) mMenuDrawer.findViewById(R.id.home_menu_location_tv);
        // Tapping the city line in the menu opens the city picker (see onClick).
        locationTv.setOnClickListener(this);
        mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// STATE_OPENING is the drawer starting to open. Any open drop-down or filter list is
				// closed so it is not left over the content.
				if (newState == MenuDrawer.STATE_OPENING) {//菜单将要打开时收起下拉框和筛选列表
					if (downMenuLayout.getVisibility() == View.VISIBLE) {
						downMenuLayout.startAnimation(mHiddenAction);
						downMenuLayout.setVisibility(View.GONE);
					}
					hideTypeListView(typeTimeLv);
					hideTypeListView(typeSortLv);
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});
	}
	
	private RelativeLayout downMenuLayout;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private RelativeLayout homeLayout;
	@Override
	protected void initViews() {
		//加载主页大分类
		String typeListStr = UtilSharePreferences.getString(this, SP_NAME, "sortlist_json", "");
		// Stored categories are kept as JSON in preferences; an empty string or a failed parse
		// leaves typeList null, which falls through to an empty list.
		if(!typeListStr.equals("")){
			typeList = mGson.fromJson(typeListStr,new TypeToken<List<TypeBean>>(){}.getType());
		}
		if(typeList==null){
			typeList = new ArrayList<TypeBean>();
		}
		// Both inserts go to index 0, so the final order is hot recommend (id -1), then all shows
		// (id 0), then the stored categories. Picking drop-down position 1 therefore sends sort
		// "0".
		typeList.add(0, new TypeBean(0,"","","全部演出"));//添加全部分类
		typeList.add(0, new TypeBean(-1,"","","热点推荐"));//添加热点推荐
		downMenuAdapter = new HomeDownMenuAdapter(this,downMenuGv);
		downMenuGv.setOnItemClickListener(this);
		downMenuAdapter.addListBottom(typeList);
		titleTv.setText(typeList.get(0).getName());
		
		// Drop-down motion: slides from one full own height above into place in 200 ms;
		// mHiddenAction reverses it. The filter lists use the same pair.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(200);
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(200);
		
		titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				getResources().getDrawable(R.drawable.title_down));
		menuIButton.setImageResource(R.drawable.title_menu);
		
		searchIButton.setImageResource(R.drawable.selector_btn_search);
		searchIButton.setVisibility(View.VISIBLE);
		
		searchIButton.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		noticeCloseBtn.setOnClickListener(this);
		initMenu();
		
		// The default head image is decoded and drawn with rounded corners before any user data is
		// known.
		Bitmap mbitmap=BitmapFactory.decodeResource(this.getResources(),R.drawable.default_img_head,new BitmapFactory.Options());
		headIv.setImageBitmap(CCTools.getRoundedCornerBitmap(mbitmap,2));// 默认头像
		titleTv.setOnClickListener(this);
		calendarBtn.setOnClickListener(this);
		nearbyBtn.setOnClickListener(this);
		collectionBtn.setOnClickListener(this);
		
		// The home list gets this activity as refresh/load-more listener and as first-visible-item
		// listener. The latter drives showOptionLayout.
		showListView = (NListView) parentView.findViewById(R.id.home_nlist_showlv);
		showListView.setOnItemClickListener(this);
		showListView.setPullLoadEnable(true);
		showListView.setPullRefreshEnable(true);
		showListView.setXListViewListener(this);
		//首页显示list监听器
		showListView.setFirstVisbilityListener(this);
		//分类显示list
		typeShowLv = (NListView) parentView.findViewById(R.id.home_nlist_type_showlv);
		typeShowLv.setOnItemClickListener(this);
		typeShowLv.setPullLoadEnable(true);
		typeShowLv.setPullRefreshEnable(true);
		// Pull-to-refresh on the category list clears it and reloads from page 0. Load-more
		// requests typeCurrentPage, which the last reply advanced.
		typeShowLv.setXListViewListener(new NListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				typeCurrentPage = 0;
				typeListAdapter.clearList();
				loadTypeList();
			}
			
			@Override
			public void onLoadMore() {
				loadTypeList();
			}
		});
		
		homeListAdapter = new HomeListAdapter(this,showListView);
		showListView.setAdapter(homeListAdapter);
		
		typeListAdapter = new DefaultShowListAdapter<ShowBean>(this);
		typeShowLv.setAdapter(typeListAdapter);
		
		typeTimeAdapter = new TypeListAdapter<String>(this);
		typeSortAdapter = new TypeListAdapter<String>(this);
		typeTimeLv.setAdapter(typeTimeAdapter);
		typeSortLv.setAdapter(typeSortAdapter);
		typeTimeLv.setOnItemClickListener(this);
		typeSortLv.setOnItemClickListener(this);
		//加载tab排序条件
		typeTimeList = CCTools.getListFormArray(getResources().getStringArray(R.array.info_type_time));
		typeSortList = CCTools.getListFormArray(getResources().getStringArray(R.array.info_type_sort));
		typeTimeBtn.setOnClickListener(this);
		typeSortBtn.setOnClickListener(this);
		typeTimeAdapter.clearList();
		// 排序数据将默认数据放到最新位置
		typeTimeList.add(0,typeTimeList.get(0));
		typeTimeAdapter.addListBottom(typeTimeList);
		typeSortAdapter.clearList();
		// 排序数据将默认数据放到最新位置
		typeSortList.add(0, typeSortBtn.getText().toString().trim());
		typeSortAdapter.addListBottom(typeSortList);
		
		// Same city lookup as after the city picker returns; the first home load then runs with
		// that city.
		String cityStr = UtilSharePreferences.getString(this, SP_NAME, "xml_city", "");
		cityBean = mGson.fromJson(cityStr, CityListBean.City.class);
		if (cityBean != null) {
			locationTv.setText(cityBean.getName());
		} else {
			locationTv.setText(getString(R.string.default_city));// 默认城市
		}
		this.onRefresh();
	}
	
	private void initMenu(){
        menuAdapter = new HomeMenuAdapter(this);
        menuAdapter.addListBottom(AppConstants.homeMenuItems);
        mDrawerList.setAdapter(menuAdapter);
        mDrawerList.setOnItemClickListener(this);
	}		
	
	public void loadTypeList() {
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		// Filter indexes start at 1 because row 0 is the header, so duration and orderBy are sent
		// as index minus one. Example: picking the second real option (row 2) sends "1".
		requestParameters.put("duration", String.valueOf(typeTimeSelect-1));// 时间
		String sort = "0";
		// The hot-recommend entry has id -1 and never reaches here as a category, but any negative
		// id would still be sent as "0", the all-shows id.
		if(typeBean!=null&&typeBean.getId()>=0){
			sort = typeBean.getId()+"";
		}
		requestParameters.put("sort", sort);// 分类
		requestParameters.put("orderBy", String.valueOf(typeSortSelect-1));// 排序
		if (cityBean != null){
			String cityNameString = cityBean.getName();
			// The default city label is sent as an empty name, the same as having no city chosen.
			if(getString(R.string.default_city).equals(cityNameString)){
				cityNameString = "";
			}
			requestParameters.put("cityName", cityNameString);
		}else{
			requestParameters.put("cityName", "");
		}
		// typeCurrentPage is 0 after a reset, otherwise the page after the last one received.
		requestParameters.put("currentPage", String.valueOf(typeCurrentPage));// 当前页
		requestParameters.put("pageCount", String.valueOf(maxCount));// 最大条数
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(
				Hdata.GET_SHOW_SORT_LIST, DataLevel.DATA_LEVEL_SER),
				requestParameters);
		showLoading();
	}
	
	public void getUnusedTicketCount(){
		LoginResultBean lResultBean = AppApplication.getLoginResultBean(this);
		if(lResultBean!=null){				
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("userId", lResultBean.getId());
			// The trailing flag is passed to DataUtil as on the upgrade check; the reply sets the
			// badge through resetNum.
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(
					Hdata.GET_UNUSED_TICKET_NUM,
					DataLevel.DATA_LEVEL_SER), requestParameters, true);
		}
	}
	
	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		// Each request carries its RequestAction under "action". That is the only way to tell
		// which request a message answers, so messages without it are routed nowhere.
		Serializable actionObj = msg.getData().getSerializable("action");
		RequestAction action ;
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:// 请求成功
			// Successful replies are handled only when the payload is a JSON string.
			if(msg.obj!=null&&msg.obj instanceof String){
				if(actionObj!=null&&actionObj instanceof RequestAction){
					action = (RequestAction) actionObj;
					if(Hdata.GET_POSTER_LIST.equals(action.getValue())){
						PosterListBean posterList = mGson.fromJson((String) msg.obj, PosterListBean.class);
						if(posterList!=null){//显示广告
							homeListAdapter.showAdViews(posterList.getPosterList());
						}
					}else if(Hdata.GET_RECOMMENDED_LIST.equals(action.getValue())){//主页热点推荐
						RecommendShowListBean rshowBean = mGson.fromJson(
								(String) msg.obj, RecommendShowListBean.class);
						if (rshowBean != null) {
							// The server's page is 0-based, so homeCurrentPage becomes the 1-based
							// page just received, which is also the next 0-based page to request.
							// Example: totalCount 12 and pageCount 5 give totalPage 3. A reply for
							// page 0 makes homeCurrentPage 1 and keeps load-more on; the reply for
							// page 2 makes it 3, equals totalPage, and turns load-more off.
							homeCurrentPage = rshowBean.getCurrentPage() + 1;// 页数加1
							int totalPage = (int) Math.ceil(rshowBean
									.getTotalCount()
									* 1.0D / rshowBean.getPageCount());
							if (totalPage < 2 || homeCurrentPage == totalPage) {
								showListView.setPullLoadEnable(false);
							} else {
								showListView.setPullLoadEnable(true);
							}
							// The first page replaces whatever is shown and toasts "no data" if it
							// is empty. Later pages within the total append silently. A page past
							// the total only toasts.
							if (homeCurrentPage == 1) {
								homeListAdapter.clearList();
								showRecommendViews(rshowBean.getRecommendList(), getString(R.string.no_have_data));
							} else if (homeCurrentPage > 1
									&& homeCurrentPage <= totalPage) {
								showRecommendViews(rshowBean.getRecommendList(), null);
							}else{
								showRecommendViews(null,getString(R.string.no_have_data));
							}							
					}else{
						showRecommendViews(null,getString(R.string.no_have_data));
					}
						// Ends both lists' refresh and load-more spinners whatever the parse
						// result.
						stopLoading();
					}else if(Hdata.GET_SHOW_SORT_LIST.equals(action.getValue())){//加载分类列表
						// A parse failure is swallowed and leaves the bean null, so nothing
						// changes except the spinners stopping.
						ClassShowListBean classShowListBean = null;
						try{
						classShowListBean = mGson.fromJson((String) msg.obj, ClassShowListBean.class);
						} catch (Exception e) {
						}
						if(classShowListBean!=null){
							try {
								typeCurrentPage = classShowListBean.getCurrentPage() + 1;// 页数加1
								// Unlike the home list, the page total uses the local maxCount
								// rather than a page size from the reply. Example: totalCount 25
								// with maxCount 10 gives 3 pages, and load-more turns off once
								// typeCurrentPage reaches 3.
								int totalPage = (int) Math
										.ceil((classShowListBean.getTotalCount() * 1.0D / maxCount));
								if (totalPage < 2 || typeCurrentPage == totalPage) {
									typeShowLv.setPullLoadEnable(false);
								} else {
									typeShowLv.setPullLoadEnable(true);
								}								
								// Page 1 goes through showTypeListData, which also hides the list
								// when empty. Every path that requests page 0 clears the adapter
								// first, so adding here does not duplicate rows.
								if (typeCurrentPage == 1) {
									showTypeListData(classShowListBean.getShowList());
								} else if (typeCurrentPage > 1
										&& typeCurrentPage <= totalPage) {
									typeListAdapter.addListBottom(classShowListBean.getShowList());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						stopLoading();
					}else if(Hdata.GET_UNUSED_TICKET_NUM.equals(action.getValue())){//加载未使用门票数
					JSONObject jsonObj;
					// If the JSON cannot be parsed, the count stays 0 and the badge is hidden.
					int unUsedTicketNum = 0;
					try {
						jsonObj = new JSONObject((String)msg.obj);
						unUsedTicketNum = jsonObj.getInt("unUsedTicketNum");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					resetNum(unUsedTicketNum);
				}else if(Hdata.CHECK_UPGRADE.equals(action.getValue())){//检测版本更新
					checkUpgradeBean = mGson.fromJson((String) msg.obj, CheckUpgradeBean.class);
					// The dialog is not shown again while one is already open.
					if(checkUpgradeBean!=null&&checkUpgradeBean.getIfNewVersion()==1&&
							(updateDialog==null||!updateDialog.isShowing())){
						showUpdateDialog();//显示版本更新
					}
				}else if(Hdata.GET_NOTICE.equals(action.getValue())){
					noticeBean = mGson.fromJson((String) msg.obj, NoticeBean.class);
					if(noticeBean!=null){
						this.noticeTv.setText(noticeBean.getNotice());
						// Status 1 shows the notice bar; any other status hides it. The text is
						// set either way.
						if(noticeBean.getStatus()==1){
							noticeView.setVisibility(View.VISIBLE);
						}else{
							noticeView.setVisibility(View.GONE);
						}
					}
				}
				}
			}
			break;
		default:
			if(actionObj!=null&&actionObj instanceof RequestAction){
				action = (RequestAction) actionObj;
				// A failed ad request is deliberately left without any handling.
				if(Hdata.GET_POSTER_LIST.equals(action.getValue())){//广告数据为空时处理
				}else if(Hdata.GET_RECOMMENDED_LIST.equals(action.getValue())){//主页热点推荐
					stopLoading();
					// A failed home request shows the error text as the empty-list toast and stops
					// further paging until the next refresh.
					showRecommendViews(null,((BaseException)msg.obj).getMessage());
					showListView.setPullLoadEnable(false);
				}else if(Hdata.GET_SHOW_SORT_LIST.equals(action.getValue())){//加载分类列表
					stopLoading();
					// A failed category request clears and hides the category list.
					showTypeListData(null);
					typeShowLv.setPullLoadEnable(false);
				}
			}
			// Every failure that carries a BaseException is also toasted in the centre, whatever
			// the request.
			if(msg.obj!=null&&msg.obj instanceof BaseException){
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}
	}
	/**
	 * 更新未使用票数
	 * @param unusedNum
	 */
	public void resetNum(int unusedNum){		
		// The menu adapter always gets the raw count; only the title badge is capped. Example: 150
		// shows "99+", 7 shows "7", and 0 or less hides the badge.
		menuAdapter.resetUnusedNum(unusedNum);
		if(unusedNum>0){
			if(unusedNum>99){//最大显示99
				unusedNumTv.setText("99+");
			}else{
				unusedNumTv.setText(unusedNum+"");
			}
			unusedNumTv.setVisibility(View.VISIBLE);
		}else{
			unusedNumTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 将首页热点推荐显示到页面
	 * @param rshowList
	 */
	private void showRecommendViews(List<ShowBean> rshowList,String toastMsg) {
		// A null or empty list toasts toastMsg, which may be null for pages after the first, and
		// still passes null to the adapter.
		if(rshowList!=null&&rshowList.size()!=0){
			showListView.setVisibility(View.VISIBLE);
			homeListAdapter.addListBottom(rshowList);
		}else{
			UtilToast.showToast(this, toastMsg);
			homeListAdapter.addListBottom(null);
		}
	}
	
	public void onClickMenu() {
		if (mMenuDrawer != null) {
			mMenuDrawer.toggleMenu();
		}
	}
	
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_notice_close_btn:
			isShowNotice = false;
			noticeView.setVisibility(View.GONE);
			break;
		case R.id.home_type_time_btn:
			// The filter lists toggle between VISIBLE and INVISIBLE, never GONE. Opening one
			// filter list closes the other, so at most one is open.
			if (typeTimeLv.getVisibility() == View.INVISIBLE) {
				typeTimeAdapter.notifyDataSetChanged();// 时间筛选项目
				showTypeListView(typeTimeLv);
			} else {
				hideTypeListView(typeTimeLv);
			}
			if (typeSortLv.getVisibility() == View.VISIBLE) {
				hideTypeListView(typeSortLv);
			}
			break;
		case R.id.home_type_sort_btn:
			if (typeSortLv.getVisibility() == View.INVISIBLE) {
				typeSortAdapter.notifyDataSetChanged();// 项目Type
				showTypeListView(typeSortLv);
			} else {
				hideTypeListView(typeSortLv);
			}
			if (typeTimeLv.getVisibility() == View.VISIBLE) {
				hideTypeListView(typeTimeLv);
			}
			break;
		case R.id.home_menu_userinfo_layout:
			if(!isLogined()){
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, UserManageActivity.class);
				startActivity(intent);
			}
			break;
		// The drawer is closed before the city picker opens; SELECT_CITY's result reloads the home
		// list.
		case R.id.home_menu_location_tv:
			mMenuDrawer.toggleMenu();
			intent.setClass(this, SelectCityActivity.class);
			startActivityForResult(intent, SELECT_CITY);
			break;
		case R.id.home_city:
			intent.setClass(this, SelectCityActivity.class);
			startActivityForResult(intent ,SELECT_CITY);
			break;
		case R.id.home_btn_calendar:
			intent.setClass(this, CalendarActivity.class);
			intent.putExtra("city_name", "");
			startActivity(intent);
			break;
		case R.id.home_btn_nearby:
			intent.setClass(this, NearbyShowActivity.class);
			startActivity(intent);
			break;
		case R.id.home_btn_collection:
			if(isLogined()){
				intent.setClass(this, MyCollectionActivity.class);
				startActivity(intent);
			}else{
				// Not logged in: login opens for a result with JUMP_MY_COLLECTION, so
				// onActivityResult opens the collection after a successful login.
				intent.setClass(this, LoginActivity.class);
				intent.putExtra(
						"key_is_finish_all",
						false);
				startActivityForResult(intent, JUMP_MY_COLLECTION);
			}
			break;
		case R.id.base_title_titletextView:
			// Before sliding the category drop-down in, the grid is scrolled back to its first
			// entry. Either way, both filter lists are closed.
			if (downMenuLayout.getVisibility() == View.GONE) {
				downMenuGv.smoothScrollToPosition(0);
				downMenuLayout.startAnimation(mShowAction);
				downMenuLayout.setVisibility(View.VISIBLE);
			} else {
				downMenuLayout.startAnimation(mHiddenAction);
				downMenuLayout.setVisibility(View.GONE);
			}
			hideTypeListView(typeTimeLv);
			hideTypeListView(typeSortLv);
			break;
		case R.id.base_title_right_ibutton:
			intent.setClass(this, SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		switch (parent.getId()) {
		case R.id.home_nlist_showlv:
			if (position!=1&&position!=2) {//广告栏之外的项跳转详情
				ShowBean tBean = (ShowBean) parent.getAdapter().getItem(position);
				intent.setClass(this, ShowDetailActivity.class);
				intent.putExtra("key_show_id", tBean.getId());
				startActivity(intent);
			}
			break;
		case R.id.home_nlist_type_showlv:
			ShowBean tBean = (ShowBean) parent.getAdapter()
					.getItem(position);
			intent.setClass(this, ShowDetailActivity.class);
			intent.putExtra("key_show_id", tBean.getId());
			startActivity(intent);
			break;
		case R.id.home_type_time_lv:// 热销榜或者最新发布，时间
			// Row 0 is the header echoing the current choice, so tapping it only closes the list.
			if(position!=0){
				typeTimeSelect = position;
				typeTimeAdapter.setSelectTypeIndex(typeTimeSelect);
				String str = typeTimeAdapter.getItem(position);
				typeTimeBtn.setText(str);
				//已选择的放到第一个位置
				typeTimeList.remove(0);
				typeTimeList.add(0, str);
				typeTimeAdapter.clearList();
				typeTimeAdapter.addListBottom(typeTimeList);
				
				typeCurrentPage = 0;
				typeListAdapter.clearList();
				loadTypeList();
			}
			hideTypeListView(typeTimeLv);
			break;
		case R.id.home_type_sort_lv:// 热销榜或者最新发布，排序
			if(position!=0){
				typeSortSelect = position;
				typeSortAdapter.setSelectTypeIndex(typeSortSelect);
				String str = typeSortAdapter.getItem(position);
				typeSortBtn.setText(str);
				//已选择的放到第一个位置
				typeSortList.remove(0);
				typeSortList.add(0, str);
				typeSortAdapter.clearList();
				typeSortAdapter.addListBottom(typeSortList);

				typeCurrentPage = 0;
				typeListAdapter.clearList();
				loadTypeList();
			}
			hideTypeListView(typeSortLv);
			break;
		case R.id.home_down_menu_gv:
			// Picking a category also closes the drop-down and marks the entry selected.
			// showTypeList then switches between the home and category views.
			titleTv.setText(typeList.get(position).getName());
			downMenuLayout.startAnimation(mHiddenAction);
			downMenuLayout.setVisibility(View.GONE);
			downMenuAdapter.setSelectIndex(position);
			showTypeList(typeList.get(position),position);
			break;
		case R.id.menu_listview:
			// The chosen row is stored in preferences and read back to highlight it. The
			// back-press exit and onResume use the same key.
			UtilSharePreferences.putInt(this, SP_NAME, "menu_select_position", position);
			menuAdapter.setSelectedItem(UtilSharePreferences.getInt(this, SP_NAME, "menu_select_position", 0));
			switch (position) {
			case 0://票夹
				// Rows 0 to 5 need a login. When logged out, login opens for a result with the
				// matching JUMP_* code, so onActivityResult can continue to that screen.
				if(!isLogined()){
					intent.setClass(this, LoginActivity.class);
					intent.putExtra(
							"key_is_finish_all",
							false);
					startActivityForResult(intent, JUMP_MY_TICKET_PACKAGE);
				}else{
					intent.setClass(this, MyTicketPackageActivity.class);
					startActivity(intent);
				}
				break;
			case 1://订单
				if(!isLogined()){
					intent.setClass(this, LoginActivity.class);
					intent.putExtra(
							"key_is_finish_all",
							false);
					startActivityForResult(intent, JUMP_MY_ORDER);
				}else{
					intent.setClass(this, MyOrderActivity.class);
					startActivity(intent);
				}
				break;
			case 2://收藏
				if(!isLogined()){
					intent.setClass(this, LoginActivity.class);
					intent.putExtra(
							"key_is_finish_all",
							false);
					startActivityForResult(intent, JUMP_MY_COLLECTION);
				}else{
					intent.setClass(this, MyCollectionActivity.class);
					startActivity(intent);
				}
				break;
			case 3://联系人
				if(!isLogined()){
					intent.setClass(this, LoginActivity.class);
					intent.putExtra(
							"key_is_finish_all",
							false);
					startActivityForResult(intent, JUMP_MY_CONTACTER);
				}else{
					intent.setClass(this, MyContacterActivity.class);
					startActivity(intent);
				}
				break;
			case 4://地址
				if(!isLogined()){
					intent.setClass(this, LoginActivity.class);
					intent.putExtra(
							"key_is_finish_all",
							false);
					startActivityForResult(intent, JUMP_MY_ADDRESS);
				}else{
					intent.setClass(this, MyAddressActivity.class);
					startActivity(intent);
				}
				break;
			case 5: // 消息中心
				if(!isLogined()){
					intent.setClass(this, LoginActivity.class);
					intent.putExtra(
							"key_is_finish_all",
							false);
					startActivityForResult(intent, JUMP_MESSAGE_CENTER);
				}else{
					intent.setClass(this, MsgCenterActivity.class);
					startActivity(intent);
				}
				break;
			// Row 6 opens the settings screen without a login check.
			case 6:
				intent.setClass(this, MoreSetActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	public void loadHomeList(){
		// 加载首页数据
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		// homeCurrentPage is 0 after a refresh, otherwise the next page from the last reply.
		if(cityBean==null){						
			requestParameters.put("cityName", "");// 已选择的城市名
		}else{						
			String cityNameString = cityBean.getName();
			if(getString(R.string.default_city).equals(cityNameString)){
				cityNameString = "";
			}
			requestParameters.put("cityName", cityNameString);// 已选择的城市名
		}
		requestParameters.put("currentPage", homeCurrentPage+"");// 加载第几页
		requestParameters.put("pageCount", HOME_PAGE_COUNT+"");// 加载数据条数
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(
				Hdata.GET_RECOMMENDED_LIST, DataLevel.DATA_LEVEL_SER),requestParameters);
	}
	
	private void stopLoading() {
		//首页list
		showListView.stopLoadMore();
		showListView.stopRefresh();
		//分类页list
		typeShowLv.stopLoadMore();
		typeShowLv.stopRefresh();
	}
	
	/**
	 * 检查是否首次安装
	 */
	private void checkFirstInstall() {
		boolean isFirstInstall = UtilSharePreferences.getBoolean(
				this, SP_NAME,"is_first_instal", true);
		if (isFirstInstall) {
			UtilSharePreferences.putBoolean(
					this, SP_NAME,"is_first_instal", false);
			Intent intent = new Intent(this,StudyAppActivity.class);
			intent.putExtra("is_first_instal","is_first_instal_yes");
			// Request code 99 matches none of the cases in onActivityResult, so the tutorial's
			// result is ignored.
			startActivityForResult(intent, 99);
		}
	}
	
	@Override
	public void showOptionLayout(int firstVisibleItem) {
		// The option bar appears once the first visible row index is above 1, that is, after
		// scrolling past the top rows of the home list.
		if(firstVisibleItem>1){//显示选项栏
			optionView.setVisibility(View.VISIBLE);
		}else{
			optionView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the down event of the back key is consumed; its up event and all other keys go to
		// the default handling. An open drop-down is closed first; otherwise two presses less than
		// 1500 ms apart exit.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(downMenuLayout.getVisibility()==View.VISIBLE){//关闭分类下拉框
				downMenuLayout.startAnimation(mHiddenAction);
				downMenuLayout.setVisibility(View.GONE);
			}else{
				long time=System.currentTimeMillis();
				// Example: a press at t shows the toast and stores t. Another at t+1000 finishes
				// the activity; one at t+2000 instead shows the toast again and stores the new
				// time.
				if(backTime==0||time-backTime>=1500){
					UtilToast.showToast(this, R.string.again_click_exit);
					backTime=time;
				}else{
					// The menu highlight is reset to row 0 before finishing.
					UtilSharePreferences.putInt(this, SP_NAME, "menu_select_position", 0);
					finish();
				}
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	
	/**
	 * 根据列表项类型，显示子列表信息
	 * @param typeBean
	 * @param position
	 */
	private void showTypeList(TypeBean typeBean, int position) {
		// Position 0 is the hot-recommend home page. Every other position is a category, and it
		// reloads from page 0 with the time and sort labels reset to their defaults.
		//重新设置分类类型
		typeTimeSelect = 1;
		typeSortSelect = 1;
		typeTimeAdapter.setSelectTypeIndex(typeTimeSelect);
		typeSortAdapter.setSelectTypeIndex(typeSortSelect);
		if(position==0){//首页
			activityType = 0;
			homeLayout.setVisibility(View.VISIBLE);
			optionView.setVisibility(View.GONE);
			typeShowListLayout.setVisibility(View.GONE);
			// The notice bar comes back on the home view only if the user has not closed it and
			// the last notice had status 1.
			if(isShowNotice&&noticeBean!=null&&noticeBean.getStatus()==1){
				noticeView.setVisibility(View.VISIBLE);
			}else{
				noticeView.setVisibility(View.GONE);
			}
		}else{
			activityType = 1;
			noticeView.setVisibility(View.GONE);
			this.typeBean = typeBean;
			typeShowListLayout.setVisibility(View.VISIBLE);
			homeLayout.setVisibility(View.GONE);
			optionView.setVisibility(View.GONE);
			typeTimeLv.setVisibility(View.INVISIBLE);
			typeSortLv.setVisibility(View.INVISIBLE);
			// The filter adapters are refilled from the shared lists, whose header rows still hold
			// the last chosen labels.
			typeTimeAdapter.clearList();
			typeTimeAdapter.addListBottom(typeTimeList);// 根据类别初始化order排序类型列表
			typeSortAdapter.clearList();
			typeSortAdapter.addListBottom(typeSortList);		
			
			typeTimeBtn.setText(getString(R.string.info_type_time_defaule));
			typeSortBtn.setText(getString(R.string.info_type_sort_defaule));
			typeCurrentPage = 0;
			typeTv.setText(typeBean.getName());
			typeListAdapter.clearList();
			loadTypeList();
		}
	}

	private void showTypeListView(ListView typeListView) {
		// The button for the list being opened is hidden while its list is open, and
		// hideTypeListView shows it again.
		if (typeListView.getId() == R.id.home_type_time_lv) {
			typeTimeBtn.setVisibility(View.INVISIBLE);
		} else {
			typeSortBtn.setVisibility(View.INVISIBLE);
		}
		// The slide runs only on an actual change of state. Calling hide on a closed list just
		// makes its button visible.
		if (typeListView.getVisibility() == View.INVISIBLE) {
			typeListView.startAnimation(mShowAction);
			typeListView.setVisibility(View.VISIBLE);
		}
	}

	private void hideTypeListView(ListView typeListView) {
		if (typeListView.getId() == R.id.home_type_time_lv) {
			typeTimeBtn.setVisibility(View.VISIBLE);
		} else {
			typeSortBtn.setVisibility(View.VISIBLE);
		}
		if (typeListView.getVisibility() == View.VISIBLE) {
			typeListView.startAnimation(mHiddenAction);
			typeListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// A full home refresh reloads the ads and the unused ticket count, then requests home page
		// 0 with load-more re-enabled.
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(
				Hdata.GET_POSTER_LIST, DataLevel.DATA_LEVEL_SER), null);
		if(isLogined()){
			getUnusedTicketCount();
		}else{
			resetNum(0);
		}
		homeCurrentPage = 0;
		showListView.setPullLoadEnable(true);
		loadHomeList();
	}

	@Override
	public void onLoadMore() {
		// Requests homeCurrentPage, which the last reply advanced.
		loadHomeList();
	}
	
	/**
	 * 将分类列表信息显示到页面
	 * @param showBeans
	 */
	private void showTypeListData(List<ShowBean> showBeans) {
		// A non-empty batch is appended and the list and its footer are shown. An empty or null
		// batch clears the adapter and hides both.
		if(showBeans!=null&&showBeans.size()!=0){
			typeShowLv.setFooterVisible(View.VISIBLE);
			typeShowLv.setVisibility(View.VISIBLE);
			typeListAdapter.addListBottom(showBeans);
		}else{
			typeListAdapter.clearList();
			typeListAdapter.notifyDataSetChanged();
			typeShowLv.setFooterVisible(View.GONE);//隐藏footer
			typeShowLv.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// While a filter list is open, a touch inside either open list is dispatched normally. Any
		// other touch closes both lists and is not dispatched, so it cannot also trigger the view
		// underneath. The bounds checks are strict, so a touch exactly on an edge counts as
		// outside.
		if(typeTimeLv.getVisibility()==View.VISIBLE||typeSortLv.getVisibility()==View.VISIBLE){
			int[] typeTimeLvLocation = new int[2];
			typeTimeLv.getLocationOnScreen(typeTimeLvLocation);
			int[] typeSortLvLocation = new int[2];
			typeSortLv.getLocationOnScreen(typeSortLvLocation);
			if (typeTimeLv.getVisibility() == View.VISIBLE && x > typeTimeLvLocation[0]
					&& x < typeTimeLvLocation[0] + typeTimeLv.getWidth()
					&& y > typeTimeLvLocation[1]
					&& y < typeTimeLvLocation[1] + typeTimeLv.getHeight()) {
				result = super.dispatchTouchEvent(ev);
			}else if (typeSortLv.getVisibility() == View.VISIBLE
					&& x > typeSortLvLocation[0]
					&& x < typeSortLvLocation[0] + typeSortLv.getWidth()
					&& y > typeSortLvLocation[1]
					&& y < typeSortLvLocation[1] + typeSortLv.getHeight()) {
				result = super.dispatchTouchEvent(ev);
			} else {
				hideTypeListView(typeTimeLv);
				hideTypeListView(typeSortLv);
			}
		}else{
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}
	
	private void applyRotation(int tag, float start, float end,int showOrHidden) {
		final float centerX = noticeView.getWidth() / 2.0f;
		final float centerY = noticeView.getHeight() / 2.0f;
		Rotate3d rotation = new Rotate3d(start, end, centerX, centerY,310.0f, false);
		if(showOrHidden==0){
			rotation.setDuration(500);
		}else{
			rotation.setDuration(500);
			System.out.println("进入隐藏动画");
		}
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new NoticeAnimListener(showOrHidden));
		noticeView.startAnimation(rotation);
	}

	private class NoticeAnimListener implements Animation.AnimationListener {
		int showOrHidden = 0;//0-显示,1-隐藏
		public NoticeAnimListener(int showOrHidden){
			this.showOrHidden = showOrHidden;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if(showOrHidden==0){
				noticeView.setVisibility(View.VISIBLE);							
			}else if(showOrHidden==1){
				noticeView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * 显示升级提示
	 */
	private void showUpdateDialog(){
		// The title is the update title string followed by the newest version number.
		updateDialog = ViewUtil.show1BtnDialog(this,getString(R.string.dialog_update_title)+checkUpgradeBean.getNewestVersion(), 
				checkUpgradeBean.getInfo(),getString(R.string.dialog_wait_btn), 
				getString(R.string.dialog_update_btn), -1, new ViewUtil.MyDialog2BtnOnClickListener() {
					@Override
					public Void btn2Onclick() {
						// The second button opens the app's store page by package name.
						Uri uri = Uri.parse("market://details?id=" + getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return null;
					}
					@Override
					public Void btn1Onclick() {
						// The first button clears the new-version flag, so onResume stops
						// requesting upgrade checks for this activity.
						checkUpgradeBean.setIfNewVersion(0);
						return null;
					}
		},false, checkUpgradeBean.getIsForce()==1);
	}
}
