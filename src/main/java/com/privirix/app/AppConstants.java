/*
 * App-wide static values: result codes, external-storage cache paths computed at class load, the
 * preferences file name, and mutable global state filled at start-up.
 */
package com.privirix.app;

import android.os.Environment;

import com.privirix.bean.HomeMenuItemBean;

import java.util.List;

public class AppConstants {
    public static final int GET_DATA_FAIL = 266240;
    public static final int GET_DATA_SUCCESS = 262144;
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hmLive/";
    public static String IMAGE_DIR = ROOT_DIR + "cache/image/";
    public static String SP_NAME = "hourse_sp";
    public static List<HomeMenuItemBean> homeMenuItems = null;
    public static int adCount = 0;
    public static int overtime = 45;
}
