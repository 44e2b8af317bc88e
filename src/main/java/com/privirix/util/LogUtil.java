/*
 * Static logging and toast helpers gated by two flags: verbose logs are on by default and go out
 * under tags prefixed with "hm_", while toasts stay off unless mToast is set to true.
 */
package com.privirix.util;

import android.content.Context;
import android.util.Log;

import com.leo.libs.utils.UtilToast;

public class LogUtil {

    private static boolean mLog = true;
    private static boolean mToast = false;
    private static String app = "hm_";

    public static void log_v(String tag, String content) {
        if (mLog) {
            // A null or empty tag silently drops the message.
            if (tag == null || tag.equals("")) {
                return;
            }
            Log.v(app + tag, content);
        }
    }

    public static void log_v(String _content) {
        if (mLog) {
            // The default tag is prefixed too, so these messages appear under "hm_hm_tag".
            log_v("hm_tag", _content);
        }
    }

    public static void showToast(Context context, String content) {
        if (mToast) {
            UtilToast.showToast(context, content);
        }
    }

    public static void showToast(Context context, int strId) {
        if (mToast) {
            UtilToast.showToast(context, strId);
        }
    }
}
