// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (the SDK is not served as a package).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** The answer to a PayReq. */
public class PayResp extends BaseResp {

	public String prepayId;

	@Override
	public int getType() {
		return 5;
	}
}
