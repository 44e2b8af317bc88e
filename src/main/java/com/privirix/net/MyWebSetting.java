/*
 * Holds app-wide network settings. A single lazily created instance keeps the host and the token,
 * and NetUtil sends that token as a request header. A static map turns error keys into messages
 * for the user. The map is filled from an XML resource by initErrorMap, replaced through
 * setErrorMap, or filled with built-in defaults if it is still null when getErrorMap is first
 * called. getMobileIMEI supplies the device id that NetUtil puts in its user agent, and clearCache
 * empties the local cache table.
 */
package com.privirix.net;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.telephony.TelephonyManager;

import com.privirix.db.CacheDao;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyWebSetting {

	static int versionCode = -1;
	private String host;
	private String token;
	/**
	 * Created on the first getInstance call; host and token live on this one instance, while
	 * errorMap is static and shared.
	 */
	private static MyWebSetting instance;

	public static MyWebSetting getInstance() {
		if (instance == null) {
			instance = new MyWebSetting();
		}
		return instance;
	}

	public static String LOGIN_TO_NEXT_ACTIVITY_NAME;
	public static String LOGIN_TO_MODULE_ACTIVITY_NAME;

	private static Map<String, String> errorMap;
	/**
	 * 
	 * 从XML资源初始化错误信息表，<key>后紧跟的<string>为其对应的信息.
	 * 
	 * @param context
	 * @param resId
	 */
	public void initErrorMap(Context context, int resId) {
		try {
			XmlResourceParser xrp = context.getResources().getXml(resId);
			xrp.getProperty("");
			// Pairs are built in document order: a key tag stores its text and clears any pending
			// value, the next string tag supplies the value, and the pair is stored once both are
			// non-empty. For example, <key>a</key><string>b</string> puts a→b, while a string
			// before any key is dropped.
			int eventType = xrp.getEventType();
			String keyString = "";
			String valueString = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = xrp.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The parser's first event is START_DOCUMENT, so each call starts a fresh map
					// and discards earlier entries, including the defaults.
					errorMap = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					if ("key".equals(tag)) {
						keyString = xrp.nextText();
						valueString = "";
					}
					if ("string".equals(tag)) {
						valueString = xrp.nextText();
					}

					if (!keyString.equals("") && !valueString.equals("")) {
						errorMap.put(keyString, valueString);
						keyString = "";
						valueString = "";
					}
					break;
				default:
					break;
				}
				eventType = xrp.next();
			}
		} catch (Resources.NotFoundException e) {
			// Errors are only printed, and entries read before the failure stay in the map.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 立即清空缓存
	 */
	public void clearCache(Context context) {
		CacheDao.deleteAll(context);
	}

	public static String getMobileIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String mobileIMEI = tm.getDeviceId();
		if (mobileIMEI == null || "".equals(mobileIMEI)) {
			// A fixed fallback, so the user agent never carries null or an empty id.
			mobileIMEI = "no device id";
		}
		return mobileIMEI;
	}




	public static void setErrorMap(Map<String, String> errorMap) {
		MyWebSetting.errorMap = errorMap;
	}

	public Map<String, String> getErrorMap() {
		// Defaults are only added when no map exists yet. A map from initErrorMap or setErrorMap
		// is returned unchanged, without these keys merged in.
		if (errorMap == null) {
			errorMap = new HashMap<String, String>();
			errorMap.put("request_error", "当前网络不稳定，稍后再试试吧");
			errorMap.put("exception", "当前网络不稳定，稍后再试试吧");
			errorMap.put("request_null_request_error", "服务器返回数据为空");
			errorMap.put("server_not_request_error", "服务器无响应,未返回数据");
			errorMap.put("parse_json_error", "解析json字符串时出现错误");
			errorMap.put("net_state_error", "当前网络不可用，请检查网络是否连接");
			
			errorMap.put("sqlite_value_null", "数据库中未存储此数据");
			
		}
		return errorMap;
	}

	private MyWebSetting() {		
		
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
