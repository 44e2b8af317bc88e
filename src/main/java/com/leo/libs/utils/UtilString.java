/*
 * String helper whose isEmpty is true for null or zero length and false for whitespace-only text.
 */
package com.leo.libs.utils;

/**
 * 字符串工具类
 * 
 */
public class UtilString {

	/**
	 * null 或 "" 时为true.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
