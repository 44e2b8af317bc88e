package com.privirix.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

/**
 * 检测支付宝钱包是否安装，未安装时提示安装.
 */
public class MobileSecurePayHelper {

	// 支付宝钱包的包名
	static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * @return 已安装支付宝钱包时为true；否则弹出安装提示并返回false
	 */
	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			showInstallConfirmDialog();
			return false;
		}
	}

	/**
	 * 提示安装支付宝钱包，确定后打开应用市场的下载页.
	 */
	private void showInstallConfirmDialog() {
		new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.infoicon)
				.setTitle(R.string.confirm_install_hint)
				.setMessage(R.string.confirm_install)
				.setPositiveButton(R.string.install_alipay, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + ALIPAY_PACKAGE));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Without a market app nothing can open the page.
						try {
							mContext.startActivity(intent);
						} catch (Exception e) {
							UtilToast.showToast(mContext, R.string.download_fail);
						}
					}
				})
				.setNegativeButton(R.string.cancel_install_alipay, null)
				.show();
	}
}
