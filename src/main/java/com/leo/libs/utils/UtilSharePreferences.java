package com.leo.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.leo.libs.R;

public class UtilSharePreferences {

	/**
	 * Every overload without xmlName uses this file in MODE_PRIVATE. Renaming it points reads at a
	 * new, empty file, so values saved under the old name are no longer found.
	 */
	private static final String defaultXmlName = "Tuzki";

	/************************** put String data start *****************************/

	/**
	 * 保存string数据，持久化数据
	 * 
	 * @param context
	 * @param keyStr
	 * @param value
	 * @return true,false
	 */
	public static boolean putString(Context context, String keyStr,
			String value) {
		return putString(context, defaultXmlName, keyStr, value);
	}

	/**
	 * 保存string数据，持久化数据
	 * 
	 * @param context
	 * @param xmlName
	 * @param keyStr
	 * @param value
	 * @return true,false
	 */
	public static boolean putString(Context context, String xmlName,
			String keyStr, String value) {
		SharedPreferences.Editor sharedataEditor = context
				.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		sharedataEditor.putString(keyStr, value);
		// commit() writes synchronously and returns false when the write fails. Called on the main
		// thread, it blocks on disk I/O.
		return sharedataEditor.commit();
	}

	/********************************* put String data End *****************************/

	/********************************* get String data start *****************************/

	public static String getString(Context context, String dataStr) {

		// A missing key yields "".
		return getString(context, defaultXmlName, dataStr, "");
	}

	public static String getString(Context context, String dataStr,
			String defaultData) {

		return getString(context, defaultXmlName, dataStr, defaultData);
	}

	public static String getString(Context context, String xmlName,
			String dataStr, String defaultData) {
		// Reading a key with a getter of a different type than it was written with throws
		// ClassCastException.
		SharedPreferences sharedata = context.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		return sharedata.getString(dataStr, defaultData);
	}

	/********************************* get String data End *****************************/


	/************************** put int data start *****************************/

	/**
	 * put int data方法
	 * 
	 * @param context
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public static boolean putInt(Context context, String keyStr, int value) {

		return putInt(context, defaultXmlName, keyStr, value);
	}

	/**
	 * put int data方法
	 * 
	 * @param context
	 * @param xmlName
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public static boolean putInt(Context context, String xmlName,
			String keyStr, int value) {
		SharedPreferences.Editor sharedataEditor = context
				.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		sharedataEditor.putInt(keyStr, value);
		return sharedataEditor.commit();
	}

	/******************************* put int data End ******************************/

	/******************************* get int data start *******************************/

	/**
	 * 取保存int数据的方法，默认值为0
	 * 
	 * @param context
	 * @param dataStr
	 * @return
	 */
	public static int getInt(Context context, String dataStr) {

		// A missing key yields 0.
		return getInt(context, dataStr, 0);
	}

	/**
	 * 取保存int数据的方法，默认值可以指定
	 * 
	 * @param context
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static int getInt(Context context, String dataStr, int defaultData) {

		return getInt(context, defaultXmlName, dataStr, defaultData);
	}

	/**
	 * 取保存int数据的方法，默认值可以指定
	 * 
	 * @param context
	 * @param xmlName
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static int getInt(Context context, String xmlName, String dataStr,
			int defaultData) {
		SharedPreferences sharedata = context.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		return sharedata.getInt(dataStr, defaultData);
	}

	/************************ get int data End ****************************/

	/****************************** put long data start ******************************/

	/**
	 * put long data方法
	 * 
	 * @param context
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public static boolean putLong(Context context, String keyStr, long value) {

		return putLong(context, defaultXmlName, keyStr, value);
	}

	/**
	 * put long data方法
	 * 
	 * @param context
	 * @param xmlName
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public static boolean putLong(Context context, String xmlName,
			String keyStr, long value) {
		SharedPreferences.Editor sharedataEditor = context
				.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		sharedataEditor.putLong(keyStr, value);
		return sharedataEditor.commit();
	}

	/******************************* put long data End ******************************/

	/******************************* get long data start *******************************/

	/**
	 * 获取正在保存的long数据
	 * 
	 * @param context
	 * @param dataStr
	 * @return
	 */
	public static long getLong(Context context, String dataStr) {

		// A missing key yields 0L.
		return getLong(context, dataStr, 0L);
	}

	/**
	 * 获取正在保存的long数据
	 * 
	 * @param context
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static long getLong(Context context, String dataStr,
			long defaultData) {

		return getLong(context, defaultXmlName, dataStr, defaultData);
	}

	/**
	 * 获取正在保存的long数据
	 * 
	 * @param context
	 * @param xmlName
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static long getLong(Context context, String xmlName, String dataStr,
			long defaultData) {
		SharedPreferences sharedata = context.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		return sharedata.getLong(dataStr, defaultData);
	}

	/************************* get long data End *****************************/

	/**************************** put float data start ****************************/

	/**
	 * put float data方法
	 * 
	 * @param context
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public static boolean putFloat(Context context, String keyStr, float value) {

		return putFloat(context, defaultXmlName, keyStr, value);
	}

	/**
	 * put float data方法
	 * 
	 * @param context
	 * @param xmlName
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public static boolean putFloat(Context context, String xmlName,
			String keyStr, float value) {
		SharedPreferences.Editor sharedataEditor = context
				.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		sharedataEditor.putFloat(keyStr, value);
		return sharedataEditor.commit();
	}

	/********************************* put float data End ***************************/

	/********************************* get float data start ****************************/

	/**
	 * 获取正在保存的float数据
	 * 
	 * @param context
	 * @param dataStr
	 * @return
	 */
	public static float getFloat(Context context, String dataStr) {

		// Float.valueOf("0.0") unboxes to 0f, the default for a missing key.
		return getFloat(context, dataStr, Float.valueOf("0.0"));
	}

	/**
	 * 获取正在保存的float数据
	 * 
	 * @param context
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static float getFloat(Context context, String dataStr,
			float defaultData) {

		return getFloat(context, defaultXmlName, dataStr, defaultData);
	}

	/**
	 * 获取正在保存的float数据
	 * 
	 * @param context
	 * @param xmlName
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static float getFloat(Context context, String xmlName,
			String dataStr, float defaultData) {
		SharedPreferences sharedata = context.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		return sharedata.getFloat(dataStr, defaultData);
	}

	/************************************* get float data end ***************************************/
	
	/************************************* put double data start ***************************************/
	
	/**
	 * put double data方法
	 * 
	 * @param context
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public static boolean putDouble(Context context, String keyStr, double value) {

		return putDouble(context, defaultXmlName, keyStr, value);
	}

	/**
	 * put double data方法，以字符串形式保存
	 * 
	 * @param context
	 * @param xmlName
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public static boolean putDouble(Context context, String xmlName,
			String keyStr, double value) {
		// Doubles are stored as text, e.g. 3.25 becomes "3.25", because the preferences API has no
		// double type. Read them back only with getDouble or getString, since getFloat or getLong
		// on the key throws.
		return putString(context, xmlName, keyStr, String.valueOf(value));
	}
	
	/************************************* put double data end ***************************************/
	
	
	/************************************* get double data start ***************************************/

	/**
	 * 获取正在保存的double数据
	 * 
	 * @param context
	 * @param dataStr
	 * @return
	 */
	public static double getDouble(Context context, String dataStr) {

		// Missing or zero values both give 0.0 through the rule in the four-argument getDouble.
		return getDouble(context, dataStr, Double.valueOf("0.0"));
	}

	/**
	 * 获取正在保存的double数据
	 * 
	 * @param context
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static double getDouble(Context context, String dataStr,
			double defaultData) {

		return getDouble(context, defaultXmlName, dataStr, defaultData);
	}

	/**
	 * 获取正在保存的double数据，保存值为0.0时返回默认值
	 * 
	 * @param context
	 * @param xmlName
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static double getDouble(Context context, String xmlName,
			String dataStr, double defaultData) {
		// A missing key reads as "0.0". Text that is not a number throws NumberFormatException,
		// and a key stored as another type throws ClassCastException.
		double value = Double.valueOf(getString(context, xmlName, dataStr,
				"0.0"));
		// A stored 0.0 can't be told apart from a missing key: with "0.0" stored and a default of
		// 5.0, this returns 5.0.
		return value != 0.0 ? value : defaultData;
	}
	
	/******************************* get double data End ******************************/
	
	/***************************** put Boolean data start ****************************/

	public static boolean putBoolean(Context context, String keyStr,
			boolean value) {

		return putBoolean(context, defaultXmlName, keyStr, value);
	}

	public static boolean putBoolean(Context context, String xmlName,
			String keyStr, boolean value) {
		SharedPreferences.Editor sharedataEditor = context
				.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit();
		sharedataEditor.putBoolean(keyStr, value);
		return sharedataEditor.commit();
	}

	/******************************* put Boolean data End ******************************/

	/******************************* get Boolean data start *******************************/

	/**
	 * 取默认值为 false的数据
	 * 
	 * @param context
	 * @param dataStr
	 * @return
	 */
	public static boolean getBoolean(Context context, String dataStr) {

		// A missing key yields false.
		return getBoolean(context, dataStr, false);
	}

	/**
	 * 取保存的boolean数据，默认值可以指定
	 * 
	 * @param context
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static boolean getBoolean(Context context, String dataStr,
			boolean defaultData) {

		return getBoolean(context, defaultXmlName, dataStr, defaultData);
	}

	/**
	 * 取保存的boolean数据，默认值可以指定
	 * 
	 * @param context
	 * @param xmlName
	 * @param dataStr
	 * @param defaultData
	 * @return
	 */
	public static boolean getBoolean(Context context, String xmlName,
			String dataStr, boolean defaultData) {
		SharedPreferences sharedata = context.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		return sharedata.getBoolean(dataStr, defaultData);
	}

	/******************************* get Boolean data End ******************************/
	
	
	/******************************* put Object data start *******************************/
	
	/**
	 * 根据传入的 value类型来判断存储的是String、long、int、float、double、boolean
	 * @param keyStr
	 * @param value即将存储的value
	 */
	public static void putData(Context context, String xmlName, String keyStr,
			Object value) {

		// Dispatch follows the runtime type of value. A null or unsupported value stores nothing
		// and only shows a toast. The put results are discarded, so a failed commit goes unnoticed
		// here.
		if (value instanceof String) {

			UtilSharePreferences.putString(context, xmlName, keyStr,
					String.valueOf(value));

		}
		else if (value instanceof Long) {

			UtilSharePreferences.putLong(context, xmlName, keyStr, (Long) value);

		} else if (value instanceof Integer) {

			// Unboxed when passed to putInt.
			UtilSharePreferences.putInt(context, xmlName, keyStr, (Integer) value);

		} else if (value instanceof Float) {

			UtilSharePreferences.putFloat(context, xmlName, keyStr, (Float) value);

		} else if (value instanceof Double) {

			UtilSharePreferences.putDouble(context, xmlName, keyStr, (Double) value);

		} else if (value instanceof Boolean) {

			UtilSharePreferences.putBoolean(context, xmlName, keyStr, (Boolean) value);

		} else {
			new UtilToast(context).showToast(context.getString(R.string.toast_sharePreferences_not_can_save));
		}

	}

	/******************************* put Object data End ******************************/
	

	/******************************* get Object data start *******************************/

	/**
	 * 根据默认值的类型判断取值类型并取值
	 * 
	 * @param context
	 * @param spName
	 * @param key
	 * @param defaultValue
	 * @return判断到需要返回值的类型
	 */
	public static Object getData(Context context, String spName, String key,
			Object defaultValue) {
		SharedPreferences userPreferences = context.getSharedPreferences(
				spName, Context.MODE_PRIVATE);

		Object value = null;

		// The stored type is chosen from defaultValue, so it must be the boxed type the key was
		// written with, e.g. 5L for a long, not 5.
		if (defaultValue instanceof String) {
			value = userPreferences.getString(key, (String) defaultValue);
		}
		else if (defaultValue instanceof Long) {
			value = userPreferences.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Integer) {
			value = userPreferences.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Float) {
			value = userPreferences.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Double) {
			// Goes through the string-based getDouble, so a stored 0.0 returns defaultValue.
			value = UtilSharePreferences.getDouble(context, spName, key,
					(Double) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			value = userPreferences.getBoolean(key, (Boolean) defaultValue);
		} else {
			// With a null or unsupported default, the toast is shown and null is returned.
			new UtilToast(context).showToast(context.getString(R.string.toast_sharePreferences_not_can_save));
		}
		return value;

	}
	
	/************************* get Object data End *****************************/
	
}
