/*
 * A centered loading dialog that uses the horse_water_loading_dialog layout and, by default, the
 * HorseTicketProgressDialog style. A touch outside the dialog does not close it, but the dialog
 * dismisses itself as soon as its window loses focus.
 */
package com.privirix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dorvotix.ui.R;

/**
 * 自定义加载进度对话框<br>
 *
 */
public class HorseTicketProgressDialog extends Dialog {
	String message;
	TextView mMsgTV;

	public HorseTicketProgressDialog(Context context, String strMessage) {
		this(context, R.style.HorseTicketProgressDialog, strMessage);
	}

	/**
	 * Sets the content view first, because findViewById only finds the text view once the layout
	 * has been inflated.
	 */
	public HorseTicketProgressDialog(Context context, int theme, String strMessage) {
		super(context, theme);

		this.setContentView(R.layout.horse_water_loading_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Only outside touches are disabled; the back key can still cancel the dialog.
		this.setCanceledOnTouchOutside(false);
		message = strMessage;
		mMsgTV = (TextView) findViewById(R.id.tv_horse_water_loading);
		setMessage();
	}

	private void setMessage() {
		if (message != null && !message.trim().equals("")) {
		}
	}

	/**
	 * Any loss of focus, such as another window appearing over it, closes the dialog instead of
	 * leaving it behind that window.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			dismiss();
		}
	}

	/**
	 * Only replaces the stored field; the text view is not touched here.
	 */
	public void setMessage(String msg) {
		message = msg;
	}

}
