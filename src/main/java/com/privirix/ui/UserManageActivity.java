/*
 * Shows the signed-in user's profile and offers password change, logout and profile editing. Every
 * onResume reloads the login bean from AppApplication and refills all fields, so changes made on
 * the edit or password screens show on return. With no bean the fields are blanked and editing is
 * disabled. The same bean is packed into a ContacterBean, which the edit button passes to
 * ContactInfoActivity. No network request is made here, so the message handler stays empty.
 */
package com.privirix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.app.AppApplication;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.bean.ContacterBean;
import com.privirix.util.CCTools;
import com.privirix.util.IdcardValidator;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;

public class UserManageActivity extends BaseActivity {
	
	private ImageView headIv;
	
	private TextView usernameTv;
	
	private TextView mobileTv;
	
	private TextView emailTv;
	
	private ImageView loginFromIv;
	
	private TextView scoreTv;
	
	private TextView realnameTv;
	
	private TextView idcardTv;
	
	private TextView schoolTv;
	
	private TextView studentNoTv;
	
	private TextView updatePassBtn;
	
	private TextView logoutBtn;
	
	private TextView editBtn;
	
	/**
	 * Built on each onResume from the login bean and sent as the "key_contact" extra. It stays
	 * null if no user has been loaded, which is also when the edit button is disabled.
	 */
	private ContacterBean myselfBean;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// loginResultBean is inherited from BaseActivity and is refreshed here rather than once in
		// onCreate, so data saved on other screens is picked up on every return.
		loginResultBean = AppApplication.getLoginResultBean(this);
		if (loginResultBean != null) {
			String realnameString = loginResultBean.getRealname();
			// The real name is shown as the title only when it and the ID number are both present
			// and the ID number passes IdcardValidator. Otherwise the title becomes the owner flag
			// plus the saved login username with part of it hidden, or the nickname if no username
			// was saved.
			if (TextUtils.isEmpty(realnameString) || TextUtils.isEmpty(loginResultBean.getIdcard())
					|| !new IdcardValidator().isValidatedAllIdcard(loginResultBean.getIdcard())) {
				String usenameStr = UtilSharePreferences.getString(this, SP_NAME, "login_username", "");
				if (!TextUtils.isEmpty(usenameStr)) {
					usenameStr = CCTools.hidePartPhoneNo(usenameStr);
					realnameString = getString(R.string.info_contact_owener_flag) + usenameStr;
				} else {
					realnameString = loginResultBean.getNickname();
				}
			}
			usernameTv.setText(realnameString);
			if (!TextUtils.isEmpty(loginResultBean.getMobile())) {
				mobileTv.setText(CCTools.hidePartPhoneNo(loginResultBean.getMobile()));
			} else {
				mobileTv.setText("");
			}
			emailTv.setText(loginResultBean.getEmail());
			// Only qq, weibo and weixin set an icon. Any other non-null value leaves whatever
			// image the view already held, and null clears it.
			if (loginResultBean.getAppFrom() != null) {
				if (loginResultBean.getAppFrom().equals("qq")) {
					loginFromIv.setImageResource(R.drawable.appfrom_qq);
				} else if (loginResultBean.getAppFrom().equals("weibo")) {
					loginFromIv.setImageResource(R.drawable.appfrom_wb);
				} else if (loginResultBean.getAppFrom().equals("weixin")) {
					loginFromIv.setImageResource(R.drawable.appfrom_wx);
				}
			} else {
				loginFromIv.setImageBitmap(null);
			}
			scoreTv.setText(loginResultBean.getPoint());
			realnameTv.setText(loginResultBean.getRealname());
			idcardTv.setText(CCTools.hidePartLongIdNo(loginResultBean.getIdcard()));
			schoolTv.setText(loginResultBean.getSchool());
			studentNoTv.setText(loginResultBean.getStudentCard());
			
			myselfBean = new ContacterBean(loginResultBean.getId(), loginResultBean.getRealname(),
					loginResultBean.getIdcard(), "1", loginResultBean.getSchool(), loginResultBean.getStudentCard(),
					loginResultBean.getMobile());
			
			// Editing is only possible once myselfBean has been built from a loaded user.
			editBtn.setEnabled(true);
		} else {
			editBtn.setEnabled(false);
			
			usernameTv.setText(getString(R.string.info_home_menu_login_or_regist));
			mobileTv.setText("");
			emailTv.setText("");
			scoreTv.setText("");
			realnameTv.setText("");
			idcardTv.setText("");
			schoolTv.setText("");
			studentNoTv.setText("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_manage);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		TextView tv = (TextView) findViewById(R.id.base_title_titletextView);
		tv.setText(getString(R.string.title_activity_user_manage));
		
		headIv = (ImageView) findViewById(R.id.user_manage_head_iv);
		usernameTv = (TextView) findViewById(R.id.user_manage_username_tv);
		mobileTv = (TextView) findViewById(R.id.user_manage_mobile);
		emailTv = (TextView) findViewById(R.id.user_manage_email);
		loginFromIv = (ImageView) findViewById(R.id.user_manage_login_from);
		scoreTv = (TextView) findViewById(R.id.user_manage_score);
		realnameTv = (TextView) findViewById(R.id.user_manage_user_realname);
		idcardTv = (TextView) findViewById(R.id.user_manage_user_idcard);
		schoolTv = (TextView) findViewById(R.id.user_manage_user_school);
		studentNoTv = (TextView) findViewById(R.id.user_manage_user_student_no);
		
		updatePassBtn = (TextView) findViewById(R.id.user_manage_update_password_btn);
		logoutBtn = (TextView) findViewById(R.id.user_manage_logout_btn);
		editBtn = (TextView) findViewById(R.id.user_manage_edit_btn);
	}

	@Override
	protected void initViews() {
		// The default head image is decoded with default options and passed through
		// CCTools.getRoundedCornerBitmap with 2.0F before it is shown.
		Bitmap headBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_img_head, new BitmapFactory.Options());
		headIv.setImageBitmap(CCTools.getRoundedCornerBitmap(headBitmap, 2.0F));
		
		updatePassBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_manage_update_password_btn:
			// Registering this screen lets UpdatePassActivity close it through
			// StaticDataUtil.finishAllRunningActivitys after a successful password change.
			StaticDataUtil.runningActivities.add(this);
			intent.setClass(UserManageActivity.this, UpdatePassActivity.class);
			startActivity(intent);
			break;
		case R.id.user_manage_logout_btn:
			// The base logout runs first. Only its callback opens LoginActivity and closes this
			// screen, reusing the intent created above.
			logout(new OnLogoutListener() {
				
				@Override
				public void logoutCallBack() {
					intent.setClass(UserManageActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			break;
		case R.id.user_manage_edit_btn:
			intent.setClass(this, ContactInfoActivity.class);
			intent.putExtra("key_contact", myselfBean);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void myHanleMessage(Message msg) {
		
	}

}
