/*
 * Registers an account from a mobile number, an SMS code and a password. The get-code button first
 * sends CHECK_USER_NAME. Only that request's success reply, handled in myHanleMessage, calls
 * getCode, which records mobileStr, clears codeStr, requests a code and starts the WaitThread
 * countdown. The code reply fills codeStr. register compares the typed number and code against
 * mobileStr and codeStr before it checks the passwords and sends REGISTER. A successful
 * registration saves the number for the login screen and closes this screen. isWaitting is shared
 * between the worker thread and the handler, hence volatile.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppConstants;
import com.privirix.app.LocalData;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.util.CheckUtil;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

	private static final int REFRESH_WAIT_BUTTON = 1;
	private static final int RESET_WAIT_BUTTON = 2;

	private EditText mobileEt;
	private EditText codeEt;
	private EditText passEt;
	private EditText queryPassEt;

	private TextView getCodeBtn;
	private TextView submitBtn;

	/**
	 * mobileStr is the number the code was requested for and codeStr is the code taken from the
	 * server reply; both stay null until getCode and its reply set them.
	 */
	private String mobileStr;
	private String codeStr;

	private volatile boolean isWaitting = false;
	private WaitThread waitThread;
	/**
	 * Countdown length in seconds, used by WaitThread as its starting tick.
	 */
	private int waitTime = 60;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_tv_titletextView))
				.setText(getString(R.string.title_activity_regist));
		mobileEt = (EditText) findViewById(R.id.regist_mobile_et);
		codeEt = (EditText) findViewById(R.id.regist_code_et);
		passEt = (EditText) findViewById(R.id.regist_pass_et);
		queryPassEt = (EditText) findViewById(R.id.regist_query_pass_et);
		getCodeBtn = (TextView) findViewById(R.id.regist_getcode_btn);
		submitBtn = (TextView) findViewById(R.id.regist_submit_btn);
	}

	@Override
	protected void initViews() {
		getCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_getcode_btn:
			ViewUtil.hideKeyboard(this, getCodeBtn);
			checkUserName();
			break;
		case R.id.regist_submit_btn:
			ViewUtil.hideKeyboard(this, submitBtn);
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * If the number is invalid, a toast is shown and no request is sent; a valid number is sent as
	 * "username" with type "0".
	 */
	private void checkUserName() {
		String mobile = mobileEt.getText().toString().trim();
		if (CheckUtil.isMobileNO(mobile)) {
			showLoading();
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("username", mobile);
			requestParameters.put("type", "0");
			DataUtil.getInstance().getData(this, myHandler,
					new RequestAction(Hdata.CHECK_USER_NAME,
							DataLevel.DATA_LEVEL_SER), requestParameters);
		} else {
			UtilToast.showToast(this, R.string.dialog_login_input_right_username);
		}
	}

	private void getCode() {
		// mobileStr is assigned before the validity check, so an invalid number still replaces the
		// one used by register.
		mobileStr = mobileEt.getText().toString().trim();
		// 上一个号码的验证码不能用来验证这个号码
		codeStr = null;
		if (CheckUtil.isMobileNO(mobileStr)) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("mobile", mobileStr);
			// This request sends an empty type, unlike the "0" used by the name check.
			requestParameters.put("type", "");
			DataUtil.getInstance().getData(this, myHandler,
					new RequestAction(Hdata.GET_VERIFICATION_CODE,
							DataLevel.DATA_LEVEL_SER), requestParameters);
			waitThread = new WaitThread();
			waitThread.start();
			showLoading();
		} else {
			UtilToast.showToast(this, R.string.dialog_login_input_right_username);
		}
	}

	private void register() {
		// Passwords are not trimmed, so spaces count toward MIN_LENTH_PWD and toward the equality
		// check.
		String pwdString1 = passEt.getText().toString();
		String pwdString2 = queryPassEt.getText().toString();
		// Checks run in a fixed order: number unchanged since the code request, code not empty,
		// code equal to codeStr, password not empty, password long enough, both passwords equal.
		// The first check that fails shows its toast, and nothing is sent.
		if (mobileStr != null && mobileStr.equals(mobileEt.getText().toString().trim())) {
			if (!TextUtils.isEmpty(codeEt.getText().toString().trim())) {
				if (codeStr != null
						&& codeStr.equals(codeEt.getText().toString().trim())) {
					if (!TextUtils.isEmpty(pwdString1)) {
						if (pwdString1.length() >= LocalData.MIN_LENTH_PWD) {
							if (pwdString1.equals(pwdString2)) {
								HashMap<String, String> requestParameters = new HashMap<String, String>();
								requestParameters.put("username", mobileStr);
								requestParameters.put("password", pwdString1);
								String typeString = "";
								// type becomes "1" for an email, "0" for a mobile number, and
								// stays empty otherwise.
								if (CheckUtil.isEmail(mobileStr))
									typeString = "1";
								else if (CheckUtil.isMobileNO(mobileStr))
									typeString = "0";
								requestParameters.put("type", typeString);
								DataUtil.getInstance()
										.getData(
												this,
												myHandler,
												new RequestAction(
														Hdata.REGISTER,
														DataLevel.DATA_LEVEL_SER),
												requestParameters);
								showLoading();
							} else {
								UtilToast
										.showToast(this,
												R.string.update_pass_pwd1_not_eques_pwd2);
							}
						} else {
							UtilToast
									.showToast(
											this,
											String.format(
													getString(R.string.update_pass_input_more_lenth_pwd),
													LocalData.MIN_LENTH_PWD));
						}
					} else {
						UtilToast.showToast(this,
								R.string.update_pass_input_right_pwd);
					}
				} else {
					UtilToast.showToast(this, R.string.forget_pass_input_right_code);
				}
			} else {
				UtilToast.showToast(this, R.string.forget_pass_nodata_code);
			}
		} else {
			ViewUtil.toast(this, R.string.toast_click_getcode);
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		switch (msg.what) {
		case REFRESH_WAIT_BUTTON:
			getCodeBtn.setText(String.format(
					getString(R.string.info_forget_pass_wait_info), msg.arg1));
			break;
		case RESET_WAIT_BUTTON:
			getCodeBtn.setText(R.string.info_forget_pass_getcode_again);
			break;
		case AppConstants.GET_DATA_SUCCESS: {
			// request succeeded
			Serializable actionObj = msg.getData().getSerializable("action");
			if (msg.obj != null && msg.obj instanceof String) {
				if (actionObj != null && actionObj instanceof RequestAction) {
					RequestAction action = (RequestAction) actionObj;
					if (Hdata.CHECK_USER_NAME.equals(action.getValue())) {
						// 检测账号是否存在
						if (!isWaitting) {
							codeEt.setText("");
							getCode();
						}
					} else if (Hdata.GET_VERIFICATION_CODE.equals(action
							.getValue())) {
						try {
							// If the reply is not JSON or has no "code", codeStr stays null
							// because getCode cleared it, so both the fetch-failed toast and the
							// send-failed toast appear.
							codeStr = new JSONObject((String) msg.obj)
									.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
							ViewUtil.toast(this, R.string.forget_pass_getcode_falid);
						}
						if (codeStr == null || codeStr.equals(""))
							ViewUtil.toast(this, R.string.forget_pass_send_msg_falid);
					} else if (Hdata.REGISTER.equals(action.getValue())) {
						// The saved login JSON and password are cleared and only the new number is
						// kept, so the login screen opens with the number filled in.
						UtilSharePreferences.putString(this, SP_NAME,
								"login_result_json", "");
						UtilSharePreferences.putString(this, SP_NAME,
								"login_username", mobileStr);
						UtilSharePreferences
								.putString(this, SP_NAME, "login_pwd", "");
						finish();
					}
				}
			}
		}
			break;
		default:
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 页面关闭时停止倒计时
		if (waitThread != null) {
			// The interrupt ends WaitThread's sleep, and it returns without posting the reset
			// message.
			waitThread.interrupt();
		}
		super.onDestroy();
	}

	class WaitThread extends Thread {
		@Override
		public void run() {
			isWaitting = true;
			// With waitTime 60, this posts 60 down to 1 one second apart, then RESET_WAIT_BUTTON,
			// and only then clears isWaitting.
			for (int i = waitTime; i > 0; i--) {
				Message message = myHandler.obtainMessage(REFRESH_WAIT_BUTTON);
				message.arg1 = i;
				message.sendToTarget();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// onDestroy 停止了倒计时
					return;
				}
			}

			Message message = myHandler.obtainMessage(RESET_WAIT_BUTTON);
			message.sendToTarget();

			isWaitting = false;
		}
	}
}
