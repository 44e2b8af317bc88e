/*
 * Reports whether the device has an active network that is available. It returns false when there
 * is none, or when the lookup throws, in which case the error is logged with a string-resource
 * message.
 */
package com.leo.libs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.leo.libs.R;

public class UtilNetwork {

	/**
	 * 网络是否打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOpenNetwork(Context context) {

		boolean isOpenNetwork = false;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();

			// No active network leaves the result false.
			if (null != activeNetInfo) {
				isOpenNetwork = activeNetInfo.isAvailable();

			}
		} catch (Exception e) {
			UtilLog.e(context.getString(R.string.util_network_is_open_network_error) + e.getMessage());
		}

		return isOpenNetwork;
	}

}
