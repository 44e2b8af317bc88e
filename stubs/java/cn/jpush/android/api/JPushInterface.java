// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the SDK is not served as a
// package): a push service that is not rebuilt. No messages arrive; the alias and tags it is given
// are kept for reading.
package cn.jpush.android.api;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static boolean debugMode;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void init(Context context) {
		log("init");
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	/** Keeps the alias and tags; the callback, if any, is told they are set. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags == null ? null : new HashSet<String>(tags);
		log("alias " + alias + ", tags " + tags);
		if (callback != null) {
			// Answers at once on the calling thread, always with 0; the JPush SDK answers later,
			// once its server replies, and may report failure.
			callback.gotResult(0, alias, tags);
		}
	}

	/** For tests: the alias last set, or null. */
	public static String getAliasForTests() {
		return alias;
	}

	/** For tests: the tags last set, or null. */
	public static Set<String> getTagsForTests() {
		return tags;
	}

	private static void log(String message) {
		if (debugMode) {
			Log.d(TAG, message);
		}
	}
}
