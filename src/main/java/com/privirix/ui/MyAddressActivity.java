/*
 * Lists the user's delivery addresses and reloads them from the server on every resume, so changes
 * made in AddressInfoActivity appear on return. The list response is read from its myAddressList
 * field, and the default address is moved to the top before display. A long press stores the
 * address in addressBean and opens a menu whose set-default, edit and delete actions use it. A
 * delete's success response removes that same object from the shown list, and a set-default
 * success reloads the whole list. A plain tap either hands the address back to the caller when
 * from is 1 or opens it for editing.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.AddressBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.AddressListAdapter;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements
	AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * 从哪里进来的设置,1就是订单来选地址，其他是编辑，删除，添加
     */
    private int from = 0;

    private ImageButton addBtn;
    private ListView addressLv;
    private AddressListAdapter listAdapter;
    /**
     * The last non-empty list shown. showAddressViews replaces it only with a non-empty list, and
     * both delete success and failures redraw from it.
     */
    private List<AddressBean> addressList;
    private View noDataLayout;
    /**
     * Address chosen by a long press or a tap. The menu actions read it, and it is removed from
     * addressList when a delete succeeds.
     */
    private AddressBean addressBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	setContentView(R.layout.activity_my_address);
	super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
	super.onResume();
	// Reloading here means an address added or edited in AddressInfoActivity is listed on return.
	loadAddressList();
    }

    /**
     * 加载收货地址列表
     */
    private void loadAddressList() {
	// Without a login no request is sent, and the request itself carries no parameters.
	if (loginResultBean != null) {
	    HashMap<String, String> requestParameters = new HashMap<>();
	    DataUtil.getInstance().getData(
		    this,
		    myHandler,
		    new RequestAction(Hdata.MY_ADDRESS_LIST,
			    DataLevel.DATA_LEVEL_SER), requestParameters);
	    showLoading();
	}
    }

    @Override
    protected void findViews() {
	// A missing extra defaults to 0, the edit mode.
	from = getIntent().getIntExtra("from", 0);
	TextView titleTextView = (TextView) findViewById(R.id.base_title_titletextView);
	titleTextView.setText(getString(R.string.title_activity_my_address));
	addBtn = (ImageButton) findViewById(R.id.base_title_right_ibutton);
	addBtn.setImageResource(R.drawable.my_contact_add);
	addBtn.setVisibility(View.VISIBLE);
	noDataLayout = findViewById(R.id.my_address_list_no_data_layout);
	addressLv = (ListView) findViewById(R.id.my_address_list_lv);
    }

    @Override
    protected void initViews() {
	addBtn.setOnClickListener(this);
	addressLv.setOnItemClickListener(this);
	addressLv.setOnItemLongClickListener(this);
	listAdapter = new AddressListAdapter(this);
	addressLv.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
	Intent intent = new Intent();
	switch (v.getId()) {
	case R.id.base_title_right_ibutton:
	    intent.setClass(this, AddressInfoActivity.class);
	    startActivity(intent);
	    break;
	default:
	    break;
	}
    }

    /**
     * 删除地址
     */
    private void deleteAddress(AddressBean addressBean) {
	if (loginResultBean != null) {
	    HashMap<String, String> requestParameters = new HashMap<>();
	    // Only the id is sent; the response handler takes the address to remove locally from the
	    // field addressBean.
	    requestParameters.put("id", addressBean.getId() + "");
	    DataUtil.getInstance().getData(
		    this,
		    myHandler,
		    new RequestAction(Hdata.DELETE_MY_ADDRESS,
			    DataLevel.DATA_LEVEL_SER), requestParameters);
	    showLoading();
	}
    }

    /**
     * 设置地址为默认地址
     */
    private void setDefaultAddress(AddressBean addressBean) {
	if (loginResultBean != null) {
	    HashMap<String, String> requestParameters = new HashMap<>();
	    requestParameters.put("id", addressBean.getId() + "");
	    DataUtil.getInstance().getData(
		    this,
		    myHandler,
		    new RequestAction(Hdata.SET_ADDRESS_DEFAULT,
			    DataLevel.DATA_LEVEL_SER), requestParameters);
	    showLoading();
	}
    }

    @Override
    protected void myHanleMessage(Message msg) {
	Serializable actionObj = msg.getData().getSerializable("action");
	switch (msg.what) {
	case AppConstants.GET_DATA_SUCCESS:
	    if (msg.obj != null && msg.obj instanceof String) {
		if (actionObj != null && actionObj instanceof RequestAction) {
		    RequestAction action = (RequestAction) actionObj;
		    if (Hdata.MY_ADDRESS_LIST.equals(action.getValue())) {
			dismissMpDialog();
			// 加载地址列表成功
			String addressListJson = "";
			try {
			    addressListJson = new JSONObject((String) msg.obj)
				    .getString("myAddressList");
			} catch (JSONException e) {
			    // The empty addressListJson below shows the empty state once.
			    e.printStackTrace();
			}
			if (!TextUtils.isEmpty(addressListJson)) {
			    List<AddressBean> addressList = mGson.fromJson(
				    addressListJson,
				    new TypeToken<List<AddressBean>>() {
				    }.getType());
			    AddressBean defaultAddressBean = null;
			    // Example: for [A, B(default), C] the loop finds B and the list becomes [B, A, C].
			    // With several addresses flagged "1", the last one in server order moves to the
			    // front.
			    for (AddressBean addressBean : addressList) {
				// 这里已经预设出现两个默认地址
				if (addressBean.getIsDefault() != null
					&& addressBean.getIsDefault().equals("1")) {
				    defaultAddressBean = addressBean;
				}
			    }
			    if (defaultAddressBean != null) {
				addressList.remove(defaultAddressBean);
				addressList.add(0, defaultAddressBean);
			    }
			    showAddressViews(addressList);
			} else {
			    showAddressViews(null);
			}
		    } else if (Hdata.DELETE_MY_ADDRESS.equals(action.getValue())) {
			dismissMpDialog();
			// 删除地址
			UtilToast.showToast(this,
				getString(R.string.toast_delete_address_success));
			// Removes the object that was long-pressed earlier; if it was the last one,
			// showAddressViews shows the empty state.
			this.addressList.remove(addressBean);
			addressBean = null;
			showAddressViews(this.addressList);
		    } else if (Hdata.SET_ADDRESS_DEFAULT.equals(action.getValue())) {
			// 设置地址默认
			UtilToast.showToast(this,
				getString(R.string.toast_set_default_address_success));
			// No dismissMpDialog here: the reload shows loading again, and its list response
			// dismisses the dialog.
			loadAddressList();
		    }
		}
	    }
	    break;
	default:
	    dismissMpDialog();
	    // A failure shows the server's message and keeps the list last shown (the empty state
	    // when none has loaded yet).
	    if (msg.obj != null && msg.obj instanceof BaseException) {
		BaseException exception = (BaseException) msg.obj;
		UtilToast.toastCenter(this, exception.getMessage());
	    }
	    showAddressViews(this.addressList);
	    break;
	}
    }

    /**
     * 显示数据
     * 
     * @param addressList
     */
    private void showAddressViews(List<AddressBean> addressList) {
	// An empty result shows a toast and the empty layout, and leaves the field addressList
	// untouched.
	if (addressList == null || addressList.size() == 0) {
	    // 显示暂时没有地址

	    UtilToast.showToast(this, getString(R.string.no_have_data));
	    listAdapter.clearList();
	    listAdapter.notifyDataSetChanged();
	    addressLv.setVisibility(View.GONE);
	    noDataLayout.setVisibility(View.VISIBLE);
	} else {
	    this.addressList = addressList;
	    noDataLayout.setVisibility(View.GONE);
	    addressLv.setVisibility(View.VISIBLE);
	    listAdapter.clearList();
	    listAdapter.addListBottom(addressList);
	}

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
	    int position, long id) {
	// 显示菜单
	addressBean = (AddressBean) parent.getAdapter().getItem(position);
	// The chosen address stays in addressBean for onOptionsItemSelected.
	openOptionsMenu();
	return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.my_address_list, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.my_address_list_set_default:
	    // Set-default and delete act on the long-pressed address; without one they do nothing.
	    if (addressBean != null) {
		setDefaultAddress(addressBean);
	    }
	    break;
	case R.id.my_address_list_edit:
	    Intent intent = new Intent();
	    intent.setClass(this, AddressInfoActivity.class);
	    // Passes whatever address was last long-pressed or tapped.
	    intent.putExtra("address", addressBean);
	    startActivity(intent);
	    break;
	case R.id.my_address_list_delete:
	    if (addressBean == null) {
		break;
	    } else if (addressBean.getIsDefault() != null
		    && addressBean.getIsDefault().equals("1")) {
		// A default address is not sent for deletion; only this toast is shown.
		UtilToast.showToast(this,
			getString(R.string.toast_delete_address_error1));
	    } else {
		deleteAddress(addressBean);
	    }
	    break;
	case R.id.my_address_list_canel:
	    break;
	default:
	    // Items not handled here go to the base class; handled ones return true.
	    return super.onOptionsItemSelected(item);
	}
	return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// 选择地址条目
	AddressBean clickAddressBean = (AddressBean) parent.getAdapter()
		.getItem(position);
	// When picking an address for an order (from is 1), the address is returned with RESULT_OK
	// under the extra "address" and this screen closes.
	if (from == 1) {

	    Intent intent = new Intent();
	    intent.putExtra("address", clickAddressBean);
	    setResult(RESULT_OK, intent);
	    finish();
	} else {
	    // Otherwise the tapped address is also remembered in addressBean and opened for editing.
	    addressBean = (AddressBean) parent.getAdapter().getItem(position);
	    Intent intent = new Intent();
	    intent.setClass(this, AddressInfoActivity.class);
	    intent.putExtra("address", clickAddressBean);
	    startActivity(intent);
	}
    }
}
