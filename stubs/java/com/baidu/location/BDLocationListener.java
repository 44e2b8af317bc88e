// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (the SDK is not served as a package).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
