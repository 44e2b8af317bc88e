// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served as a package).
package com.baidu.location;

/** One fix: coordinates in degrees and, when an address was asked for and found, the city name. */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city, e.g. "上海市"; null when the address is unknown. */
	public String getCity() {
		return city;
	}
}
