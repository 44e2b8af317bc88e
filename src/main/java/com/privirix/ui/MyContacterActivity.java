/*
 * Manages the user's contacts, with the user's own entry in a header card and everyone else in a
 * list. Each resume sends GET_CONTACTER_LIST with the login id. The reply is parsed into a
 * ContacterListBean, the entry flagged as the user's own becomes myselfBean and is taken out of
 * contactList, and refreshContact fills the card and the list. Tapping the card, a row or the
 * title add button opens ContactInfoActivity. A long press asks for confirmation, keeps the
 * contact in deleteContact and sends DELETE_ID_CARD. When that reply succeeds, the same object is
 * removed from contactList and the adapter is refilled without a reload.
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
import android.widget.RelativeLayout;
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
import com.privirix.util.CCTools;
import com.privirix.util.IdcardValidator;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyContacterActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private ImageButton addContactBtn;
	private TextView selfNameTv,selfIdcardTv,selfMobileTv,text2Tv;
	private RelativeLayout mySelfRL;
	private ListView contactLv;
	/**
	 * Holds the contacts other than the user's own entry. It is replaced on each list reply and
	 * trimmed in place after a successful delete.
	 */
	private List<ContacterBean> contactList;
	private MyContactListAdapter<ContacterBean> contactListAdapter;
	/**
	 * deleteContact holds the contact chosen in the delete dialog until the DELETE_ID_CARD reply
	 * uses it. myselfBean is a field, so it keeps an earlier load's value when no entry in a new
	 * reply is flagged.
	 */
	private ContacterBean deleteContact,myselfBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_contacter);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The card and list are fetched again whenever the activity returns to the front.
		loadContacterList();
		
	}
	@Override
	protected void findViews() {
		((TextView)findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_my_contacter));
		addContactBtn = (ImageButton)findViewById(R.id.base_title_right_ibutton);
		addContactBtn.setImageResource(R.drawable.my_contact_add);
		addContactBtn.setVisibility(View.VISIBLE);
		selfNameTv = (TextView)findViewById(R.id.my_contact_self_name_tv);
		selfIdcardTv = (TextView)findViewById(R.id.my_contact_self_idcard_tv);
		selfMobileTv = (TextView)findViewById(R.id.my_contact_self_mobile_tv);
		contactLv = (ListView)findViewById(R.id.my_contact_contact_list_lv);
		mySelfRL = (RelativeLayout)findViewById(R.id.my_contact_self_layout);
		text2Tv = (TextView) findViewById(R.id.no_my_contact_text2);
	}

	@Override
	protected void initViews() {
		mySelfRL.setOnClickListener(this);
		contactListAdapter = new MyContactListAdapter<ContacterBean>(this);
		contactLv.setAdapter(contactListAdapter);
		contactLv.setOnItemClickListener(this);
		contactLv.setOnItemLongClickListener(this);
		addContactBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_contact_self_layout:
			Intent myInfoIntent = new Intent(this,ContactInfoActivity.class);
			// Before the first list reply arrives, myselfBean is still null, and this extra is
			// then null too.
			myInfoIntent.putExtra("key_contact", myselfBean);
			startActivity(myInfoIntent);
			break;
		case R.id.base_title_right_ibutton:
			Intent intent = new Intent(this,ContactInfoActivity.class);
			// Opened with no key_contact extra, unlike the card and row taps.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		dismissMpDialog();
		Bundle bundle = msg.getData();
		// The action stored in the bundle tells which request, the list or a delete, this reply
		// belongs to.
		Serializable actionObj = bundle.getSerializable("action");
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:
			if(msg.obj != null && (msg.obj instanceof String)){
				if(actionObj != null && actionObj instanceof RequestAction){
					
					RequestAction action = (RequestAction) actionObj;
					if(Hdata.GET_CONTACTER_LIST.equals(action.getValue())){
						ContacterListBean contacterListBean = mGson.fromJson((String)msg.obj, ContacterListBean.class);
						// A null bean or a null member list becomes an empty list, so the loop and
						// refreshContact can always run on it.
						contactList = contacterListBean==null?null:contacterListBean.getMemberContactList();
						if(contactList == null)
							contactList = new ArrayList<ContacterBean>();
						// An entry whose owner flag is "1" is the user's own. If several carry it,
						// the last one in the list wins.
						for(ContacterBean contact : contactList){
							if(contact.getOwenerFlag().equals("1"))
								myselfBean = contact;
						}
						// Removal is by equality, so the own entry appears only in the header card
						// and never as a list row.
						contactList.remove(myselfBean);
						refreshContact();
					}else if(Hdata.DELETE_ID_CARD.equals(action.getValue())){
						//删除联系人的接口
						UtilToast.showToast(this, getString(R.string.toast_delete_contact_success));
						// The object removed is the one the long press supplied, so the list
						// updates without a new request. It is cleared once it has been used.
						contactList.remove(deleteContact);
						deleteContact = null;
						if(contactListAdapter != null){
							contactListAdapter.clearList();
							contactListAdapter.addListBottom(contactList);
						}
					}
				}
			}
			break;

		default:
			//网络请求失败
			if(msg.obj != null && (msg.obj instanceof BaseException)){
				
				BaseException baseException = (BaseException) msg.obj;
				// This toast is shown for a failure of either request, whenever obj is a
				// BaseException.
				UtilToast.toastCenter(this, baseException.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}
	
	}
	
	private void refreshContact(){
		// Without an own entry the own card is left as it is; the contact list below is refreshed.
		if(myselfBean != null){
			String realname = myselfBean.getRealname();
			
			// The own entry counts as incomplete when the name or ID number is empty or
			// IdcardValidator rejects the ID. The card then shows the owner label plus the saved
			// login name, and the ID and mobile fields keep their earlier text.
			if(TextUtils.isEmpty(realname) 
					|| TextUtils.isEmpty(myselfBean.getIdcard())
					|| !new IdcardValidator().isValidatedAllIdcard(myselfBean.getIdcard())){
				realname = getString(R.string.info_contact_owener_flag)+UtilSharePreferences.getString(this, SP_NAME, "login_username", "");
				
				selfNameTv.setText(realname);
				//提醒填写本人的 信息
				dialogUpdateMyselfInfo();
			}
			else{
				selfNameTv.setText(myselfBean.getRealname());
				// Only a complete entry shows the ID and phone number, masked through CCTools.
				selfIdcardTv.setText(CCTools.hidePartIdNo(myselfBean.getIdcard()));
				selfMobileTv.setText(CCTools.hidePartPhoneNo(myselfBean.getMobile()));
			}
		}
			
		// text2Tv is hidden along with the list when there are no other contacts, and both are
		// shown again once at least one exists.
		if(contactList.size()==0){
			text2Tv.setVisibility(View.GONE);
			contactLv.setVisibility(View.GONE);
		}
		else{
			text2Tv.setVisibility(View.VISIBLE);
			contactLv.setVisibility(View.VISIBLE);
			contactListAdapter.clearList();
			contactListAdapter.addListBottom(contactList);
		}
	}
	
	private void loadContacterList(){
		
		// Without a login nothing is requested and no loading dialog appears.
		if(loginResultBean != null){
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("id", loginResultBean.getId());
			DataUtil.getInstance().getData(this , myHandler, new RequestAction(Hdata.GET_CONTACTER_LIST, DataLevel.DATA_LEVEL_SER), parameters);
			showLoading();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContacterBean contact = (ContacterBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this,ContactInfoActivity.class);
		intent.putExtra("key_contact", contact);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ContacterBean contact = (ContacterBean) parent.getAdapter().getItem(position);
		dialogDeleteContact(contact);
		// Returning true consumes the long press, so the normal item click does not also open the
		// contact.
		return true;
	}
	
	private void dialogUpdateMyselfInfo(){
		// The second button, dialog_fill_now, opens the own entry in ContactInfoActivity with
		// isSelf set to true. The first button only closes the dialog.
		ViewUtil.show2BtnDialog(this, R.string.dialog_fill_userinfo, R.string.dialog_fill_othertime, R.string.dialog_fill_now,
				new ViewUtil.MyDialog2BtnOnClickListener() {

					@Override
					public Void btn2Onclick() {
						Intent intent = new Intent(MyContacterActivity.this,ContactInfoActivity.class);
						intent.putExtra("key_contact", myselfBean);
						intent.putExtra("isSelf", true);
						startActivity(intent);

						return null;
					}
					@Override
					public Void btn1Onclick() {
						return null;
					}
				}
		);
	}
	
	public void dialogDeleteContact(final ContacterBean contacterBean){
		// The confirm button triggers the second callback, and cancel does nothing.
		ViewUtil.show2BtnDialog(this, R.string.dialog_query_delete_contact, R.string.info_cancel, R.string.info_confirm,
			new ViewUtil.MyDialog2BtnOnClickListener() {
				@Override
				public Void btn2Onclick() {
					//删除联系人
					deleteContact = contacterBean;
					if (MyContacterActivity.this.loginResultBean != null) {
						HashMap<String, String> parameters = new HashMap<String, String>();
						// id names the contact to delete and userId its owner. Without a login,
						// only a toast appears and deleteContact stays set.
						parameters.put("id", deleteContact.getId());
						parameters.put("userId", MyContacterActivity.this.loginResultBean.getId());
						DataUtil.getInstance().getData(MyContacterActivity.this, MyContacterActivity.this.myHandler,
								new RequestAction(Hdata.DELETE_ID_CARD, DataLevel.DATA_LEVEL_SER), parameters);
						showLoading();
					} else {
						ViewUtil.toast(MyContacterActivity.this, R.string.login_first_please);
					}
					return null;
				}
				@Override
				public Void btn1Onclick() {
					return null;
				}
			}
		);
	}

	

	
}
