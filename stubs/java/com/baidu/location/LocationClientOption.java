// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (the SDK is not served as a package).
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	/** Whether the GPS fix is read as well as the network one. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: the fixes are passed on in the host's own coordinates. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between reports; under 1000 reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Whether the city is looked up for each fix. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
