package com.privirix.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.dorvotix.ui.R;

/**
 * 支付流程的日志和提示框.
 */
public class BaseHelper {

	public static void log(String tag, String info) {
		Log.i(tag, info);
	}

	/**
	 * 显示带图标的提示框，只有一个确定按钮.
	 */
	public static void showDialog(Activity context, String title, String text, int icon) {
		new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton(R.string.info_confirm, null)
				.show();
	}
}
