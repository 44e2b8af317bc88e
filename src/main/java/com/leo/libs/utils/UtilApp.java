/*
 * Reads this app's own package record through getPackageInfo, which the version and signature
 * getters each call with their own flags. A missing record is turned into a fallback value instead
 * of an exception.
 */
package com.leo.libs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.leo.libs.R;

public class UtilApp {

	/**
	 * 获取应用程序版本(程序版本号)
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {

		// This value is returned when the package lookup fails and packageInfo is null.
		int versionCode = 1;

		PackageInfo packageInfo = getPackageInfo(context,
				PackageManager.GET_CONFIGURATIONS);

		if (null != packageInfo) {
			versionCode = packageInfo.versionCode;
		}

		return versionCode;

	}

	/**
	 * 获取应用程序versionName(友好版本号)
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {

		String versionName = "";

		PackageInfo packageInfo = getPackageInfo(context,
				PackageManager.GET_CONFIGURATIONS);

		if (null != packageInfo) {
			versionName = packageInfo.versionName;
		}

		return versionName;
	}

	/**
	 * 获取getPackageInfo
	 * 
	 * @param context
	 * @param flags
	 * @return
	 */
	public static PackageInfo getPackageInfo(Context context, int flags) {
		PackageInfo packageInfo = null;

		try {
			PackageManager pm = context.getPackageManager();

			// The lookup uses the calling app's own package name, so a NameNotFoundException is
			// not expected here. If it happens, it is caught and logged, and null is returned.
			packageInfo = pm.getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			UtilLog.e(context
					.getString(R.string.util_app_get_packageinfo_error)
					+ e.getMessage());
		}

		return packageInfo;
	}

	/**
	 * 获取签名
	 * 
	 * @param context
	 * @return
	 */
	public static String getSign(Context context) {
		String sign = "";

		PackageInfo packageInfo = getPackageInfo(context,
				PackageManager.GET_SIGNATURES);

		if (null != packageInfo) {
			Signature[] signs = packageInfo.signatures;
			StringBuilder builder = new StringBuilder();
			// Signatures are appended back to back with no separator, so two signatures give one
			// long string holding both hex forms.
			for (Signature signature : signs) {
				builder.append(signature.toCharsString());
			}
			sign = builder.toString();

		}

		return sign;
	}
}
