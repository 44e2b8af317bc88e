// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (the SDK is not served as
// a package): an analytics service that is not rebuilt, so nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every body is empty, while Umeng's class records sessions and fetches the online config.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
