/*
 * Logs a user in with a mobile number and an SMS code. The get-code button checks the number,
 * remembers it in localMobile, sends a code request and starts a WaitThread that posts one
 * countdown tick per second to myHandler. The submit button only proceeds when the typed number
 * still equals localMobile and the code has six characters. Server replies and countdown ticks all
 * arrive in myHanleMessage on the handler. On a successful login it stores the result, requests
 * the ticket list, and then either opens the ticket package screen or closes the login screens.
 * isWaitting is shared between the worker thread and click handling, hence volatile.
 */
package com.privirix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.privirix.util.IdcardValidator;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;

public class QuickLoginActivity extends BaseActivity {

	/**
	 * Handler message codes for the countdown; they share the switch in myHanleMessage with
	 * AppConstants.GET_DATA_SUCCESS and the error default, so they must differ from that value.
	 */
	private static final int REFRESH_WAIT_BUTTON = 1;
	private static final int RESET_WAIT_BUTTON = 2;

	private EditText mobileEt;
	private EditText codeEt;

	private TextView getCodeBtn;
	private TextView submitBtn;

	private IdcardValidator idcardValidator;

	/**
	 * True while a countdown runs; it is written by WaitThread and read on the UI thread in
	 * onClick, so a get-code click during the countdown does nothing.
	 */
	private volatile boolean isWaitting = false;
	private WaitThread waitThread;
	/**
	 * Countdown length in seconds: WaitThread sends ticks from this value down to 1, one per
	 * second, then a reset message.
	 */
	private int waitTime = 60;

	/**
	 * Number the last code was requested for. Submit compares the current field text against it,
	 * so editing the number after requesting a code forces a new request. It starts empty, so
	 * submitting before any code request shows the get-code toast.
	 */
	private String localMobile = "";

	/**
	 * Taken from the launching intent. When true, a successful login closes every activity in
	 * StaticDataUtil.runningActivities; when false, it closes only LoginActivity instances and
	 * this screen.
	 */
	boolean isFinishAll = true;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_quick_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_tv_titletextView))
				.setText(getString(R.string.title_activity_quick_login));
		mobileEt = (EditText) findViewById(R.id.quick_login_mobile_et);
		codeEt = (EditText) findViewById(R.id.quick_login_code_et);
		getCodeBtn = (TextView) findViewById(R.id.quick_login_getcode_btn);
		submitBtn = (TextView) findViewById(R.id.quick_login_submit_btn);
	}

	@Override
	protected void initViews() {
		// Prefills the number saved by doQuickLogin under the same "login_username" key, with the
		// cursor placed after its last digit.
		String tel = UtilSharePreferences.getString(this, SP_NAME,
				"login_username", "");
		mobileEt.setText(tel);
		mobileEt.setSelection(tel.length());// 设置光标位置

		// Defaults to true when the caller passed no such extra.
		isFinishAll = getIntent().getBooleanExtra("key_is_finish_all", true);

		getCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		idcardValidator = new IdcardValidator();
	}

	@Override
	public void onClick(View v) {
		String mobile = mobileEt.getText().toString().trim();
		String code = codeEt.getText().toString().trim();

		switch (v.getId()) {
		case R.id.quick_login_getcode_btn:
			if (CheckUtil.isMobileNO(mobile)) {
				// The old code is cleared only when a new request is really sent.
				if (!isWaitting) {
					codeEt.setText("");
					getCode(mobile);
				}
			} else {
				ViewUtil.toast(this, R.string.dialog_login_input_right_username);
			}
			break;
		case R.id.quick_login_submit_btn:
			if (CheckUtil.isMobileNO(mobile)) {
				// Guards against submitting a code that was requested for a different number than
				// the one now typed.
				if (localMobile.equals(mobile)) {
					if (isCode(code)) {
						doQuickLogin(mobile, code);
					} else {
						ViewUtil.toast(this,
								R.string.forget_pass_input_right_code);
					}
				} else {
					ViewUtil.toast(this, R.string.toast_click_getcode);
				}
			} else {
				ViewUtil.toast(this,
						R.string.dialog_login_input_nodata_username);
			}
			break;
		}
	}

	private void getCode(String mobile) {
		ViewUtil.hideKeyboard(this, getCodeBtn);
		// The number is recorded before the request is sent, and the countdown starts at once
		// whatever the request's outcome.
		localMobile = mobile;
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("mobile", mobile);
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.QL_VERIFICATION_CODE,
						DataLevel.DATA_LEVEL_SER), requestParameters);
		waitThread = new WaitThread();
		waitThread.start();
		showLoading();
	}

	private void doQuickLogin(String mobile, String code) {
		ViewUtil.hideKeyboard(this, submitBtn);
		// The number is saved before any reply arrives, so it is prefilled next time even if the
		// login fails.
		UtilSharePreferences.putString(this, SP_NAME, "login_username", mobile);
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("mobile", mobile);
		requestParameters.put("verificationCode", code);
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.QUICK_LOGIN,
						DataLevel.DATA_LEVEL_SER), requestParameters);
		showLoading();
	}

	@Override
	protected void myHanleMessage(Message msg) {
		// This runs for every message, countdown ticks included.
		dismissMpDialog();
		Serializable actionObj = msg.getData().getSerializable("action");
		switch (msg.what) {
		case REFRESH_WAIT_BUTTON:
			// arg1 holds the seconds left; for example, 42 is formatted into the wait text.
			getCodeBtn.setText(String.format(
					getString(R.string.info_forget_pass_wait_info), msg.arg1));
			break;
		case RESET_WAIT_BUTTON:
			getCodeBtn.setText(R.string.info_forget_pass_getcode_again);
			break;
		case AppConstants.GET_DATA_SUCCESS: {
			// request succeeded
			if (msg.obj != null && msg.obj instanceof String) {
				if (actionObj != null && actionObj instanceof RequestAction) {
					RequestAction action = (RequestAction) actionObj;
					// The ticket list reply requested by loadTickets also arrives as
					// GET_DATA_SUCCESS, but it matches neither branch and is ignored.
					if (Hdata.QL_VERIFICATION_CODE.equals(action.getValue())) {
						// nothing to do once the code has been sent
					} else if (Hdata.QUICK_LOGIN.equals(action.getValue())) {
						if (!TextUtils.isEmpty((String) msg.obj)) {
							LoginResultBean loginResultBean = new Gson()
									.fromJson((String) msg.obj,
											LoginResultBean.class);
							if (loginResultBean != null) {
								// The raw JSON is handed to AppApplication, and loadTickets reads
								// the bean back from there, so this call must come before
								// loadTickets.
								AppApplication.setLoginResultBean(this,
										(String) msg.obj);
								UtilToast
										.showToast(this, R.string.toast_login_success);
								
								loadTickets();
								
								// If the returned idcard fails isValidatedAllIdcard, the ticket
								// package screen opens and this screen stays open; otherwise the
								// login screens are closed.
								if (!idcardValidator
										.isValidatedAllIdcard(loginResultBean
												.getIdcard())) {
									startActivity(new Intent(this,
											MyTicketPackageActivity.class));
								} else {
									if (isFinishAll) {
										// This screen is added to the list so that
										// finishAllRunningActivitys closes it as well.
										StaticDataUtil.runningActivities
												.add(this);
										StaticDataUtil.finishAllRunningActivitys();
									} else {
										for (Activity activity : StaticDataUtil.runningActivities) {
											if (activity instanceof LoginActivity) {
												// RESULT_OK is set before finish so that whoever
												// started the LoginActivity can see the login
												// succeeded.
												activity.setResult(RESULT_OK);
												activity.finish();
											}
										}
										finish();
									}
								}
							} else {
								UtilToast.showToast(this,
										R.string.toast_login_error);
							}
						} else {
							UtilToast.showToast(this, R.string.toast_login_error);
						}
					}
				}
			}
		}
			break;
		default:
			// Failures carry a BaseException in msg.obj; any other message without one is dropped
			// silently.
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}
	}

	private boolean isCode(String code) {
		// Only the length is checked, not the characters, so "abc123" passes while "12345" does
		// not.
		return !TextUtils.isEmpty(code) && code.length() == 6;
	}
	
	/**
	 * Asks for the ticket list of the user id stored by the login step, with type "1"; the reply
	 * comes back through myHandler.
	 */
	public void loadTickets() {
		LoginResultBean loginResultBean = AppApplication
				.getLoginResultBean(this);
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("userId", loginResultBean.getId());
		requestParameters.put("type", "1");
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.GET_USER_TICKET_LIST, DataLevel.DATA_LEVEL_SER),
				requestParameters);
	}
	
	@Override
	protected void onDestroy() {
		// 页面关闭时停止倒计时
		if (waitThread != null) {
			// The interrupt ends the sleep, so the thread returns without posting the reset
			// message or clearing isWaitting.
			waitThread.interrupt();
		}
		super.onDestroy();
	}

	class WaitThread extends Thread {
		@Override
		public void run() {
			isWaitting = true;
			// With waitTime 60, this posts 60, 59, … 1 one second apart, then the reset about 60
			// seconds after the click.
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
