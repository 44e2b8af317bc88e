/*
 * Shows Android toasts in three ways: an instance that keeps one Toast in mToast and rewrites it
 * on every call, static methods that build a new Toast each time, and static toastCenter methods
 * that also center it on screen. The int overloads resolve a string resource, and the String
 * overloads without a duration use Toast.LENGTH_SHORT. Each path then ends in the three-argument
 * method of its group.
 */
package com.leo.libs.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 自定义Toast工具类
 * 
 */
public class UtilToast {
	private Context context;
	/**
	 * Created on the first showToast call and reused after that, so a new message replaces the
	 * visible one instead of queueing behind it.
	 */
	private Toast mToast;

	public UtilToast(Context context) {
		this.context = context;
	}

	/**
	 * Toast显示方法
	 * 
	 * @param showStringId
	 *            
	 */
	public void showToast(int showStringId) {
		showToast(context.getString(showStringId));
	}

	/**
	 * Toast显示方法
	 * 
	 * @param showStr
	 *            
	 */
	public void showToast(String showStr) {
		showToast(showStr, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast的方法
	 * 
	 * @param showStringId
	 * @param duration
	 *            ：Toast.LENGTH_SHORT = 0,Toast.LENGTH_LONG = 1
	 */
	public void showToast(int showStringId, int duration) {
		showToast(context.getString(showStringId), duration);
	}

	/**
	 * 显示Toast的方法，复用同一个Toast
	 * 
	 * @param showStr
	 * @param duration
	 *            ：Toast.LENGTH_SHORT = 0,Toast.LENGTH_LONG = 1
	 */
	public void showToast(String showStr, int duration) {
		// The LONG and SHORT cases do the same as default with a fixed constant; any other
		// duration value is passed through unchanged.
		switch (duration) {
		case Toast.LENGTH_LONG:
			if (mToast == null) {
				mToast = Toast.makeText(context, showStr, Toast.LENGTH_LONG);
			} else {
				mToast.setText(showStr);
				mToast.setDuration(Toast.LENGTH_LONG);
			}
			break;
		case Toast.LENGTH_SHORT:
			if (mToast == null) {
				mToast = Toast.makeText(context, showStr, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(showStr);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			break;
		default:
			if (mToast == null) {
				mToast = Toast.makeText(context, showStr, duration);
			} else {
				mToast.setText(showStr);
				mToast.setDuration(duration);
			}
			break;
		}

		// mToast is non-null here because every branch creates it when it is missing.
		mToast.show();
	}

	/*********************************************** 非连续显示Toast *******************************************************/
	public static void showToast(Context context, int showStringId) {
		showToast(context, context.getString(showStringId));
	}

	/**
	 * Toast显示方法
	 * 
	 * @param showStr
	 *            
	 */
	public static void showToast(Context context, String showStr) {
		showToast(context, showStr, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast的方法
	 * 
	 * @param showStr
	 * @param duration
	 *            ：Toast.LENGTH_SHORT = 0,Toast.LENGTH_LONG = 1
	 */
	public static void showToast(Context context, String showStr, int duration) {
		// Each call makes a new Toast, so three quick calls show three toasts one after another.
		switch (duration) {
		case Toast.LENGTH_LONG:
			Toast.makeText(context, showStr, Toast.LENGTH_LONG).show();
			break;
		case Toast.LENGTH_SHORT:
			Toast.makeText(context, showStr, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, showStr, duration).show();
			break;
		}

	}
	
	/*********************************************** 让Toast显示在屏幕中间 *******************************************************/

	/**
	 * 让Toast显示居中
	 * 
	 * @param context
	 * @param stringId
	 */
	public static void toastCenter(Context context, int stringId) {
		toastCenter(context, context.getString(stringId));
	}

	/**
	 * 让Toast显示居中
	 * 
	 * @param context
	 * @param showStr
	 */
	public static void toastCenter(Context context, String showStr) {
		toastCenter(context, showStr, Toast.LENGTH_SHORT);
	}

	/**
	 * 让Toast显示居中
	 * 
	 * @param context
	 * @param showStr
	 * @param duration
	 *            ：Toast.LENGTH_SHORT = 0,Toast.LENGTH_LONG = 1
	 */
	public static void toastCenter(Context context, String showStr,
								   int duration) {

		// 使之在屏幕中间弹出
		switch (duration) {
		case Toast.LENGTH_LONG:
			Toast toastLong = Toast.makeText(context, showStr,
					Toast.LENGTH_LONG);
			// Gravity.CENTER with zero x and y offsets puts the toast in the middle of the screen
			// instead of its default position.
			toastLong.setGravity(Gravity.CENTER, 0, 0);
			toastLong.show();
			break;
		case Toast.LENGTH_SHORT:
			Toast toastShort = Toast.makeText(context, showStr,
					Toast.LENGTH_SHORT);
			toastShort.setGravity(Gravity.CENTER, 0, 0);
			toastShort.show();
			break;
		default:
			Toast toastElse = Toast.makeText(context, showStr, duration);
			toastElse.setGravity(Gravity.CENTER, 0, 0);
			toastElse.show();
			break;
		}
	}
}
