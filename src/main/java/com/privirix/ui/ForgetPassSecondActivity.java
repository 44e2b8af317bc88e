/*
 * Takes a new password twice, validates it, and sends its MD5 digest with the username as the
 * RESET_PWD request, then on success clears the stored login data and closes the reset flow. The
 * username comes from the "key_username" extra set by ForgetPassFirstActivity, or from the
 * logged-in user in AppApplication when that extra is missing or empty. resetPwd issues the
 * request through DataUtil, and myHanleMessage handles the reply that arrives on myHandler.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.LocalData;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.util.MD5;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;

public class ForgetPassSecondActivity extends BaseActivity {

	// 控件
	private EditText passEt;
	private EditText queryPassEt;
	private TextView submitBtn;
	// 数据
	private String mobileStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pass_second);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_tv_titletextView))
				.setText(getString(R.string.title_activity_forget_pass_second));
		passEt = (EditText) findViewById(R.id.forget_pass_second_pass_et);
		queryPassEt = (EditText) findViewById(R.id.forget_pass_second_query_pass_et);
		submitBtn = (TextView) findViewById(R.id.forget_pass_second_submit_btn);
	}

	@Override
	protected void initViews() {
		submitBtn.setOnClickListener(this);
		mobileStr = getIntent().getStringExtra("key_username");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pass_second_submit_btn:
			resetPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		String pwdString1 = passEt.getText().toString();
		String pwdString2 = queryPassEt.getText().toString();
		ViewUtil.hideKeyboard(this, submitBtn);
		// Checks run in order (empty, shorter than LocalData.MIN_LENTH_PWD, mismatch) and the
		// first failure shows its toast without sending anything; the password is not trimmed, so
		// spaces count toward the length.
		if (TextUtils.isEmpty(pwdString1)) {
			UtilToast.showToast(this, R.string.update_pass_input_right_pwd);
		} else if (pwdString1.length() < LocalData.MIN_LENTH_PWD) {
			// The minimum length is inserted into the message text through String.format.
			UtilToast.showToast(
					this,
					String.format(
							getString(R.string.update_pass_input_more_lenth_pwd),
							LocalData.MIN_LENTH_PWD));
		} else if (!pwdString1.equals(pwdString2)) {
			UtilToast.showToast(this,
					R.string.update_pass_pwd1_not_eques_pwd2);
		} else {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			//判断用户名
			if (mobileStr != null && !mobileStr.equals("")) {
				requestParameters.put("username", mobileStr);
			} else {
				requestParameters.put("username",
						AppApplication.getLoginResultBean(this).getUsername());
			}
			// Only the digest from MD5.getMd5 goes in the request, never the typed password
			// itself.
			requestParameters.put("newpassword", MD5.getMd5(pwdString1));
			DataUtil.getInstance().getData(ForgetPassSecondActivity.this,
					myHandler,
					new RequestAction(Hdata.RESET_PWD,
							DataLevel.DATA_LEVEL_SER), requestParameters);
			showLoading();
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		// The loading dialog opened by resetPwd is closed for any reply, success or failure.
		dismissMpDialog();
		Serializable actionObj = msg.getData().getSerializable("action");
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:// 请求成功
			if (msg.obj != null && msg.obj instanceof String
					&& actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.RESET_PWD.equals(action.getValue())) {
					// The saved login result and the stored login_pwd under SP_NAME are
					// overwritten with empty strings.
					AppApplication.setLoginResultBean(this, "");
					UtilSharePreferences.putString(this, SP_NAME,
							"login_result_json", "");
					UtilSharePreferences.putString(this, SP_NAME,
							"login_pwd", "");
					UtilToast.showToast(this, R.string.toast_find_pass_success);
					// Closes the activities registered in runningActivities, which include
					// ForgetPassFirstActivity from checkCode, then this screen.
					StaticDataUtil.finishAllRunningActivitys();
					finish();
				}
			}
			break;
		default:
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				// Only non-empty error messages are shown.
				if (e != null
						&& !TextUtils.isEmpty(e
								.getMessage())) {
					UtilToast
							.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
				}
			}
			break;
		}
	}
}
