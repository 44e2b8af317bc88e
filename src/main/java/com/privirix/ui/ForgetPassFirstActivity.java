/*
 * Collects a phone number or email address, asks the server to send a verification code to it, and
 * opens the password-reset screen only when the typed code matches the code returned in the
 * response. getCode sends the FORGET_PWD request through DataUtil with myHandler as the callback,
 * and myHanleMessage stores the returned code and starts a WaitThread countdown. The countdown
 * posts REFRESH_WAIT_BUTTON each second and RESET_WAIT_BUTTON at the end, while isWaitting blocks
 * further code requests. checkCode compares the input with codeStr and passes the username on to
 * ForgetPassSecondActivity.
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
import com.privirix.app.StaticDataUtil;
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

public class ForgetPassFirstActivity extends BaseActivity {

	// 控件
	private EditText mobileEt;
	private EditText codeEt;
	private TextView getCodeBtn;
	private TextView nextBtn;
	// 数据
	private volatile boolean isWaitting = false;// 是否正在等待
	private WaitThread waitThread;// 倒计时线程
	/**
	 * Countdown length in seconds: WaitThread sleeps 1000 ms per step, so 60 blocks new requests
	 * for about one minute.
	 */
	private int waitTime = 60;// 等待时间
	/**
	 * Code parsed from the FORGET_PWD response; null until a response arrives, and reset by every
	 * getCode call.
	 */
	private String codeStr;
	/**
	 * Username of the last request, sent again as "key_username" to the second screen.
	 */
	private String mobileStr;
	// Hand的what
	private static final int REFRESH_WAIT_BUTTON = 1;// 更新等待按钮
	private static final int RESET_WAIT_BUTTON = 2;// 重置等待按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pass_first);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_tv_titletextView))
				.setText(getString(R.string.title_activity_forget_pass_first));
		mobileEt = (EditText) findViewById(R.id.forget_pass_first_mobile_et);
		codeEt = (EditText) findViewById(R.id.forget_pass_first_code_et);
		getCodeBtn = (TextView) findViewById(R.id.forget_pass_first_getcode_btn);
		nextBtn = (TextView) findViewById(R.id.forget_pass_first_next_btn);
	}

	@Override
	protected void initViews() {
		getCodeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pass_first_getcode_btn:
			// Clicks during the countdown are ignored; otherwise the old input is cleared before a
			// new code is requested.
			if (!isWaitting) {
				codeEt.setText("");
				getCode();
			}
			break;
		case R.id.forget_pass_first_next_btn:
			checkCode();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		mobileStr = mobileEt.getText().toString();
		// 上一个号码的验证码不能用来验证这个号码
		codeStr = null;
		ViewUtil.hideKeyboard(this, getCodeBtn);
		// 检测手机号码是否正确
		if (CheckUtil.isMobileNO(mobileStr)) {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("username", mobileStr);
			requestParameters.put("type", "0");
			DataUtil.getInstance().getData(ForgetPassFirstActivity.this,
					myHandler,
					new RequestAction(Hdata.FORGET_PWD,
							DataLevel.DATA_LEVEL_SER), requestParameters);
			// The loading dialog is dismissed in myHanleMessage by whatever message arrives next.
			showLoading();
			// 检测邮箱地址是否正确
		}else if(CheckUtil.isEmail(mobileStr)){
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("username", mobileStr);
			requestParameters.put("type", "1");
			DataUtil.getInstance().getData(ForgetPassFirstActivity.this,
					myHandler,
					new RequestAction(Hdata.FORGET_PWD,
							DataLevel.DATA_LEVEL_SER), requestParameters);
			showLoading();
		} else {
			// No request is made, and codeStr was already nulled, so the next button cannot pass
			// until a valid request succeeds.
			UtilToast.showToast(this,
					R.string.dialog_login_input_right_username);
		}
	}

	/**
	 * 检测验证码是否正确
	 */
	private void checkCode() {
		// Input is trimmed before both checks, so " 1234 " matches a returned code of "1234".
		if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
			UtilToast.showToast(this, R.string.forget_pass_nodata_code);
		} else if (codeStr != null
				&& codeStr.equals(codeEt.getText().toString().trim())) {
			// Registered so ForgetPassSecondActivity can close this screen through
			// finishAllRunningActivitys after a successful reset.
			StaticDataUtil.runningActivities.add(this);
			Intent intent = new Intent(this, ForgetPassSecondActivity.class);
			intent.putExtra("key_username", mobileStr);
			startActivity(intent);
		} else {
			UtilToast.showToast(this, R.string.forget_pass_input_right_code);
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		// Runs for every message, including the countdown ticks, not only network replies.
		dismissMpDialog();
		switch (msg.what) {
		case REFRESH_WAIT_BUTTON:// 更新等待按钮
			// arg1 carries the seconds left, from 60 down to 1, inserted into the wait text.
			getCodeBtn.setText(String.format(
					getString(R.string.info_forget_pass_wait_info), msg.arg1));
			break;
		case RESET_WAIT_BUTTON:// 重置等待按钮
			getCodeBtn.setText(R.string.info_forget_pass_getcode_again);
			break;
		case AppConstants.GET_DATA_SUCCESS:// 请求成功
			Serializable actionObj = msg.getData().getSerializable("action");
			if (msg.obj != null && msg.obj instanceof String
					&& actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.FORGET_PWD.equals(action.getValue())) {
					// The countdown starts before parsing, so it runs even when the response has
					// no usable code.
					waitThread = new WaitThread();
					waitThread.start();
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						// A missing "code" key throws and leaves codeStr null from getCode, so
						// both failure toasts below are shown.
						codeStr = json.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
						ViewUtil.toast(this, R.string.forget_pass_getcode_falid);
					}
					if (codeStr == null || codeStr.equals("")) {
						ViewUtil.toast(this,
								R.string.forget_pass_send_msg_falid);
					}
				}
			}
			break;
		default:
			// Every other what value is treated as a failure; a message is shown only for a
			// BaseException payload.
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
			// Interrupting wakes the sleep in run, which then returns without posting
			// RESET_WAIT_BUTTON.
			waitThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 等待线程
	 */
	class WaitThread extends Thread {

		@Override
		public void run() {
			isWaitting = true;
			// Posts the current count before each one-second sleep: with 60, ticks show 60 through
			// 1, then the reset text follows.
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
			// Cleared only after the reset message is posted, which re-enables getCode in onClick.
			isWaitting = false;
		}
	}

}
