/*
 * Static paths under the external storage root, with DOWNLOADED_IMAGE nested in IMAGE_DIR, plus
 * password and page-size limits.
 */
package com.privirix.app;

import android.os.Environment;

public class LocalData {
    public static String IMAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HourseImage/";
    public static String DOWNLOADED_IMAGE = IMAGE_DIR + "downloaded/";
    public static final int MIN_LENTH_PWD = 6;
    public static final int MAX_PAGE_LIST_COUNT = 10;
}
