// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the SDK is not served as a package): a
// sign-in service that is not rebuilt (see Platform).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	static volatile String userId;
	static volatile String nickname;

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Empty here; ShareSDK reads its app key and platform settings at this call.
	 */
	public static void initSDK(Context context) {
	}

	/** QQ.NAME, SinaWeibo.NAME or Wechat.NAME; null for any other name. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}

	/**
	 * For tests only: from now on showUser signs in as this user on every platform and answers
	 * onComplete (the id is the platform's user id, the nickname its shown name; a null nickname
	 * uses the id). A null userId goes back to the default, the user cancels (onCancel).
	 */
	public static void answerUserForTests(String userId, String nickname) {
		ShareSDK.nickname = nickname == null ? userId : nickname;
		ShareSDK.userId = userId;
	}
}
