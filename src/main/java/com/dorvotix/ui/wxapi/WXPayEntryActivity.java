/*
 * Receives the WeChat SDK's callback for a finished payment and sends the user to the matching
 * screen. onCreate and onNewIntent hand the current intent to the IWXAPI, which calls back onResp
 * with the result; onCreate also restores the pending order from shared preferences under
 * key_order_json. A success or failure code shows a confirm dialog whose button runs paySuccess or
 * payError, each of which starts the next activity and finishes this one.
 */
package com.dorvotix.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.privirix.app.StaticDataUtil;
import com.privirix.base.BaseActivity;
import com.privirix.bean.OrderDetailBean;
import com.privirix.ui.MyOrderActivity;
import com.privirix.ui.PayOverActivity;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI msgApi;

    public Gson mGson;

    private OrderDetailBean orderBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_result);
		
    	msgApi = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id));
        msgApi.handleIntent(getIntent(), this);

        if(mGson == null) mGson = new Gson();

        String orderJson =  UtilSharePreferences.getString(this, BaseActivity.SP_NAME, "key_order_json", "");
        // An empty stored value means there is no pending order, so orderBean stays null and
        // paySuccess then passes isGrab as false.
        if(!TextUtils.isEmpty(orderJson)){
            orderBean = mGson.fromJson(orderJson, OrderDetailBean.class);
        }

    }

    @Override  
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent just passed to the
		// SDK.
		setIntent(intent);
        msgApi.handleIntent(intent, this);
	}
    
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			
			System.out.println("支付结果 -- " + resp.errStr + ";code=" + resp.errCode);

	    	// Codes -1 and -2 both lead to payError; any other code shows no dialog and leaves
	    	// this screen open.
	    	switch (resp.errCode) {
			case 0:
				ViewUtil.showDialog(this, "支付成功", R.string.info_confirm, new ViewUtil.MyDialogBtnOnClickListener() {
					
					@Override
					public Void btnOnclick() {
						paySuccess();
						return null;
					}
				});
				break;
			case -1:
				ViewUtil.showDialog(this, "支付失败 ", R.string.info_confirm, new ViewUtil.MyDialogBtnOnClickListener() {
					
					@Override
					public Void btnOnclick() {
						payError();
						return null;
					}
				});
				break;
			case -2:
				ViewUtil.showDialog(this, "支付失败 ", R.string.info_confirm, new ViewUtil.MyDialogBtnOnClickListener() {
					
					@Override
					public Void btnOnclick() {
						payError();
						return null;
					}
				});
				break;
			}
		}
	}

    /**
     * 支付成功
     */
    private void paySuccess() {

        Intent it = new Intent(WXPayEntryActivity.this, PayOverActivity.class);
        it.putExtra("isGrab", orderBean != null && orderBean.isGrabOrder());
        it.putExtra("isAddJF", true);
        startActivity(it);

        // Finishing removes this result screen, so returning from PayOverActivity does not land on
        // it again.
        finish();
    }

    /**
     * 支付失败
     */
    private void payError() {

        startActivity(new Intent(WXPayEntryActivity.this, MyOrderActivity.class));

        //清空订单json
        clearOrderInfo();

        finish();

    }

    /**
     * 清空订单信息
     */
    private void clearOrderInfo() {
        UtilSharePreferences.putString(this, BaseActivity.SP_NAME, "key_order_json", "");
        StaticDataUtil.finishAllRunningActivitys();
    }
}
