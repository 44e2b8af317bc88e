// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (the SDK is not served as a package).
package cn.sharesdk.tencent.qq;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}

	/** QQ's profile has no id; the user id is in getDb(). */
	@Override
	protected HashMap<String, Object> profile(String userId, String nickname) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", nickname);
		// Fixed, whoever signs in; QQ reports the user's own gender.
		res.put("gender", "男");
		return res;
	}
}
