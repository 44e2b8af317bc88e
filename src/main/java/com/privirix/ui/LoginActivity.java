/*
 * Signs the user in to the server with a phone number or email and a password, or through a QQ,
 * Weibo or WeChat account obtained with ShareSDK. A password login runs onClick, then doLogin,
 * which checks the input and sends an Hdata.LOGIN request through DataUtil. A third-party login
 * runs authorize, whose ShareSDK callbacks post THIRD_PARTY_* messages to myHandler; on success
 * thirdLogin sends an Hdata.THIRD_LOGIN request. Both server replies come back to myHanleMessage
 * as GET_DATA_SUCCESS, where the result is stored, loadTickets runs, and isFinishAll decides how
 * the screen closes.
 */
package com.privirix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.LoginResultBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.util.CheckUtil;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilString;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implements PlatformActionListener so that ShareSDK reports the result of showUser to onComplete,
 * onCancel and onError in this class.
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener{
	private EditText usernameEt;
	private EditText passwordEt;
	
	private TextView loginBtn;
	private TextView forgetPassBtn;
	private TextView fastLoginBtn;
	private TextView registBtn;
	private ImageButton qqLoginBtn;
	private ImageButton wbLoginBtn;
	private ImageButton wxLoginBtn;
	
	/**
	 * Starts as the saved username from preferences, and is replaced by the trimmed field text
	 * each time the login button is pressed.
	 */
	String tel = "";
	String pwd = "";
	
	/**
	 * Read from the key_is_finish_all extra, default true. After a successful login, true closes
	 * every activity in StaticDataUtil.runningActivities, while false returns RESULT_OK to the
	 * caller and finishes only this screen. The same value is forwarded to QuickLoginActivity.
	 */
	boolean isFinishAll = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		//初始化shareSDK
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The password field is emptied on every pause, so coming back to this screen always shows
		// it blank.
		passwordEt.setText("");
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_tv_titletextView)).setText(getString(R.string.title_activity_login));
		((ImageButton) findViewById(R.id.base_title_back_ibutton)).setImageResource(R.drawable.title_back_login);
		registBtn = (TextView) findViewById(R.id.base_title_tv_right_ibutton);
		registBtn.setTextColor(getResources().getColor(R.color.login_text_regist_btn));
		
		usernameEt = (EditText) findViewById(R.id.login_username_et);
		passwordEt = (EditText) findViewById(R.id.login_password_et);
		
		loginBtn = (TextView) findViewById(R.id.login_login_btn);
		forgetPassBtn = (TextView) findViewById(R.id.login_forget_password_btn);
		fastLoginBtn = (TextView) findViewById(R.id.login_fast_login_btn);
		forgetPassBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		fastLoginBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		qqLoginBtn = (ImageButton) findViewById(R.id.login_login_qq);
		wbLoginBtn = (ImageButton) findViewById(R.id.login_login_wb);
		wxLoginBtn = (ImageButton) findViewById(R.id.login_login_wx);
	}

	@Override
	protected void initViews() {
		// 设置默认用户名
		tel = UtilSharePreferences.getString(this, SP_NAME, "login_username", "");
		pwd = UtilSharePreferences.getString(this, SP_NAME, "login_pwd", "");
		usernameEt.setText(tel);
		// Puts the cursor after the prefilled username; with an empty saved value the position is
		// 0.
		usernameEt.setSelection(tel.length());
		
		isFinishAll = getIntent().getBooleanExtra("key_is_finish_all",true);
		
		
		
		registBtn.setText(getString(R.string.info_login_regist_btn));
		
		registBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		forgetPassBtn.setOnClickListener(this);
		fastLoginBtn.setOnClickListener(this);
		
		qqLoginBtn.setOnClickListener(this);
		wbLoginBtn.setOnClickListener(this);
		wxLoginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.base_title_tv_right_ibutton:
			intent.setClass(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.login_login_btn:
			tel = usernameEt.getText().toString().trim();
			pwd = passwordEt.getText().toString().trim();
			doLogin(tel, pwd);
			break;
		case R.id.login_forget_password_btn:
			// 这里开始忘记密码流程
			intent.setClass(this, ForgetPassFirstActivity.class);
			startActivity(intent);
			break;
		case R.id.login_fast_login_btn:
			// 这里开始快速登录
			StaticDataUtil.runningActivities.add(this);
			intent.setClass(this, QuickLoginActivity.class);
			intent.putExtra("key_is_finish_all",isFinishAll);
			startActivity(intent);
			break;
		case R.id.login_login_qq:
			// The loading dialog stays up until myHanleMessage dismisses it on cancel, on error,
			// or after the server replies.
			showLoading();
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break; 
		case R.id.login_login_wb:
			showLoading();
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(weibo);
			
			break;
		case R.id.login_login_wx:
			showLoading();
			Platform wx = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wx);
			break;
		default:
			break;
		}
	}
	
	private void doLogin(String username,String pwd){
		
		ViewUtil.hideKeyboard(this, usernameEt);
		if(UtilString.isEmpty(username)){
			UtilToast.showToast(this, R.string.dialog_login_input_nodata_username);
		}else if(UtilString.isEmpty(pwd)){
			UtilToast.showToast(this, R.string.dialog_login_input_nodata_password);
		}else if(!CheckUtil.isMobileNO(username) && !CheckUtil.isEmail(username)){
			UtilToast.showToast(this, R.string.dialog_login_input_right_username);
		}else{
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("username", username);
			requestParameters.put("password", pwd);
			String typeString = "";
			if(CheckUtil.isEmail(username)){
				typeString = "1";
			}else if(CheckUtil.isMobileNO(username)){
				typeString = "0";
			}
			requestParameters.put("type", typeString);
			// The username is saved before the server answers, so the field is prefilled next time
			// even if this login fails.
			UtilSharePreferences.putString(this, SP_NAME, "login_username", username);
			// 密码不存到本地，只清掉以前存下的
			UtilSharePreferences.putString(this, SP_NAME, "login_pwd", "");
			// The reply is posted to myHandler and handled in the GET_DATA_SUCCESS case, whose
			// action value is Hdata.LOGIN.
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.LOGIN, DataLevel.DATA_LEVEL_SER),requestParameters,AppApplication.LOGIN_FOR_SERVER_ONGLY);
			showLoading();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void myHanleMessage(Message msg) {
		//请求完成后会返回对应的ACTION
		Serializable actionObj = msg.getData().getSerializable("action");
		switch (msg.what) {
		case THIRD_PARTY_COMPLETE: // 第三方登录授权成功
			UtilToast.showToast(this, "授权成功");
			// Unpacks the two-element array built in onComplete: index 0 is the platform name and
			// index 1 is the user-info map.
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			// 通过第三方的ID，和其他的信息，登录服务器
			thirdLogin(platform,res);
			break;
		case THIRD_PARTY_CANCEL: // 取消授权
			dismissMpDialog();
			UtilToast.showToast(this,"取消授权");
			break;
		case THIRD_PARTY_ERROR: // 授权失败时
			dismissMpDialog();
			UtilToast.showToast(this,"授权失败");
			break;
		case AppConstants.GET_DATA_SUCCESS: // 服务器数据加载完成
			dismissMpDialog();
			// A reply counts only when the body is a String and the action is a RequestAction. The
			// ticket-list reply from loadTickets also arrives here but matches neither branch, so
			// it only dismisses the dialog.
			if(msg.obj != null && msg.obj instanceof String && actionObj != null && actionObj instanceof RequestAction){
				RequestAction action = (RequestAction)actionObj;
				if(Hdata.LOGIN.equals(action.getValue())){
					if(!TextUtils.isEmpty((String)msg.obj)){
						UtilToast.showToast(this, R.string.toast_login_success);
						AppApplication.setLoginResultBean(this, (String)msg.obj);
						loadTickets();
						// Both login branches must store the result before loadTickets, because
						// loadTickets reads the user id back from AppApplication.
						if(isFinishAll){
							StaticDataUtil.runningActivities.add(this);
							StaticDataUtil.finishAllRunningActivitys();
						}else{
							setResult(Activity.RESULT_OK);
							finish();
						}
						
					}else{
						UtilToast.showToast(this, R.string.toast_login_error);
					}
				}else if(Hdata.THIRD_LOGIN.equals(action.getValue())){
					if(!TextUtils.isEmpty((String)msg.obj)){
						UtilToast.showToast(this, R.string.toast_login_success);
						AppApplication.setLoginResultBean(this, (String)msg.obj);
						// A third-party login clears the saved username, so the next password
						// login starts with an empty field.
						UtilSharePreferences.putString(this, SP_NAME, "login_username", "");
						loadTickets();
						if(isFinishAll){
							StaticDataUtil.runningActivities.add(this);
							StaticDataUtil.finishAllRunningActivitys();
						}else{
							setResult(Activity.RESULT_OK);
							finish();
						}
					}else{
						UtilToast.showToast(this, R.string.toast_login_error);
					}
				}
			}
			break;
		// Any other message code ends up here; when its object is a BaseException with a message,
		// that message is shown centered for a long duration.
		default:
			dismissMpDialog();
			if(msg.obj != null  && msg.obj instanceof BaseException){
				BaseException e = (BaseException)msg.obj;
				if(e != null && !TextUtils.isEmpty(e.getMessage())){
					UtilToast.toastCenter(this, e.getMessage(),Toast.LENGTH_LONG);
				}
			}
			break;
		}
	}
	
	/**
	 * Precondition: setLoginResultBean has already run, because the user id is read from the
	 * stored login result. The request always asks for type "1".
	 */
	public void loadTickets(){
		LoginResultBean loginResultBean = AppApplication.getLoginResultBean(this);
		
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("userId", loginResultBean.getId());
		requestParameters.put("type", "1");
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_USER_TICKET_LIST, DataLevel.DATA_LEVEL_SER),requestParameters);
	}
	
	// 用户使用第三方登录
    private void thirdLogin(String platName,HashMap<String, Object> res) {
    	// Maps each platform's own keys to uniqueId, nickname, sex and appFrom. Weibo gender "m"
    	// and WeChat sex "1" become the male string, and any other value becomes the female
    	// string. QQ's gender is passed through as received. Any other platform name sends an
    	// empty parameter map.
    	HashMap<String, String> requestParameters = new HashMap<String, String>();
		if(platName.equals(SinaWeibo.NAME)){
			// id 在用户的所有信息中都存在，可以认定为唯一值
			requestParameters.put("uniqueId", res.get("id")+"");
			// 用户昵称
			requestParameters.put("nickname", res.get("name")+"");
			// 性别
			if(res.get("gender").equals("m")){
				requestParameters.put("sex", getString(R.string.sex_nan));
			}else{
				requestParameters.put("sex", getString(R.string.sex_nv));
			}
			requestParameters.put("appFrom", "weibo");
		}else if(platName.equals(Wechat.NAME)){
			// unionid 在用户的所有信息中都存在，可以认定为唯一值
			requestParameters.put("uniqueId", res.get("unionid")+"");
			// 用户昵称
			requestParameters.put("nickname", res.get("nickname")+"");
			// 性别
			if(res.get("sex").equals("1")){
				requestParameters.put("sex", getString(R.string.sex_nan));
			}else{
				requestParameters.put("sex", getString(R.string.sex_nv));
			}
			requestParameters.put("appFrom", "weixin");
		}else if(platName.equals(QQ.NAME)){
			// For QQ the unique id comes from the platform's stored user id, not from the res map.
			Platform plat = ShareSDK.getPlatform(platName);
			// 使用平台记录的用户ID作为唯一值
			requestParameters.put("uniqueId", plat.getDb().getUserId()+"");
			// 用户昵称
			requestParameters.put("nickname", res.get("nickname")+"");
			// 性别
			requestParameters.put("sex", res.get("gender")+"");
			requestParameters.put("appFrom", "qq");
		}
		
		// The reply is handled in the Hdata.THIRD_LOGIN branch of myHanleMessage.
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.THIRD_LOGIN, DataLevel.DATA_LEVEL_SER),requestParameters);
    }

	/**
	 * authorize:根据platform登录 <br/>
	 * void
	 */
	private void authorize(Platform plat) {
		// A null platform shows a toast and returns without setting a listener, so no callback
		// follows.
		if (plat == null) {
			UtilToast.showToast(this,"第三方登录选择有误");
			return;
		}
		plat.setPlatformActionListener(this); 
		plat.SSOSetting(false);
		// showUser(null) asks for the signed-in user's own profile; the result arrives as
		// ACTION_USER_INFOR through the listener set above.
		plat.showUser(null);
	}

	/**
	 * Message codes that the ShareSDK callbacks post to myHandler, so the results are handled in
	 * myHanleMessage rather than inside the callbacks.
	 */
	private static final int THIRD_PARTY_COMPLETE = 1;
	private static final int THIRD_PARTY_CANCEL = 2;
	private static final int THIRD_PARTY_ERROR = 3;
	
	/**
	 * 获取用户信息成功时的方法
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action is forwarded; results for any other action are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			System.out.println("---------------------------");
			System.out.println("platform 为   ---   "+ platform.getName());
			for(String key : res.keySet()){
				System.out.println("key: "+key+"   ---   value: "+res.get(key));
			}
			System.out.println("---------------------------");
			// Packs the platform name and the info map into an Object[2], the layout that
			// myHanleMessage unpacks.
			Message msg = new Message();
			msg.what = THIRD_PARTY_COMPLETE;
			Object[] infos = new Object[2];
			infos[0] = platform.getName();
			infos[1] = res;
			msg.obj = infos;
			myHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			myHandler.sendEmptyMessage(THIRD_PARTY_CANCEL);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			myHandler.sendEmptyMessage(THIRD_PARTY_ERROR);
		}
		// The stack trace is printed for every error, including actions that are not forwarded.
		t.printStackTrace();
	}
}
