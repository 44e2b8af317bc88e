/*
 * Serializable, read-only shipping address: receiver, phone, detail and full address text, a
 * default flag, and an id and name for each of province, city and county.
 */
package com.privirix.bean;

import java.io.Serializable;

public class AddressBean implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized copies readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2532689513628766518L;
	private String id; // 地址id
	private String realname; // 收货人
	private String mobile; // 手机号
	private String address; // 详细地址
	private String fullAddress; // 完整地址
	private String isDefault; // 是否默认地址，1表示默认
	private String provinceId;
	private String provinceName; // 省
	private String cityId;
	private String cityName; // 市
	private String countryId;
	private String countryName; // 区县

	public String getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}
}
