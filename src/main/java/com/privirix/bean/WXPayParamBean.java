/*
 * Read-only payment request parameters, all strings: app and partner ids, prepay id, package,
 * nonce, timestamp and signature, with no setters or checks.
 */
package com.privirix.bean;

public class WXPayParamBean {
	private String appid;
	private String partnerid;
	private String prepayid;
	private String packages;
	private String nonceStr;
	private String timestamp;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getPackages() {
		return packages;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
