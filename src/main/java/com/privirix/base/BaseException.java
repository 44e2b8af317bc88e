/*
 * Exception whose message is user-facing text. The code constructor looks the code's key up in the
 * error map from MyWebSetting and falls back to the key itself. The String constructor keeps the
 * given message and leaves exceptionCode null.
 */
package com.privirix.base;

import com.privirix.net.MyWebSetting;

/**
 * 网络/数据层抛出的异常. A code-based exception carries the user-readable text from
 * MyWebSetting's error table as its message, so screens can show getMessage() directly. It
 * extends the xUtils BaseException because some screens test msg.obj against that type.
 */
public class BaseException extends com.lidroid.xutils.exception.BaseException {

	private static final long serialVersionUID = 1L;

	public enum ExceptionCode {
		REQUEST_ERROR("request_error"),
		SERVER_NOT_REQUEST_ERROR("server_not_request_error"),
		NET_STATE_ERROE("net_state_error"),
		PARSE_JSON_ERROR("parse_json_error"),
		REQUEST_NULL_VALUE_ERROR("request_null_request_error"),
		SQLITE_VALUE_NULL("sqlite_value_null");
		// 错误信息表中的键
		String errorKey;
		ExceptionCode(String errorKey) {
			this.errorKey = errorKey;
		}
	}

	/**
	 * Null for exceptions made from a message.
	 */
	public ExceptionCode exceptionCode;

	public BaseException(ExceptionCode code) {
		// The lookup runs while the superclass gets its message, so MyWebSetting.getInstance()
		// must already return a usable error map whenever a code-based exception is created.
		super(getErrorMsg(code));
		exceptionCode = code;
	}

	public BaseException(String message) {
		super(message);
	}

	/**
	 * 从错误信息表取文字，表中没有时用键本身.
	 */
	private static String getErrorMsg(ExceptionCode code) {
		String msg = MyWebSetting.getInstance().getErrorMap().get(code.errorKey);
		return msg != null ? msg : code.errorKey;
	}
}
