package com.leo.libs.utils;

import android.util.Log;

public class UtilLog {

	/**
	 * Public and mutable, so setting it false at runtime silences every method here. Tags are
	 * TAG_HEAD plus a name, e.g. "log_leo_" + "Main" gives "log_leo_Main".
	 */
	public static boolean DEBUG = true;

	public static String TAG_HEAD = "log_leo_";

	/**
	 * TAG_HEAD+className
	 * 
	 * @param className
	 * @param methodName
	 * @param msg
	 */
	public static void d(String className, String methodName, String msg) {
		if (DEBUG) {
			Log.d(TAG_HEAD + className, "[" + methodName + "]" + msg);
		}
	}

	/**
	 * TAG_HEAD+className
	 * 
	 * @param className
	 * @param msg
	 */
	public static void d(String className, String msg) {
		if (DEBUG) {
			// getLineMethod already wraps its result in brackets, so the message starts with "[["
			// here.
			Log.d(TAG_HEAD + className, "[" + getLineMethod() + "]" + msg);
		}
	}

	/**
	 * TAG_HEAD+fileName
	 * 
	 * @param msg
	 */
	public static void d(String msg) {
		if (DEBUG) {
			// getFileName is two frames below the caller of d, so the tag names the file that
			// called d.
			Log.d(TAG_HEAD + UtilCurrent.getFileName(), "[" + getLineMethod() + "]"
					+ msg);
		}
	}

	/**
	 * TAG_HEAD+fileName
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		if (DEBUG) {
			// The e and i variants without a method name add no brackets of their own around
			// getLineMethod's output.
			Log.e(TAG_HEAD + UtilCurrent.getFileName(),
					getLineMethod() + msg);
		}
	}

	/**
	 * TAG_HEAD+className
	 * 
	 * @param className
	 * @param msg
	 */
	public static void e(String className, String msg) {
		if (DEBUG) {
			Log.e(TAG_HEAD + className, getLineMethod() + msg);
		}
	}

	/**
	 * TAG_HEAD+className
	 * 
	 * @param className
	 * @param methodName
	 * @param msg
	 */
	public static void e(String className, String methodName, String msg) {
		if (DEBUG) {
			Log.e(TAG_HEAD + className, "[" + methodName + "]" + msg);
		}
	}

	/**
	 * TAG_HEAD+fileName
	 * 
	 * @param msg
	 */
	public static void i(String msg) {
		if (DEBUG) {
			Log.i(TAG_HEAD + UtilCurrent.getFileName(),
					getLineMethod() + msg);
		}
	}

	/**
	 * TAG_HEAD+className
	 * 
	 * @param className
	 * @param msg
	 */
	public static void i(String className, String msg) {
		if (DEBUG) {
			Log.i(TAG_HEAD + className, getLineMethod() + msg);
		}
	}

	/**
	 * TAG_HEAD+className
	 * 
	 * @param className
	 * @param methodName
	 * @param msg
	 */
	public static void i(String className, String methodName, String msg) {
		if (DEBUG) {
			Log.i(TAG_HEAD + className, "[" + methodName + "]" + msg);
		}
	}

	/**
	 * 拼接文件名和方法名：[文件名 | 方法名]
	 * 
	 * @return
	 */
	public static String getLineMethod() {
		// Frames are counted from getLineMethod itself: 1 is the logging method here and 2 the
		// code that called it, e.g. HomeActivity's onResume gives "[HomeActivity | onResume]".
		StackTraceElement caller = (new Exception()).getStackTrace()[2];
		StringBuffer toStringBuffer = new StringBuffer("[")
				.append(caller.getFileName().replace(".java", "")).append(" | ")
				.append(caller.getMethodName()).append("]");

		return toStringBuffer.toString();
	}

}
