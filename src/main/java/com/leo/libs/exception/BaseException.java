/*
 * Checked exception built either from a BaseExceptionCode, whose stored message becomes the
 * exception message, or from free text.
 */
package com.leo.libs.exception;

public class BaseException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public enum BaseExceptionCode {
		Unsupported_Encoding("UnsupportedEncodingException occurred. " + "不支持的编码异常发生."),
		Unsupported_Decoding("UnsupportedDecodingException occurred. " + "不支持的解码异常发生."),
		SHARE_PREFERENCES_Not_CAN_SAVE("该数据类型不支持sharePreferences存储"); 
		String errorMsg;
		BaseExceptionCode(String msg){
			this.errorMsg = msg;
		}
	}
	public BaseExceptionCode baseExceptionCode;
	
	public BaseException(BaseExceptionCode code) {
		super(code.errorMsg);
		baseExceptionCode = code;
	}
	
	/**
	 * Leaves baseExceptionCode null, so code reading that field must allow for null.
	 */
	public BaseException(String description){
		super(description);
	}
}
