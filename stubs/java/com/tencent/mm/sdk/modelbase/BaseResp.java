// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (the SDK is not served as a package).
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request. */
public abstract class BaseResp {

	/** 0 done, -1 error, -2 cancelled by the user. */
	public int errCode;
	public String errStr;
	public String transaction;

	/** The command answered: 5 pay. */
	public abstract int getType();
}
