/*
 * Result of an upgrade check: whether a newer version exists, its full version string, a
 * description, and whether updating is forced; the int flags stay 0 until set.
 */
package com.privirix.bean;

public class CheckUpgradeBean {
	int ifNewVersion;
	String newestVersion;// 新版的全版本
	String info;
	int isForce; // 是否强制更新
	public int getIsForce() {
		return isForce;
	}
	public void setIsForce(int isForce) {
		this.isForce = isForce;
	}
	public int getIfNewVersion() {
		return ifNewVersion;
	}
	public void setIfNewVersion(int ifNewVersion) {
		this.ifNewVersion = ifNewVersion;
	}
	public String getNewestVersion() {
		return newestVersion;
	}
	public void setNewestVersion(String newestVersion) {
		this.newestVersion = newestVersion;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	
}
