// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (the SDK is not served as a
// package; the map is not rendered).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Nothing to start: the stand-in map draws nothing and loads no tiles. */
	public static void initialize(Context context) {
	}
}
