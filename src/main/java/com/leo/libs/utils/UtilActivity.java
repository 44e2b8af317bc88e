/*
 * Finishes every non-null Activity in the shared static list runningActivities; desdroy only
 * delegates to that loop.
 */
package com.leo.libs.utils;

import android.app.Activity;

import java.util.LinkedList;

public class UtilActivity {

    public static volatile LinkedList<Activity> runningActivities = new LinkedList<Activity>();

    /**
     * 关闭所有开启的Activity
     */
    public static void finishAllRunningActivitys() {
        // Entries stay in the list after finish(); nothing here removes them.
        for (Activity tempActivity : runningActivities) {
            if (tempActivity != null) {
                tempActivity.finish();
            }
        }
    }

    public static void desdroy() {
        finishAllRunningActivitys();
    }

}
