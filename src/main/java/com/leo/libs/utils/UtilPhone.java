/*
 * Gathers device facts (Android ID, build model and versions, IMEI, storage, network and GPS
 * state) and checks whether another package is installed. Each method queries a system service or
 * a Build field on its own. isExsitSDcard and isGpsEnabled are instance methods, so they need a
 * UtilPhone object; the rest are static.
 */
package com.leo.libs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.leo.libs.R;

public class UtilPhone {

	/**
	 *获取AndroidID
	 */
	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	
	/**
	 * 手机是否有SD卡
	 * 
	 * @param context
	 * @return
	 */
	public boolean isExsitSDcard(Context context) {
		boolean isExsitSDcard = false;
		try {
			String sdStatus = Environment.getExternalStorageState();
			// Only the mounted state counts; read-only or removed storage gives false, and any
			// exception also leaves false.
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				isExsitSDcard = true;
			}
		} catch (Exception e) {

		}
		return isExsitSDcard;
	}

	/**
	 * 手机网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean isNetworkConnected = false;

		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = manager.getActiveNetworkInfo();
			// This is the same check as UtilNetwork.isOpenNetwork, but exceptions here are
			// swallowed without logging.
			if (null != info) {

				isNetworkConnected = info.isAvailable();
			}
		} catch (Exception e) {

		}

		return isNetworkConnected;
	}

	/**
	 * GPS是否被启用
	 * 
	 * @param context
	 * @return
	 */
	public boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean ok = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (ok) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得手机类型
	 */
	public static String getPhoneType(Context context) {
		return Build.MODEL;
	}

	/**
	 * 获得SDK版本
	 */
	public static String getSDKVersion(Context context) {
		return Build.VERSION.SDK;
	}

	/**
	 * 获得android系统版本
	 */
	public static String getSystemVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获得唯一的IMEI
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		// A null or empty device id becomes the fixed text "no device id", so a returned value is
		// never null.
		if (imei == null || "".equals(imei)) {
			imei = "no device id";
		}
		return imei;
	}


	public static boolean isInstalledApp(Context context, String packagename) {
		boolean isInstalledApp = false;
		PackageInfo packageInfo = null;
		try {
			// Flags 0 requests only the basic record. A missing package throws
			// NameNotFoundException, which leaves packageInfo null.
			packageInfo = context.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			UtilLog.e(context.getString(R.string.util_phone_get_packageinfo_error) +  e.getMessage());
		}
		// Both outcomes are logged at error level, with the package name formatted into a string
		// resource.
		if (packageInfo == null) {
			UtilLog.e(String.format(context
					.getString(R.string.util_phone_no_install), packagename));
		} else {
			UtilLog.e(String.format(context
					.getString(R.string.util_phone_is_install), packagename));
			isInstalledApp = true;
		}

		return isInstalledApp;
	}

}
