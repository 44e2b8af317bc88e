/*
 * Shows the user's frequent contacts in a list and returns the chosen one to the caller as JSON.
 * Each onResume calls loadContacterList, which asks the server for the list by login id. The reply
 * arrives in myHanleMessage and is parsed into contactList, then refreshContact rewrites the
 * display name of the owner-flagged entry and rebuilds the adapter. Tapping an entry whose name or
 * ID card is empty, or whose ID card fails IdcardValidator, opens a dialog offering to edit it
 * instead of returning it. The title bar's right button opens ContactInfoActivity.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.ContacterBean;
import com.privirix.bean.ContacterListBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.MyContactListAdapter;
import com.privirix.util.IdcardValidator;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 选择联系人
 */
public class SelectContacterActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView contactLv;
	
	private ImageButton addContactBtn;
	
	/**
	 * Adapter behind contactLv; refreshContact empties it and refills it from contactList.
	 */
	private MyContactListAdapter <ContacterBean> contactListAdapter;
	
	/**
	 * Last list parsed from the server reply; it is null when the reply did not parse into a bean,
	 * and then the adapter keeps its old rows.
	 */
	private List<ContacterBean> contactList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_contacter);
		super.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again after returning from
		// ContactInfoActivity or any other screen.
		loadContacterList();
	}
	
	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_select_contacter));
		addContactBtn = (ImageButton) findViewById(R.id.base_title_right_ibutton);
		addContactBtn.setImageResource(R.drawable.my_contact_add);
		addContactBtn.setVisibility(View.VISIBLE);
		addContactBtn.setOnClickListener(this);
		contactLv = (ListView) findViewById(R.id.my_contact_contact_list_lv);
	}

	@Override
	protected void initViews() {
		contactListAdapter = new MyContactListAdapter<ContacterBean>(this);
		contactLv.setAdapter(contactListAdapter);
		contactLv.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_right_ibutton:
			//新建联系人
			startActivity(new Intent(this,ContactInfoActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载常用联系人列表
	 */
	private void loadContacterList(){
		// Without a login bean no request is sent and no loading indicator is shown, so the list
		// keeps whatever it held.
		if(loginResultBean != null){
			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("id", loginResultBean.getId());
			// The reply comes back through myHandler to myHanleMessage with this RequestAction
			// attached, which is how the handler tells which request it answers.
			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_CONTACTER_LIST,DataLevel.DATA_LEVEL_SER), requestParameters);
			showLoading();
		}
	}
	
	@Override
	protected void myHanleMessage(Message msg) {
		// The loading dialog is dismissed for every message, whether it reports success or
		// failure.
		dismissMpDialog();
		Serializable actionObj = msg.getData().getSerializable("action");
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:// 成功
			if (msg.obj != null && msg.obj instanceof String && actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				// Only replies to the contact-list request are handled here; other successful
				// actions are ignored.
				if (Hdata.GET_CONTACTER_LIST.equals(action.getValue())) {
					ContacterListBean contacterListBean=mGson.fromJson((String) msg.obj, ContacterListBean.class);
					// A null bean leaves contactList null, which makes refreshContact return
					// without touching the adapter.
					contactList = contacterListBean == null ? null : contacterListBean.getMemberContactList();
					refreshContact();
				}
			}
			break;
		default:
			// A failure shows a toast only when msg.obj is a BaseException; otherwise nothing is
			// shown.
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}
	}

	
	/**
	 * 刷新常用联系人列表
	 */
	private void refreshContact(){
		if(contactList == null){
			return;
		}
		for(ContacterBean contacterBean :contactList){
			// Only entries whose owner flag is "1" get their displayed name rewritten; the others
			// pass through unchanged.
			if(contacterBean.getOwenerFlag().equals("1")){
				String realnameString = contacterBean.getRealname();
				// Example: an owner entry named "A" whose ID card fails validation is shown as the
				// info_contact_owener_flag text followed by the saved login_username, or by an
				// empty string if none is saved.
				if(TextUtils.isEmpty(realnameString) || TextUtils.isEmpty(contacterBean.getIdcard()) || !new IdcardValidator().isValidatedAllIdcard(contacterBean.getIdcard())){
					realnameString = getString(R.string.info_contact_owener_flag) + UtilSharePreferences.getString(this, SP_NAME, "login_username", "");
				}
				// The bean is changed in place, so contactList itself now holds the rewritten
				// name.
				contacterBean.setRealname(realnameString);
			} 
		}
		
		// An empty list empties the adapter too, so contacts deleted elsewhere are not offered.
		contactListAdapter.clearList();
		contactListAdapter.addListBottom(contactList);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// An entry is returned only when it has a name and an ID card and the ID card passes
		// IdcardValidator; otherwise nothing is returned yet and the user is asked to fill in the
		// details.
		ContacterBean contacterBean = (ContacterBean) adapterView.getAdapter().getItem(position);
		if(TextUtils.isEmpty(contacterBean.getRealname()) || TextUtils.isEmpty(contacterBean.getIdcard()) || !new IdcardValidator().isValidatedAllIdcard(contacterBean.getIdcard())){
			dialogUpdateMyselfInfo(contacterBean);
		}else{
			Intent intent=new Intent();
			// The caller receives the whole bean as Gson JSON under "personJson" with RESULT_OK,
			// and this screen then closes.
			intent.putExtra("personJson", mGson.toJson(contacterBean));
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	/**
	 * 询问去补充自己个人信息
	 */
	private void dialogUpdateMyselfInfo(ContacterBean myselfBean) {
		// btn2, the fill-now label, opens ContactInfoActivity with the tapped bean as
		// "key_contact" and isSelf set to true for whichever entry was tapped; btn1 does nothing
		// further.
		ViewUtil.show2BtnDialog(this, R.string.dialog_fill_userinfo, R.string.dialog_fill_othertime, R.string.dialog_fill_now, new ViewUtil.MyDialog2BtnOnClickListener() {

					@Override
					public Void btn2Onclick() {
						Intent intent = new Intent(SelectContacterActivity.this, ContactInfoActivity.class);
						intent.putExtra("key_contact", myselfBean);
						intent.putExtra("isSelf", true);
						startActivity(intent);
						return null;
					}

					@Override
					public Void btn1Onclick() {
						return null;
					}
				});
	}
		
}
