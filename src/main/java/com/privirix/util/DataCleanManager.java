/*
 * Empties directories in place: cleanApplicationData collects the internal cache, the external
 * cache when storage is mounted, and any given paths, and hands each to the recursive
 * deleteContents. The results are AND-ed, so one failed delete makes the call false while the
 * remaining files are still removed.
 */
package com.privirix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存：应用内部缓存目录、外部缓存目录和指定的目录里的文件. The folders themselves stay, and
 * SharedPreferences and databases are not touched, so the login state survives.
 */
public class DataCleanManager {

    /**
     * @return 所有文件都删除成功时为true；不存在的目录算成功
     */
    public static boolean cleanApplicationData(Context context, String... filepaths) {
        boolean success = deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            success &= deleteContents(context.getExternalCacheDir());
        }
        if (filepaths != null) {
            for (String filepath : filepaths) {
                if (filepath != null) {
                    success &= deleteContents(new File(filepath));
                }
            }
        }
        return success;
    }

    private static boolean deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        boolean success = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are emptied first because File.delete removes only empty folders.
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }
                success &= file.delete();
            }
        }
        return success;
    }
}
