// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (the SDK is not served as a package).
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}

	@Override
	protected HashMap<String, Object> profile(String userId, String nickname) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("unionid", userId);
		res.put("nickname", nickname);
		// Fixed, whoever signs in; WeChat reports the user's own sex.
		res.put("sex", "1");
		return res;
	}
}
