/*
 * Settings screen with five buttons: feedback (a toast only), about, help, share, and cache
 * clearing. Sharing checks that WeChat is installed and supported, then offers a two-button
 * dialog. Each button calls WeixinUtil.sendReq with the app icon as the thumbnail, targeting
 * either the timeline or a chat session. Cache clearing deletes the application data under
 * AppConstants.IMAGE_DIR and empties all three bitmap caches.
 */
package com.privirix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.util.DataCleanManager;
import com.privirix.util.ViewUtil;
import com.privirix.util.WeixinUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class MoreSetActivity extends BaseActivity {
	private TextView ideaBtn;
	private TextView aboutBtn;
	
	private TextView helpBtn;
	private TextView shareBtn;
	private TextView clearBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_set);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		((TextView)findViewById(R.id.base_title_titletextView)).setText(getString(R.string.title_activity_more_set));
		ideaBtn = (TextView) findViewById(R.id.more_set_idea_btn);
		aboutBtn = (TextView) findViewById(R.id.more_set_about_btn);
		helpBtn = (TextView) findViewById(R.id.more_set_help_btn);
		shareBtn = (TextView) findViewById(R.id.more_set_share_btn);
		clearBtn = (TextView) findViewById(R.id.more_set_clear_btn);
	}

	@Override
	protected void initViews() {
		ideaBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Feedback shows only a toast.
		case R.id.more_set_idea_btn: // 点击了意见反馈
			UtilToast.showToast(this, "点击了意见反馈");
			break;
		case R.id.more_set_about_btn: // 关于
			intent.setClass(this, AboutHorseActivity.class);
			startActivity(intent);
			break;
		case R.id.more_set_help_btn: // 使用帮助
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.more_set_share_btn: // 分享给朋友
			// The dialog opens only when WeChat is installed and supported; otherwise a toast asks
			// the user to install it.
			if(WeixinUtil.isWXAppInstalledAndSupported(this)){
				// 分享给朋友
				showShareDialog();
			}else{
				UtilToast.showToast(this, R.string.toast_please_install_weixin);
			}
			break;
		case R.id.more_set_clear_btn: // 清空缓存
			// The success toast depends only on this result; the three bitmap cache clears below
			// run either way.
			boolean isSeccess = DataCleanManager.cleanApplicationData(this, AppConstants.IMAGE_DIR);
			getBitmapUtils().clearCache();
			getBitmapUtils().clearDiskCache();
			getBitmapUtils().clearMemoryCache();
			if(isSeccess){
				UtilToast.showToast(this,getString(R.string.toast_clear_seccess));
			}else{
				UtilToast.showToast(this, getString(R.string.toast_clear_error));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void myHanleMessage(Message msg) {

	}
	
	/**
	 * 显示分享到的地方，朋友圈还是好友
	 */
	private void showShareDialog() {
		// Button 1 shares to the timeline and button 2 shares to a friend; the two labels are
		// passed in that same order.
		ViewUtil.getDoubleButtonDialog2(this, getString(R.string.share_to_weixin_cof), 
				getString(R.string.share_to_weixin_friend), new ViewUtil.DoubleButtonWindowListener() {
			@Override
			public void onButton2Clicked() {
				// 分享给好友
				shareToFriend();
			}
			@Override
			public void onButton1Clicked() {
				// 分享到朋友圈
				shareToCof();
			}
		}).show();
	}
	
	/**
	 * 分享到朋友圈
	 */
	private void shareToCof() {
		// If the icon fails to decode, nothing is sent and no message is shown. The title is
		// share_app_title formatted with the library's app_name string.
		Bitmap sharedThumb = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
		if (sharedThumb != null) {
			// 1: 微信朋友圈
			WeixinUtil.sendReq(MoreSetActivity.this, String.format(getString(R.string.share_app_title),getString(com.leo.libs.R.string.app_name)), getString(R.string.share_app_text), getString(R.string.share_app_url),sharedThumb, SendMessageToWX.Req.WXSceneTimeline);
		}
	}

	/**
	 * 分享给好友
	 */
	private void shareToFriend() {
		// Identical to shareToCof except for the scene, which is a chat session instead of the
		// timeline.
		Bitmap sharedThumb = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
		if (sharedThumb != null) {
			// 0: 微信好友会话
			WeixinUtil.sendReq(MoreSetActivity.this, String.format(getString(R.string.share_app_title),getString(com.leo.libs.R.string.app_name)), getString(R.string.share_app_text), getString(R.string.share_app_url),sharedThumb, SendMessageToWX.Req.WXSceneSession);
		}
	}
}
