/*
 * Adds a contact, edits another contact, or edits the user's own record, covering real name, ID
 * card number, school and student number, and submits the result to the server. initViews picks
 * the mode from the key_contact extra: no extra means add, a contact whose owner flag is "1" is
 * the user themself, and any other is someone else's contact. onClick routes the submit button to
 * addContacter, doModify or updateContacter. Each of these validates the same fields before
 * sending a different request, and myHanleMessage closes the screen once the matching action
 * succeeds.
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
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.ContacterBean;
import com.privirix.bean.LoginResultBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.util.IdcardValidator;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;

/**
 * 添加联系人信息界面
 * 
 */
public class ContactInfoActivity extends BaseActivity {
	private TextView submitBtn;
	private EditText nameEt;
	private EditText idcardEt;
	private EditText schoolEt;
	private EditText studentNoEt;
	private IdcardValidator idcardValidator;

	/**
	 * Null in add mode. In edit mode it supplies the initial field values and, for other people's
	 * contacts, the id sent with the update.
	 */
	private ContacterBean contacterBean;// 带进来修改的联系人
	// 是否是添加联系人标识，false为修改操作
	private boolean isAddContact = true;
	// 当带进来的为本人时为true，否则为false
	private boolean isSelf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		TextView titleTv = (TextView) findViewById(R.id.base_title_titletextView);
		titleTv.setText(getString(R.string.title_activity_contact_info));
		nameEt = (EditText) findViewById(R.id.contact_info_name_et);
		idcardEt = (EditText) findViewById(R.id.contact_info_idcard_et);
		schoolEt = (EditText) findViewById(R.id.contact_info_school_et);
		studentNoEt = (EditText) findViewById(R.id.contact_info_studentNo_et);
		submitBtn = (TextView) findViewById(R.id.contact_info_submit_btn);
	}

	@Override
	protected void initViews() {
		// 身份证校验器实例化
		idcardValidator = new IdcardValidator();
		submitBtn.setOnClickListener(this);
		// key_contact decides the mode. When it is present, its owner flag must be non-null, since
		// equals is called on it.
		contacterBean = (ContacterBean) getIntent().getSerializableExtra("key_contact");
		if (contacterBean == null) {// 没有传递联系人，则为添加操作
			isAddContact = true;
			submitBtn.setText(getString(R.string.info_contact_info_add_btn));
		} else {
			isAddContact = false;
			// 联系人所有者标识为"1"时，为本人
			if (contacterBean.getOwenerFlag().equals("1")) {
				isSelf = true;
			} else {
				isSelf = false;
			}
			nameEt.setText(contacterBean.getRealname());
			idcardEt.setText(contacterBean.getIdcard());

			// For the user's own record, an ID card that already passes validation is greyed out
			// and locked against editing; one that fails validation stays editable.
			if (isSelf && idcardValidator.isValidatedAllIdcard(contacterBean.getIdcard())) {
				idcardEt.setTextColor(this.getResources().getColor(R.color.show_detail_text_gray3));
				idcardEt.setEnabled(false);
			} else {
				idcardEt.setEnabled(true);
			}

			schoolEt.setText(contacterBean.getSchool());
			studentNoEt.setText(contacterBean.getStudentCard());
			submitBtn.setText(getString(R.string.info_contact_info_update_btn));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_info_submit_btn:
			// isValidatedAllIdcard may throw ParseException in any of the three paths; it is
			// reported with a toast and nothing is sent.
			try {
				if (isAddContact) {
					addContacter();
				} else {
					if (isSelf) {
						doModify();
					} else {
						updateContacter();
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				UtilToast.showToast(this, R.string.toast_parse_idcard_error);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 添加联系人操作方法
	 */
	private void addContacter() throws ParseException {
		// Only the add path hides the soft keyboard before validating.
		ViewUtil.hideKeyboard(this, submitBtn);
		String nameStr = nameEt.getText().toString();
		String idcardStr = idcardEt.getText().toString();
		String schoolStr = schoolEt.getText().toString();
		String studentNoStr = studentNoEt.getText().toString();
		// Checks run in order and stop at the first failure, each with its own toast. First the
		// name, then the ID card, then school and student number must be both filled or both
		// empty, and last the ID card format. A request is sent only if all pass.
		if (TextUtils.isEmpty(nameStr)) {
			UtilToast.showToast(this, R.string.toast_input_realname_please);
		} else if (TextUtils.isEmpty(idcardStr)) {
			UtilToast.showToast(this, R.string.toast_input_idcard_please);
		} else if (TextUtils.isEmpty(schoolStr) && !TextUtils.isEmpty(studentNoStr)) {
			UtilToast.showToast(this, R.string.toast_input_school_please);
		} else if (!TextUtils.isEmpty(schoolStr) && TextUtils.isEmpty(studentNoStr)) {
			UtilToast.showToast(this, R.string.toast_input_student_no_please);
		} else if (!idcardValidator.isValidatedAllIdcard(idcardStr)) {
			UtilToast.showToast(this, R.string.toast_input_realidcard_please);
		} else {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("realname", nameStr);
			requestParameters.put("idcard", idcardStr);
			// In add mode "id" carries the logged-in user's id, not a contact id.
			requestParameters.put("id", AppApplication.getLoginResultBean(this).getId());
			requestParameters.put("school", schoolStr);
			requestParameters.put("studentCard", studentNoStr);
			DataUtil.getInstance().getData(this, myHandler,
					new RequestAction(Hdata.ADD_ID_CARD, DataLevel.DATA_LEVEL_SER),
					requestParameters);
			showLoading();
		}
	}

	/**
	 * 修改联系人操作
	 */
	private void updateContacter() throws ParseException {
		String nameStr = nameEt.getText().toString();
		String idcardStr = idcardEt.getText().toString();
		String schoolStr = schoolEt.getText().toString();
		String studentNoStr = studentNoEt.getText().toString();
		if (TextUtils.isEmpty(nameStr)) {
			UtilToast.showToast(this, R.string.toast_input_realname_please);
		} else if (TextUtils.isEmpty(idcardStr)) {
			UtilToast.showToast(this, R.string.toast_input_idcard_please);
		} else if (TextUtils.isEmpty(schoolStr) && !TextUtils.isEmpty(studentNoStr)) {
			UtilToast.showToast(this, R.string.toast_input_school_please);
		} else if (!TextUtils.isEmpty(schoolStr) && TextUtils.isEmpty(studentNoStr)) {
			UtilToast.showToast(this, R.string.toast_input_student_no_please);
		} else if (!idcardValidator.isValidatedAllIdcard(idcardStr)) {
			UtilToast.showToast(this, R.string.toast_input_realidcard_please);
		} else {
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("realname", nameStr);
			requestParameters.put("idcard", idcardStr);
			// Here "id" is the edited contact's id, and the logged-in user's id goes under
			// "userId"; when contacterBean is null the "id" key is left out.
			if (contacterBean != null) {
				requestParameters.put("id", contacterBean.getId());
			}
			requestParameters.put("school", schoolStr);
			requestParameters.put("studentCard", studentNoStr);
			requestParameters.put("userId", AppApplication.getLoginResultBean(this).getId());
			DataUtil.getInstance().getData(this, myHandler,
					new RequestAction(Hdata.UPDATE_OTHER_USERINFO, DataLevel.DATA_LEVEL_SER),
					requestParameters);
			showLoading();
		}
	}
	private void doModify() throws ParseException {
		// When not logged in, nothing is validated or sent.
		if (isLogined()) {
			String nameStr = nameEt.getText().toString();
			String idcardStr = idcardEt.getText().toString();
			String schoolStr = schoolEt.getText().toString();
			String studentNoStr = studentNoEt.getText().toString();
			if (TextUtils.isEmpty(nameStr)) {
				UtilToast.showToast(this, R.string.toast_input_realname_please);
			} else if (TextUtils.isEmpty(idcardStr)) {
				UtilToast.showToast(this, R.string.toast_input_idcard_please);
			} else if (TextUtils.isEmpty(schoolStr) && !TextUtils.isEmpty(studentNoStr)) {
				UtilToast.showToast(this, R.string.toast_input_school_please);
			} else if (!TextUtils.isEmpty(schoolStr) && TextUtils.isEmpty(studentNoStr)) {
				UtilToast.showToast(this, R.string.toast_input_student_no_please);
			} else if (!idcardValidator.isValidatedAllIdcard(idcardStr)) {
				UtilToast.showToast(this, R.string.toast_input_realidcard_please);
			} else {
				// The cached loginResultBean takes the new name and ID card before the request is
				// sent, so these stay changed locally even if the request fails.
				loginResultBean.setRealname(nameStr);
				loginResultBean.setIdcard(idcardStr);
				HashMap<String, String> requestParameters = new HashMap<String, String>();
				// A full profile is sent. Fields not on this form come from the cached bean, while
				// school and student number come straight from the inputs.
				requestParameters.put("id", loginResultBean.getId());
				requestParameters.put("sex", loginResultBean.getSex());
				requestParameters.put("idcard", loginResultBean.getIdcard());
				requestParameters.put("birthday", loginResultBean.getBirthday());
				requestParameters.put("email", loginResultBean.getEmail());
				requestParameters.put("realname", loginResultBean.getRealname());
				requestParameters.put("mobile", loginResultBean.getMobile());
				requestParameters.put("nickname", loginResultBean.getNickname());
				requestParameters.put("school", schoolStr);
				requestParameters.put("studentCard", studentNoStr);
				DataUtil.getInstance().getData(this, myHandler,
						new RequestAction(Hdata.UPDATE_INFO, DataLevel.DATA_LEVEL_SER),
						requestParameters);
				showLoading();
			}
		}
	}
	@Override
	protected void myHanleMessage(Message msg) {
		// The loading dialog is closed first, for every reply.
		dismissMpDialog();
		Bundle bundle = msg.getData();
		Serializable actionObj = bundle.getSerializable("action");
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:
			if (msg.obj != null && (msg.obj instanceof String)) {
				if (actionObj != null && actionObj instanceof RequestAction) {
					RequestAction action = (RequestAction) actionObj;
					// Adding a contact and updating another person's contact only need a
					// successful reply; the response body is not parsed for these.
					if (Hdata.ADD_ID_CARD.equals(action.getValue())) {
						UtilToast.showToast(this, R.string.toast_add_contact_success);
						finish();
					} else if (Hdata.UPDATE_OTHER_USERINFO.equals(action.getValue())) {
						UtilToast.showToast(this, R.string.toast_update_contact_success);
						finish();
					} else if (Hdata.UPDATE_INFO.equals(action.getValue())) {
						// A self-update parses the reply as the new login data. If parsing yields
						// null, the screen stays open with no toast.
						LoginResultBean resultBean = mGson.fromJson((String) msg.obj,
								LoginResultBean.class);
						if (resultBean != null) {
							loginResultBean = resultBean;
							// The raw JSON is stored through AppApplication, and RESULT_OK is set
							// before finishing, which a caller that started this screen for a
							// result receives.
							AppApplication.setUserInfo(this, (String) msg.obj);
							setResult(RESULT_OK);
							UtilToast.showToast(this, R.string.toast_update_self_info_success);
							finish();
						}
					}
				}
			}
			break;

		default:
			// Failures only toast a BaseException message and leave the form as filled, so the
			// same input can be corrected and resubmitted.
			if (msg.obj != null) {
				if (msg.obj instanceof BaseException) {
					BaseException e = (BaseException) msg.obj;
					UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
				}
			}
			break;
		}
	}

}
