/*
 * Base screen for the app's activities. In onCreate it loads the saved login result, keeps the
 * soft keyboard hidden and prepares the shared Gson and bitmap loader. It then calls the
 * subclass's findViews and initViews, in that order, and finally wires the title back button.
 * Messages posted to myHandler reach the subclass through myHanleMessage, and any exception thrown
 * there becomes a data-parse-error toast. The class also provides one reusable loading dialog,
 * helpers that open the login screen, a logout flow that asks for confirmation first, and the
 * analytics and push hooks called in onResume and onPause.
 */
package com.privirix.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.bean.LoginResultBean;
import com.privirix.ui.HomeActivity;
import com.privirix.ui.LoginActivity;
import com.privirix.ui.PayOverActivity;
import com.privirix.ui.view.HorseTicketProgressDialog;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements OnClickListener
{
	public static final String XML_CITY = "xml_city";
	public static final String KEY_CITY_NAME = "city_name";
	public static final String KEY_ORDER_NO = "_order_no";
	public static final String KEY_SHOW_IDCARD_TICKETS = "_show_idcard_tickets";
	public static final String KEY_SHOW_MORE_IDCARDS = "_show_more_idcards";
	public static final String KEY_BUY_NUM_LIMIT = "_buy_num_limit";
	public static final String KEY_SHOW_AREA_ID = "_area_id";
	
	public static final String KEY_INSTAL_FIRST = "is_first_instal";
	// 关键词
	public static final String KEY_USERNAME = "key_username";
	public static final String KEY_SHOW_ID = "key_show_id";
	public static final String KEY_DATE = "key_date";
	public static final String KEY_LOGIN_RESULT_JSON = "login_result_json";
	public static final String KEY_SORT_LIST_JSON = "sortlist_json";
	public static final String KEY_SELECT = "menu_select_position";
	public static final String KEY_ORDER_JSON = "key_order_json";
	public static final String KEY_CONTACT = "key_contact";

	public static final String KEY_INTENT_ORDER_ID = "intent_order_id";
	public static final String KEY_INTENT_ORDER_STATUE = "intent_order_status";
	// 首页选择城市requestcode
	public static final int REQUEST_CODE_SELECT_CITY_HOME = 99;
	// 保存历史搜索的关键字列表
	public static final String HISTORY_SEARCH_LIST = "key_history_search";
	// 是否finish所有Activity
	public static final String INTENT_KEY_IS_FINISH_ALL = "key_is_finish_all";
	/**
	 * logout blanks KEY_LOGIN_PWD and KEY_LOGIN_RESULT_JSON in SP_NAME but leaves the
	 * KEY_LOGIN_USERNAME value as it is.
	 */
	public static final String KEY_LOGIN_USERNAME = "login_username";
	public static final String KEY_LOGIN_PWD = "login_pwd";
	/**
	 * Request code used by toLoginForResult() with no argument, so a subclass's onActivityResult
	 * should match against it.
	 */
	public static final int REQUEST_CODE_LOGIN = 105;
	public static final int REQUEST_CODE_SELECT_CONTACTER = 106;
	public static final int REQUEST_CODE_MODIFY_USERINFO = 1004;
	
	/**
	 * Names the preferences file that logout writes to. It is static and not final, so reassigning
	 * it changes the file for every activity.
	 */
	public static String SP_NAME = AppConstants.SP_NAME;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * messages are handled on that thread.
	 */
	public MyHandler myHandler = new MyHandler();
	/**
	 * Snapshot read once in onCreate. Logging in or out later does not refresh it, whereas
	 * isLogined reads the current value each time.
	 */
	public LoginResultBean loginResultBean;
	protected abstract void findViews();

	protected abstract void initViews();
	
	/**
	 * Runs for every message sent to myHandler. Anything it throws is caught and reported as a
	 * toast, so parsing errors do not crash the screen.
	 */
	protected abstract void myHanleMessage(Message msg);

	private BitmapUtils bitmapUtils;
	public Gson mGson;
	
	/**
	 * Created lazily by the first showLoading call and reused afterwards, so only one loading
	 * dialog exists per activity.
	 */
	HorseTicketProgressDialog mpDialog;
	
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler
	{
		// 处理消息的方法
		@Override
		public void handleMessage(Message msg)
		{
			// A failure in the subclass is printed and shown as the data_parser_error toast, and
			// then base handling still runs.
			try
			{
				myHanleMessage(msg);
			} catch (Exception e)
			{
				e.printStackTrace();
				UtilToast.showToast(BaseActivity.this, R.string.data_parser_error);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Read before findViews and initViews so subclasses can already use loginResultBean there.
		loginResultBean = AppApplication.getLoginResultBean(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Must run before findViews and initViews so that mGson and bitmapUtils are ready when
		// subclasses set up their views.
		initUtils();
		
		findViews();
		initViews();

		// This lookup runs after initViews, so the layout must be set by then. Screens without
		// this id get no back handler.
		View backView = findViewById(R.id.base_title_back_ibutton);
		if (backView != null)
		{
			backView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ViewUtil.hideKeyboard(BaseActivity.this, v);
					// Three cases: on HomeActivity the button opens the side menu, on
					// PayOverActivity it clears order info, and only other screens go through
					// onClickBackButton, which finishes by default.
					if (BaseActivity.this instanceof HomeActivity)
					{// 当为首页的时候弹出左侧菜单。。
						((HomeActivity) BaseActivity.this).onClickMenu();
					} else if (BaseActivity.this instanceof PayOverActivity) {
						((PayOverActivity) BaseActivity.this).clearOrderInfo();
					}
					else
					{
						onClickBackButton();
					}
				}
			});
		}
	}
	
	private void initUtils()
	{
		// The null checks make repeated calls leave existing instances in place.
		if (mGson == null) {
			mGson = new Gson();
		}
		if (bitmapUtils == null) {
			// The loader is shared from the Application object, which must be an AppApplication or
			// this cast fails.
			bitmapUtils = ((AppApplication)getApplication()).getBitmapUtils();
		}
	}

	/**
	 * Override this to change what the title back button does on ordinary screens.
	 */
	protected void onClickBackButton()
	{
		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Analytics and push session tracking, paired with the calls in onPause.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPause(this);    
		JPushInterface.onPause(this);
	}

	public boolean isLogined()
	{
		// Asks AppApplication on every call, so it reflects a login or logout made after onCreate.
		return AppApplication.getLoginResultBean(this) != null;
	}

	/**
	 * 显示加载动画
	 */
	public void showLoading(int msgId)
	{
		showLoading(getString(msgId));
	}

	public void showLoading(String msgString)
	{
		// Built once with an empty message; later calls only replace the text.
		if (mpDialog == null) {
			mpDialog = new HorseTicketProgressDialog(this, "");
			mpDialog.setCanceledOnTouchOutside(true);
			mpDialog.setCancelable(false);
			mpDialog.setCancelable(true);
		}
		mpDialog.setMessage(msgString);
		
		// Showing a dialog over a window that is going away can throw, so the exception is printed
		// and ignored.
		try {
			// A second call while the dialog is visible updates its message without showing it
			// again.
			if (!mpDialog.isShowing()) {
				mpDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showLoading() {
		showLoading("");
	}
	
	/**
	 * Does nothing when the dialog was never created or is already hidden, and it swallows any
	 * error from dismiss.
	 */
	public void dismissMpDialog() {
		try {
			if (mpDialog != null && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}
	public void toLogin()
	{
		// Starts login without the finish-all extra and without waiting for a result.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	public void toLoginForResult()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		// Passes false under INTENT_KEY_IS_FINISH_ALL, and the outcome returns to onActivityResult
		// with REQUEST_CODE_LOGIN.
		intent.putExtra(INTENT_KEY_IS_FINISH_ALL, false);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * Same as the version with no argument, but the caller chooses the request code.
	 */
	public void toLoginForResult(int requestCode)
	{
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(INTENT_KEY_IS_FINISH_ALL, false);
		startActivityForResult(intent, requestCode);
	}

	public void logout() {
		this.logout(null);
	}
	/**
	 * Shows a two-button dialog. Cancel (btn1) does nothing. Confirm (btn2) blanks the stored
	 * password and login JSON, resets the application's login result, then notifies the listener.
	 * The loginResultBean field of this activity is not cleared.
	 */
	public void logout(final OnLogoutListener listener) {
		ViewUtil.show2BtnDialog(BaseActivity.this, R.string.dialog_query_logout, R.string.info_cancel, R.string.info_confirm, new ViewUtil.MyDialog2BtnOnClickListener() {
			@Override
			public Void btn2Onclick() {
				UtilSharePreferences.putData(BaseActivity.this, SP_NAME, KEY_LOGIN_PWD, "");
				UtilSharePreferences.putData(BaseActivity.this, SP_NAME, KEY_LOGIN_RESULT_JSON, "");

				AppApplication.setLoginResultBean(BaseActivity.this, "");
				
				// The listener is optional; logout() with no argument passes null.
				if (listener != null) {
					listener.logoutCallBack();
				}
				return null;
			}
			@Override
			public Void btn1Onclick() {
				return null;
			}
		});
		
		
	}
	
	public static interface OnLogoutListener {
		void logoutCallBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key is consumed and ignored; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
