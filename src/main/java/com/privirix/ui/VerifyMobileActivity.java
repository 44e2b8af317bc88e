/*
 * Confirms a mobile number with a server-issued code and returns that number to the caller.
 * Requesting a code stores the typed number and asks the server for a code through
 * GET_CODE_BY_NOTICE_MOBILE. On success it starts a 60-second WaitThread countdown, which sends
 * button updates back through myHandler, and keeps the code from the JSON reply in codeStr. The
 * verify button succeeds only if the number is unchanged since the request and the typed code
 * equals codeStr. It then finishes with RESULT_OK and the number in the "mobile" extra.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.util.CheckUtil;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobileActivity extends BaseActivity {
	
	private EditText mobileEt;
	
	private EditText codeEt;
	
	private TextView getCodeBtn;
	
	private TextView verifyBtn;
	
	/**
	 * WaitThread sets and clears this while onClick reads it on the UI thread, hence volatile.
	 * While it is true, further code requests are ignored.
	 */
	private volatile boolean isWaitting = false;
	
	private WaitThread waitThread;
	
	/**
	 * Seconds in the countdown: the thread posts 60, 59, down to 1, one per second, then a reset
	 * message.
	 */
	private int waitTime = 60;
	
	private String codeStr;
	
	private String mobileStr;
	
	/**
	 * Handler message codes used only by WaitThread. They share myHanleMessage with the network
	 * replies.
	 */
	private static final int REFRESH_WAIT_BUTTON = 1;
	
	private static final int RESET_WAIT_BUTTON = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verify_mobile);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		TextView tv = (TextView) findViewById(R.id.base_title_titletextView);
		tv.setText(getString(R.string.title_activity_verify_mobile));
		
		mobileEt= (EditText) findViewById(R.id.verify_mobile_mobile_et);
		codeEt = (EditText) findViewById(R.id.verify_mobile_code_et);
		getCodeBtn = (TextView) findViewById(R.id.verify_mobile_getcode_btn);
		verifyBtn = (TextView) findViewById(R.id.verify_mobile_verify_btn);
	}

	@Override
	protected void initViews() {
		getCodeBtn.setOnClickListener(this);
		verifyBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_mobile_getcode_btn:
			if (!isWaitting) {
				codeEt.setText("");
				getCode();
			}
			break;
		case R.id.verify_mobile_verify_btn:
			ViewUtil.hideKeyboard(this, verifyBtn);
			// A code is bound to the number it was requested for, so editing the number after the
			// request forces a new request before any check.
			if (mobileStr == null || !mobileStr.equals(mobileEt.getText().toString().trim())) {
				UtilToast.showToast(this, R.string.toast_click_getcode);
			} else {
				checkCode();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 校验验证码
	 */
	private void checkCode() {
		if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
			UtilToast.showToast(this, R.string.forget_pass_nodata_code);
		} else if(codeStr != null && codeStr.equals(codeEt.getText().toString().trim())){
			Intent data = new Intent();
			data.putExtra("mobile", mobileStr);
			setResult(RESULT_OK, data);
			finish();
		} else {
			UtilToast.showToast(this, R.string.forget_pass_input_right_code);
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// The number is stored before it is validated, so even an invalid number replaces the one
		// used for the last request.
		mobileStr = mobileEt.getText().toString();
		// 上一个号码的验证码不能用来验证这个号码
		codeStr = null;
		ViewUtil.hideKeyboard(this, getCodeBtn);
		if (CheckUtil.isMobileNO(mobileStr)) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("noticeMobile", mobileStr);

			DataUtil.getInstance().getData(this, myHandler,
					new RequestAction(Hdata.GET_CODE_BY_NOTICE_MOBILE, DataLevel.DATA_LEVEL_SER),
					requestParameters);
			showLoading();
		} else {
			UtilToast.showToast(this, R.string.dialog_login_input_right_username);
		}
		
	}
	

	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		switch (msg.what) {
		case REFRESH_WAIT_BUTTON:
			getCodeBtn.setText(String.format(getString(R.string.info_forget_pass_wait_info), msg.arg1));
			break;
		case RESET_WAIT_BUTTON:
			getCodeBtn.setText(R.string.info_forget_pass_getcode_again);
			break;
		case AppConstants.GET_DATA_SUCCESS:
			Serializable actionObj = msg.getData().getSerializable("action");
			if (msg.obj != null && msg.obj instanceof String
					&& actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.GET_CODE_BY_NOTICE_MOBILE.equals(action.getValue())) {
					// The countdown starts as soon as the request succeeds, even if the code below
					// cannot be read.
					waitThread = new WaitThread();
					waitThread.start();
					try {
						codeStr = new JSONObject((String) msg.obj).getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
						ViewUtil.toast(this, R.string.forget_pass_getcode_falid);
					}

					// If the reply has no code field, getString throws. The failed-parse toast is
					// then followed by this one, because codeStr is still null.
					if (codeStr == null || codeStr.equals("")) {
						ViewUtil.toast(this, R.string.forget_pass_send_msg_falid);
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
			// Interrupting wakes the thread from its sleep, so it returns without posting more
			// messages to a finished screen.
			waitThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 获取验证码则进行倒计时处理
	 *
	 */
	class WaitThread extends Thread{
		@Override
		public void run() {
			isWaitting = true;
			for(int i = waitTime ; i > 0 ; i--){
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
