// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (the SDK is not served as a package).
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}

	@Override
	protected HashMap<String, Object> profile(String userId, String nickname) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		res.put("name", nickname);
		// Fixed, whoever signs in; Weibo reports the user's own gender.
		res.put("gender", "m");
		return res;
	}
}
