// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the SDK is not served as a
// package). It plays WeChat as a billing service: a PayReq is answered unpaid (the user cancelled)
// unless a test has called answerPaidForTests; the answer reaches <package>.wxapi.WXPayEntryActivity
// as WeChat calls back. Share requests are kept and reported as sent.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import payservice.PayNotify;

public class WXAPIFactory {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	private static volatile boolean answerPaid;
	private static volatile String paidNotifyUrl;
	private static final List<SendMessageToWX.Req> sentShares = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	/**
	 * For tests only: from now on a PayReq is answered paid (errCode 0). Before answering, the
	 * payment is posted to notifyUrl (form prepay_id=&lt;prepayId&gt;, result_code=SUCCESS), as
	 * WeChat's server tells the backend; null posts to the app's own backend
	 * (R.string.base_host + "wxpayNotify.json").
	 */
	public static void answerPaidForTests(String notifyUrl) {
		paidNotifyUrl = notifyUrl;
		answerPaid = true;
	}

	/** For tests only: back to the default, a PayReq is answered cancelled (errCode -2). */
	public static void answerUnpaidForTests() {
		answerPaid = false;
		paidNotifyUrl = null;
	}

	/** For tests only: the share requests sent so far, oldest first (the list may be cleared). */
	public static List<SendMessageToWX.Req> getSentSharesForTests() {
		return sentShares;
	}

	private static class Api implements IWXAPI {

		private final Context context;
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		Api(Context context, String appId) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// This always gives true and registers nothing, while the SDK registers the app id
			// with WeChat.
			return true;
		}

		/** WeChat counts as installed on this host. */
		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			// This always gives true, while the SDK compares the installed WeChat version with
			// what the API needs.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof PayReq) {
				pay((PayReq) req);
				return true;
			}
			if (req instanceof SendMessageToWX.Req) {
				sentShares.add((SendMessageToWX.Req) req);
				return true;
			}
			// Other requests, SendAuth.Req among them, give false and reach no one, while the SDK
			// passes them to WeChat.
			return false;
		}

		private void pay(final PayReq req) {
			if (!answerPaid) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(req, -2, "用户取消");
					}
				});
				return;
			}
			String url = paidNotifyUrl;
			if (url == null) {
				url = context.getString(com.dorvotix.ui.R.string.base_host) + "wxpayNotify.json";
			}
			final String notifyUrl = url;
			new Thread() {
				@Override
				public void run() {
					PayNotify.post(notifyUrl, "prepay_id", req.prepayId, "result_code", "SUCCESS");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							deliver(req, 0, null);
						}
					});
				}
			}.start();
		}

		/** Starts the app's pay entry activity with the answer, as WeChat does. */
		private void deliver(PayReq req, int errCode, String errStr) {
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			intent.putExtra(EXTRA_ERR_STR, errStr);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			intent.putExtra(EXTRA_PREPAY_ID, req.prepayId);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// Only intents with command type 5 are read, and always as a PayResp; the SDK also
			// turns WeChat's other answers and its requests into handler calls.
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != 5) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
