/*
 * Shows one help question and its HTML answer: the "helpBeanJson" extra is parsed into a
 * HelpListBean, its question goes into the title bar and its answer is rendered in a WebView. The
 * screen handles no clicks or messages.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.bean.HelpListBean;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

/**
 * 帮助详细信息页
 */
public class HelpWebActivity extends BaseActivity {

	private TextView titleTv;
	private WebView answerWeb;

	private HelpListBean helpBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help_web);
		super.onCreate(savedInstanceState);
		// loadData uses titleTv and answerWeb, so it must run after super.onCreate, by which point
		// findViews has set them.
		loadData();
	}

	private void loadData() {
		String helpBeanJson = getIntent().getStringExtra(
				"helpBeanJson");
		helpBean = mGson.fromJson(helpBeanJson, HelpListBean.class);
		if (helpBean != null) {
			titleTv.setText(helpBean.getAsk());
			if (!TextUtils.isEmpty(helpBean.getAnswer())) {
				// The answer is rendered from a string with an about:blank base URL, decoded as
				// UTF-8.
				answerWeb.loadDataWithBaseURL("about:blank",
						helpBean.getAnswer(), "text/html", "utf-8", null);
			} else {
				// With an empty answer the WebView stays blank and a toast is shown instead.
				UtilToast.showToast(this, R.string.toast_answer_is_empty);
			}
		}
	}

	@Override
	protected void findViews() {
		titleTv = (TextView) findViewById(R.id.base_title_tv_titletextView);
		answerWeb = (WebView) findViewById(R.id.help_answer_webview);
	}

	@Override
	protected void initViews() {
		answerWeb.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// LOAD_NO_CACHE makes the WebView skip its cache when loading.
		answerWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		answerWeb.setBackgroundColor(getResources().getColor(com.leo.libs.R.color.white));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

}
