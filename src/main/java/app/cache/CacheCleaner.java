/*
 * Deletes everything inside the app's cache directory but keeps the directory itself.
 */
package app.cache;

import android.content.Context;

import java.io.File;

import app.util.CacheUtil;

/**
 * 退出登录时清除应用的缓存目录
 */
public class CacheCleaner {

    public static void clear(Context context) {
        // listFiles returns null when the directory can't be listed, and then nothing is deleted.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                CacheUtil.deleteRecursively(file);
            }
        }
    }
}
