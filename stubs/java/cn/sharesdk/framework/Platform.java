// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (the SDK is not served as a package): a
// sign-in service that is not rebuilt. showUser answers as a user who cancels, unless a test has
// given a user with ShareSDK.answerUserForTests.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	/** The action of showUser: reading the signed-in user's profile. */
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Whether sign-in may go through the platform's own app; no difference here. */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * Signs in and reads the user's profile; the listener hears onComplete with the profile, or
	 * onCancel, on the main thread.
	 */
	public void showUser(String account) {
		final PlatformActionListener target = listener;
		final String userId = ShareSDK.userId;
		final String nickname = ShareSDK.nickname;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target == null) {
					return;
				}
				// Without a test user every call cancels; ShareSDK instead authorises the user and
				// reads the profile over the network.
				if (userId == null) {
					target.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				db.setUserId(userId);
				target.onComplete(Platform.this, ACTION_USER_INFOR, profile(userId, nickname));
			}
		});
	}

	/** The profile as this platform reports it (keys differ between platforms). */
	protected abstract HashMap<String, Object> profile(String userId, String nickname);
}
