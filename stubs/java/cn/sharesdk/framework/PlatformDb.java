// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (the SDK is not served as a package).
package cn.sharesdk.framework;

/** What a platform remembers of its signed-in user. */
public class PlatformDb {

	/**
	 * Only the id is kept; ShareSDK's also keeps the token.
	 */
	private String userId;

	PlatformDb() {
	}

	/** The signed-in user's id on the platform, or null before a sign-in. */
	public String getUserId() {
		return userId;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}
}
