// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the SDK is not served as a package).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The SDK's IWXAPI also has openWXApp and sendResp, which are not declared here.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Sends a request to WeChat; its answer comes back through the app's entry activity. */
	boolean sendReq(BaseReq req);

	/** Turns an intent from WeChat back into a request or an answer for the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
