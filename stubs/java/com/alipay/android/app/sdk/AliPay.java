// Stand-in for the Alipay SDK's com.alipay.android.app.sdk.AliPay (the SDK is not served as a
// package). It plays Alipay as a billing service: pay() answers unpaid (resultStatus 6001, the user
// cancelled) unless a test has called answerPaidForTests; then it first posts the payment to the
// order's notify url, as Alipay's server tells the backend, and answers 9000.
package com.alipay.android.app.sdk;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.os.Handler;

import payservice.PayNotify;

public class AliPay {

	private static volatile boolean answerPaid;
	private static volatile String paidNotifyUrl;

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * For tests only: from now on pay() answers resultStatus={9000}. Before answering, it POSTs
	 * out_trade_no, trade_status=TRADE_SUCCESS and total_fee (from the order string) to notifyUrl;
	 * null posts to the notify_url inside the order string.
	 */
	public static void answerPaidForTests(String notifyUrl) {
		paidNotifyUrl = notifyUrl;
		answerPaid = true;
	}

	/** For tests only: back to the default, pay() answers resultStatus={6001} (cancelled). */
	public static void answerUnpaidForTests() {
		answerPaid = false;
		paidNotifyUrl = null;
	}

	/**
	 * Pays the signed order string (key="value" pairs joined by '&'). Blocks; call it off the main
	 * thread. Returns e.g. resultStatus={9000};memo={};result={...}.
	 */
	public String pay(String orderInfo) {
		if (!answerPaid) {
			// No payment page opens: without answerPaidForTests every call reports a cancel,
			// whereas Alipay lets the user pay.
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		String url = paidNotifyUrl;
		if (url == null) {
			url = decode(field(orderInfo, "notify_url"));
		}
		// Alipay's server sends this notification; here the device posts it itself, before
		// answering.
		PayNotify.post(url, "out_trade_no", field(orderInfo, "out_trade_no"), "trade_status", "TRADE_SUCCESS",
				"total_fee", field(orderInfo, "total_fee"));
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/** The value of key="value" in the order string, or "" when absent. */
	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
