/*
 * Message ids for the payment flow, numbered upward from BASE_ID so each step gets a distinct
 * value.
 */
package com.privirix.pay;

/**
 * 支付流程中使用的消息ID.
 */
public final class AlixId {

	public static final int BASE_ID = 0;

	// 支付--检查--下载--安装
	public static final int RQF_PAY = BASE_ID + 1;

	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

	public static final int RQF_DOWNLOAD_FAILED = BASE_ID + 3;

	public static final int RQF_INSTALL_WITHOUT_DOWNLOAD = BASE_ID + 4;

}
