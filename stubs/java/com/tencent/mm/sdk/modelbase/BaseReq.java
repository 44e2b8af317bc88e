// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the SDK is not served as a package).
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {

	/** Chosen by the caller to match the answer to the request. */
	public String transaction;

	/** The command: 2 share a message, 5 pay. */
	public abstract int getType();
}
