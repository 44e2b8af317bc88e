// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (the SDK is not served as a package).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** responseCode 0 = set. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
