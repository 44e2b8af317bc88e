/*
 * Splash screen that waits a short delay, may fetch the sort list, then opens HomeActivity and
 * finishes itself. onResume starts a single background delay. When the network is up, the delay
 * ends in loadData, whose reply reaches myHanleMessage; that method opens home and saves the sort
 * list JSON in shared preferences. Without network, the delay leads straight to enterApp.
 */
package com.privirix.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.NetUtil;
import com.privirix.net.RequestAction;
import com.privirix.ui.HomeActivity;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 * 
 */
public class WelcomeActivity extends BaseActivity {

	private boolean started; // 延时任务只起一次

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume starts the delayed task; coming back to this screen during the
		// delay starts no other. When online, it waits 1 s and then requests the sort list, and
		// home opens from the message handler. When offline, it waits 2 s and opens home without
		// any request.
		if (started) {
			return;
		}
		started = true;
		if(NetUtil.getNetState(this)){
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The sleep runs off the main thread; onPostExecute then runs back on the
						// main thread, where loadData is issued.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt only cuts the wait short; the request still follows.
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					loadData();
				}
			}.execute();
		}else{
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					enterApp();
				}
			}.execute();
		}
	}
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads is_first_instal from SP_NAME preferences with a default of true, so on a fresh install
	 * with nothing stored, home receives the extra "is_first_instal_yes"; this class never writes
	 * that flag. Calling finish() takes the splash screen off the back stack.
	 */
	protected void enterApp() {
		Intent intent = new Intent(this, HomeActivity.class);
		boolean isFirstInstal = UtilSharePreferences.getBoolean(WelcomeActivity.this, SP_NAME, "is_first_instal", true);
		if(isFirstInstal){
			intent.putExtra("is_first_instal", "is_first_instal_yes");
		}
		startActivity(intent);
		finish();
	}
	
	private void loadData() {
		// The reply is delivered to myHandler and handled in myHanleMessage, which matches it by
		// the GET_SORT_LIST action.
		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_SORT_LIST, DataLevel.DATA_LEVEL_SER), null);
	}

	@Override
	protected void findViews() {
		
	}

	@Override
	protected void initViews() {
		// Saves the window's screen size in ViewUtil's static fields for use by other screens.
		ViewUtil.SCREEN_HEIGHT = this.getWindowManager().getDefaultDisplay().getHeight();
		ViewUtil.SCREEN_WIDTH = this.getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	protected void myHanleMessage(Message msg) {
		this.dismissMpDialog();
		// This runs before the switch, so home opens on every reply, success or error; the switch
		// afterwards only stores data or shows the error.
		enterApp();
		switch (msg.what) {
		// 请求成功
		case AppConstants.GET_DATA_SUCCESS:
			Serializable actionObj = msg.getData().getSerializable("action");
			// Both the payload and the request tag must have the expected types; otherwise nothing
			// is stored.
			if (msg.obj != null && msg.obj instanceof String && actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.GET_SORT_LIST.equals(action.getValue())) {
					String sortListJson = "";
					try {
						// For a reply such as {"sortList": ...}, only the sortList value is kept
						// and saved under sortlist_json; a missing key also throws JSONException.
						sortListJson = new JSONObject(msg.obj.toString()).getString("sortList");
					} catch (JSONException e1) {
						e1.printStackTrace();
						// 解析失败时保留之前存的分类表
						break;
					}
					UtilSharePreferences.putString(this, BaseActivity.SP_NAME, "sortlist_json", sortListJson);
				}
			}
			break;

		default:
			// For any other what value, an error is shown only when obj is a BaseException; home
			// has already been opened above.
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				ViewUtil.showCCExceptionMsg(this, e);
			}
			break;
		}
	}
}
