/*
 * Shows a show's HTML description, passed in the "detail" extra, inside a WebView. onResume reads
 * the extra each time and loads it, or shows a toast when it is empty. initViews sets
 * single-column layout, no cache and a white background, and onDestroy removes the WebView's child
 * views and destroys it.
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
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

/**
 * 演出详情富文本显示
 */
public class ShowDetailWebActivity extends BaseActivity {

	private WebView detailWeb;
	private String detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_detail_web);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		detail = getIntent().getStringExtra("detail");
		if(!TextUtils.isEmpty(detail)){
			// The HTML is loaded from a string with about:blank as its base URL, so relative links
			// in it resolve against about:blank.
			detailWeb.loadDataWithBaseURL("about:blank", detail, "text/html", "utf-8", null);
		}else{
			UtilToast.showToast(this, R.string.toast_detail_is_empty);
		}
	}	
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		detailWeb.removeAllViews();
		detailWeb.destroy();
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_show_detail_web));
		detailWeb = (WebView) findViewById(R.id.show_detail_webview);
	}

	@Override
	protected void initViews() {
		detailWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置自适应屏幕
		detailWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//取消WebView缓存
		detailWeb.setBackgroundColor(getResources().getColor(com.leo.libs.R.color.white));
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void myHanleMessage(Message msg) {
		
	}

}
