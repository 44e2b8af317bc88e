/*
 * Reads a fresh Exception's stack trace to report the caller's file, method or line.
 */
package com.leo.libs.utils;

public class UtilCurrent {
	
	/**
	 * 获取文件名
	 * @return
	 */
	public static String getFileName() {  
		// Index 2 skips this method and its caller; when UtilLog calls this, the result is the
		// file of the code that called UtilLog.
		StackTraceElement stackTraceElement = (new Exception())  
				.getStackTrace()[2];  
		String classAllPath = stackTraceElement.getFileName();  

		return classAllPath.replace(".java", "");
	}

	
	/**
	 * 获取正在执行代码的方法名
	 * @return
	 */
	public static String getMethodName() {
		StackTraceElement stackTraceElement = (new Exception())
				.getStackTrace()[1];

		return stackTraceElement.getMethodName();
	}
	
	/**
	 * 获取正在执行代码的行数
	 * @return
	 */
	public static int getLine() {
		StackTraceElement stackTraceElement = (new Exception())
				.getStackTrace()[1];

		return stackTraceElement.getLineNumber();
	}
}
