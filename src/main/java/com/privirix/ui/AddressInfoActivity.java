/*
 * Lets the user create or edit an address through a cascading province, city and area picker.
 * Lookup and save requests go through DataUtil with myHandler, and every reply arrives in
 * myHanleMessage, which turns the JSON lists into WheelModel lists for the wheel popups. One area
 * request serves both lower levels: an empty cityId is sent when cities are wanted, and the
 * isGetCity flag, set before each request, tells the handler which list to fill. The chosen
 * province, city and area are kept as ProvinceCityAreaBean fields that the save checks read, and a
 * successful save closes the screen.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetia.bopan.model.WheelModel;
import com.lorvetia.bopan.view.IosSingleWheelDialog;
import com.lorvetia.bopan.view.PopupWindowFactory;
import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.AddressBean;
import com.privirix.bean.ProvinceCityAreaBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.util.CheckUtil;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoActivity extends BaseActivity {
	/**
	 * Holds the most recent picker popup; each select method replaces it.
	 */
	private PopupWindow popupWindow;

	/**
	 * Comes from the intent extra "address". Null means a new address. Non-null means an edit,
	 * which prefills the form and adds id and isDefault to the save request.
	 */
	private AddressBean addressBean;

	private EditText nameEt;
	private EditText mobileEt;
	private TextView provinceTv;
	private TextView cityTv;
	private TextView areaTv;
	private EditText addressEt;
	private TextView saveBtn;

	/**
	 * Wheel choices for each level, built from server replies. Each stays null until a reply with
	 * a non-empty list arrives. The city and area lists are reset to null when a higher level
	 * changes.
	 */
	private List<WheelModel> provinceModels;
	private List<WheelModel> cityModels;
	private List<WheelModel> areaModels;

	/**
	 * Current selections. Save requires all three to be non-null but sends only the area id.
	 */
	private ProvinceCityAreaBean provinceBean;
	private ProvinceCityAreaBean cityBean;
	private ProvinceCityAreaBean areaBean;

	/**
	 * Read when an area-list reply arrives: true stores the reply as cities and false as areas, so
	 * it must match the request most recently sent.
	 */
	private boolean isGetCity = true;// 是否是获取的二级地址

	/**
	 * Stays true until the prefilled city's areas have been requested once during an edit.
	 */
	private boolean isFirst = true;// 是否是第一次请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_info);
		super.onCreate(savedInstanceState);
		// At this point provinceBean can only have been set by initViews copying addressBean. For
		// an edit, the city list is therefore requested at once, and its reply then chains the
		// area request for the saved city. For a new address only provinces load.
		loadProvinceList();
		if (isFirst) {
			if (provinceBean != null) {
				isGetCity = true;
				loadAreaList(provinceBean.getId(),"");
			}
		}
	}

	@Override
	protected void findViews() {
		// The title depends on whether an address was passed in.
		addressBean = (AddressBean) getIntent().getSerializableExtra("address");
		if (addressBean == null) {
			((TextView) findViewById(R.id.base_title_titletextView))
					.setText(getString(R.string.title_activity_add_address));
		} else {
			((TextView) findViewById(R.id.base_title_titletextView))
					.setText(getString(R.string.title_activity_update_address));
		}
		provinceTv = (TextView) findViewById(R.id.address_info_province_tv);
		cityTv = (TextView) findViewById(R.id.address_info_city_tv);
		areaTv = (TextView) findViewById(R.id.address_info_area_tv);
		nameEt = (EditText) findViewById(R.id.address_info_name_et);
		mobileEt = (EditText) findViewById(R.id.address_info_mobile_et);
		addressEt = (EditText) findViewById(R.id.address_info_address_et);
		saveBtn = (TextView) findViewById(R.id.address_info_save_btn);
	}

	@Override
	protected void initViews() {
		provinceTv.setOnClickListener(this);
		cityTv.setOnClickListener(this);
		areaTv.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		if (addressBean != null) {
			nameEt.setText(addressBean.getRealname());
			mobileEt.setText(addressBean.getMobile());
			addressEt.setText(addressBean.getAddress());
			provinceTv.setText(addressBean.getProvinceName());
			cityTv.setText(addressBean.getCityName());
			areaTv.setText(addressBean.getCountryName());
			// Rebuilding the beans lets the save checks and the picker cascade treat a prefilled
			// address the same as one picked by hand.
			provinceBean = new ProvinceCityAreaBean();
			provinceBean.setId(addressBean.getProvinceId());
			provinceBean.setName(addressBean.getProvinceName());
			cityBean = new ProvinceCityAreaBean();
			cityBean.setId(addressBean.getCityId());
			cityBean.setName(addressBean.getCityName());
			areaBean = new ProvinceCityAreaBean();
			areaBean.setId(addressBean.getCountryId());
			areaBean.setName(addressBean.getCountryName());
		}
	}

	@Override
	public void onClick(View v) {
		// Text is read and trimmed on every click, so whitespace-only input counts as empty in the
		// save checks.
		String nameStr = nameEt.getText().toString().trim();
		String mobileStr = mobileEt.getText().toString().trim();
		String addressStr = addressEt.getText().toString().trim();
		switch (v.getId()) {
		// 保存
		case R.id.address_info_save_btn:
			ViewUtil.hideKeyboard(this, saveBtn);
			// The checks run in order and only the first failure is shown. For example, an empty
			// mobile with no province chosen shows only the mobile prompt.
			if (TextUtils.isEmpty(nameStr)) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_input_name));
			} else if (TextUtils.isEmpty(mobileStr)) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_input_mobile));
			} else if (!CheckUtil.isMobileNO(mobileStr)) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_input_right_mobile));
			} else if (provinceBean == null) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_select_province));
			} else if (cityBean == null) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_select_city));
			} else if (areaBean == null) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_select_area));
			} else if (TextUtils.isEmpty(addressStr)) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_input_address));
			} else {
				updateAddress(nameStr, mobileStr, addressStr, areaBean.getId());
			}
			break;
		// 选择省份
		case R.id.address_info_province_tv:
			ViewUtil.hideKeyboard(this, provinceTv);
			selectProvince();
			break;
		// 选择城市
		case R.id.address_info_city_tv:
			ViewUtil.hideKeyboard(this, cityTv);
			// cityModels being null means the city reply has not arrived or was empty, so the user
			// is sent back to the province step.
			if (provinceBean == null || cityModels == null) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_select_province));
			} else {
				selectCity();
			}
			break;
		// 选择地区
		case R.id.address_info_area_tv:
			ViewUtil.hideKeyboard(this, areaTv);
			if (provinceBean == null || cityModels == null) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_select_province));
			} else if (cityBean == null || areaModels == null) {
				UtilToast.showToast(this,
						getString(R.string.toast_please_select_city));
			} else {
				selectArea();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 选择省份
	 */
	private void selectProvince() {
		// Choosing a province clears city and area, since they belong to the old province. It then
		// requests that province's cities with an empty cityId.
		popupWindow = PopupWindowFactory.getSingleWheelRelevanceWindow(this,
				provinceModels, new IosSingleWheelDialog.MButtonListener() {
					@Override
					public void onComplete(WheelModel wheelModel) {
						if (wheelModel != null) {
							provinceBean = new ProvinceCityAreaBean();
							provinceBean.setId(wheelModel.getId());
							provinceBean.setName(wheelModel.getName1());
							provinceTv.setText(wheelModel.getName1());
							isGetCity = true;
							clearCity();
							clearArea();
							loadAreaList(wheelModel.getId(),"");
						}
					}

					@Override
					public void onCancel() {

					}
				}, false);
		// With no provinces loaded, tapping the field shows nothing.
		if (popupWindow != null && provinceModels != null
				&& provinceModels.size() > 0) {
			popupWindow.showAtLocation(provinceTv, Gravity.BOTTOM
					| Gravity.FILL_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 选择城市
	 */
	private void selectCity() {
		popupWindow = PopupWindowFactory.getSingleWheelRelevanceWindow(this,
				cityModels, new IosSingleWheelDialog.MButtonListener() {
					@Override
					public void onComplete(WheelModel wheelModel) {
						if (wheelModel != null) {
							cityBean = new ProvinceCityAreaBean();
							cityBean.setId(wheelModel.getId());
							cityBean.setName(wheelModel.getName1());
							cityTv.setText(wheelModel.getName1());
							// isGetCity becomes false so that the reply to this request fills
							// areaModels.
							isGetCity = false;
							clearArea();
							loadAreaList(provinceBean.getId(), wheelModel.getId());
						}
					}

					@Override
					public void onCancel() {

					}
				}, false);
		if (popupWindow != null && cityModels != null && cityModels.size() > 0) {
			popupWindow
					.showAtLocation(cityTv, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 选择地区
	 */
	private void selectArea() {
		popupWindow = PopupWindowFactory.getSingleWheelRelevanceWindow(this,
				areaModels, new IosSingleWheelDialog.MButtonListener() {
					@Override
					public void onComplete(WheelModel wheelModel) {
						if (wheelModel != null) {
							areaBean = new ProvinceCityAreaBean();
							areaBean.setId(wheelModel.getId());
							areaBean.setName(wheelModel.getName1());
							// name2 carries the area's express value, which is stored with its id
							// and name.
							areaBean.setExpress(wheelModel.getName2());
							areaTv.setText(wheelModel.getName1());
						}
					}

					@Override
					public void onCancel() {

					}
				}, false);
		if (popupWindow != null && areaModels != null && areaModels.size() > 0) {
			popupWindow
					.showAtLocation(areaTv, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 清除城市
	 */
	private void clearCity() {
		cityModels = null;
		cityBean = null;
		cityTv.setText("");
	}
	
	/**
	 * 清除地区
	 */
	private void clearArea() {
		areaModels = null;
		areaBean = null;
		areaTv.setText("");
	}

	/**
	 * 加载省份列表
	 */
	private void loadProvinceList() {
		// Without a login result, no request is sent and no loading dialog appears.
		if (loginResultBean == null) {
			return;
		}
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		DataUtil
				.getInstance()
				.getData(this, myHandler,
						new RequestAction(Hdata.GET_PROVINCE_List,
								DataLevel.DATA_LEVEL_SER), requestParameters);
		// The loading dialog is dismissed at the top of myHanleMessage when the reply comes back.
		showLoading();

	}

	/**
	 * 加载地区列表
	 * @param provinceId
	 * @param cityId
	 */
	private void loadAreaList(String provinceId, String cityId) {
		if (loginResultBean == null) {
			return;
		}
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("provinceId", provinceId);
		requestParameters.put("cityId", cityId);
		DataUtil
				.getInstance()
				.getData(this, myHandler,
						new RequestAction(Hdata.GET_AREA_List,
								DataLevel.DATA_LEVEL_SER), requestParameters);
		showLoading();
	}
	
	/**
	 * 保存地址
	 * @param name
	 * @param mobile
	 * @param address
	 * @param areaId
	 */
	private void updateAddress(String name, String mobile, String address, String areaId) {
		if (loginResultBean == null) {
			return;
		}
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		// The same ADD_MY_ADDRESS action serves both adding and editing; an edit differs only by
		// the id and isDefault entries.
		if (addressBean != null) {
		requestParameters.put("id", addressBean.getId());
		requestParameters.put("isDefault", addressBean.getIsDefault());
		}
		requestParameters.put("realname", name);
		requestParameters.put("mobile", mobile);
		requestParameters.put("address", address);
		requestParameters.put("areaId", areaId);
		DataUtil
				.getInstance()
				.getData(this, myHandler,
						new RequestAction(Hdata.ADD_MY_ADDRESS,
								DataLevel.DATA_LEVEL_SER), requestParameters);
		showLoading();
	}

	@Override
	protected void myHanleMessage(Message msg) {
		// Dismissed first, so every reply, success or failure, ends the loading state.
		dismissMpDialog();
		Bundle bundle = msg.getData();
		Serializable actionObj = bundle.getSerializable("action");
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS: {
			if (msg.obj != null && msg.obj instanceof String) {
				if (actionObj != null && actionObj instanceof RequestAction) {
					RequestAction action = (RequestAction) actionObj;
					// 省份列表
					if (Hdata.GET_PROVINCE_List.equals(action.getValue())) {
						String provinceListStr = "";
						// A reply without provinceList, or with bad JSON, leaves the string empty,
						// so the existing provinceModels stay as they were.
						try {
							JSONObject resultObject = new JSONObject(
									(String) msg.obj);
							provinceListStr = resultObject
									.getString("provinceList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(provinceListStr)) {
							List<ProvinceCityAreaBean> provinceList = mGson
									.fromJson(
											provinceListStr,
											new TypeToken<List<ProvinceCityAreaBean>>() {
											}.getType());
							if (provinceList != null && provinceList.size() > 0) {
								provinceModels = new ArrayList<WheelModel>();
								for (ProvinceCityAreaBean provinceBean : provinceList) {
									WheelModel wheelModel = new WheelModel();
									wheelModel.setId(provinceBean.getId());
									wheelModel.setName1(provinceBean.getName());
									provinceModels.add(wheelModel);
								}
							}
						}
						// 地区列表	
					} else if (Hdata.GET_AREA_List.equals(action.getValue())) {
						String areaListStr = "";
						try {
							JSONObject resultObject = new JSONObject(
									(String) msg.obj);
							areaListStr = resultObject.getString("areaList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(areaListStr)) {
							// An empty list also leaves the previous models unchanged.
							List<ProvinceCityAreaBean> areaList = mGson.fromJson(areaListStr,
									new TypeToken<List<ProvinceCityAreaBean>>() {}.getType());
							if (areaList != null && areaList.size() > 0) {
								if (isGetCity) {
									cityModels = new ArrayList<WheelModel>();
									// This loop variable shadows the cityBean field only inside
									// the loop; the isFirst check below reads the field.
									for (ProvinceCityAreaBean cityBean : areaList) {
										WheelModel wheelModel = new WheelModel();
										wheelModel.setId(cityBean.getId());
										wheelModel.setName1(cityBean.getName());
										cityModels.add(wheelModel);
									}
									// cityBean is non-null here only during an edit, so this
									// chains the saved city's area request once. isFirst is then
									// cleared so later city replies do not repeat it.
									if (isFirst && provinceBean != null && cityBean != null) {
										isGetCity = false;
										loadAreaList(provinceBean.getId(), cityBean.getId());
										isFirst = false;
									}
								} else {
									areaModels = new ArrayList<WheelModel>();
									for (ProvinceCityAreaBean areaBean : areaList) {
										WheelModel wheelModel = new WheelModel();
										wheelModel.setId(areaBean.getId());
										wheelModel.setName1(areaBean.getName());
										wheelModel.setName2(areaBean.getExpress());
										areaModels.add(wheelModel);
									}
								}
							}
						}
						// 添加新地址
					} else if (Hdata.ADD_MY_ADDRESS.equals(action.getValue())) {
						// A successful save closes the screen without a toast.
						finish();
					}
				}
			}
			break;
		}

		default:
			// Any other message code is a failure, and its BaseException message is shown centred
			// for a long duration.
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
			break;
		}

	}

}
