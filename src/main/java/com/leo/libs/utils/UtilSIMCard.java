/*
 * Reads the SIM's line number and maps the subscriber id's leading digits to a provider name,
 * returning null when no prefix matches.
 */
package com.leo.libs.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UtilSIMCard {

	/**
	 * 获取手机号码
	 */
	public static String getPhoneNumber(Context context) {
		// 取出手机号码
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returned as the platform gives it, which may be null or empty.
		String phoneNumber = telephonyManager.getLine1Number();

		return phoneNumber;
	}

	/**
	 * 获取运营商
	 * 
	 */
	public static String getProvidersName(Context context) {
		String ProvidersName = null;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telephonyManager.getSubscriberId();
		System.out.println(IMSI);
		// Without a SIM, or when the subscriber id can't be read, it is null: no provider.
		if (IMSI == null) {
			return ProvidersName;
		}
		// Prefixes are checked in order: "46002..." takes the first branch and gives the same name
		// as "46000", while "46099..." matches none and returns null.
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}

}
