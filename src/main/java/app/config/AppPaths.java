/*
 * Builds the app's folder paths once from the private files and cache directories. The results go
 * into static fields that code across the app reads.
 */
package app.config;

import android.content.Context;

/**
 * 应用的文件目录, 在 Application 创建时按应用的私有目录设定
 */
public class AppPaths {
    /**
     * Every path is null until init runs. Each one ends with "/", so callers append only a file
     * name.
     */
    public static String dir;
    public static String dataDir;
    public static String dbPath;
    public static String logDir;
    public static String cacheDir;
    public static String tempDir;
    public static String imageDir;
    public static String downloadDir;
    public static String PHOTO_DIR;
    public static String DETECT_DIR;

    public static void init(Context context) {
        // Only the strings are built; no folder is created here.
        dir = context.getFilesDir().getAbsolutePath() + "/";
        dataDir = dir + "data/";
        dbPath = dir + "db/";
        // 推送日志目录 (app.util.Logger), 与其他日志同一目录, 上传日志时一并打包
        logDir = dir + "log/";
        cacheDir = context.getCacheDir().getAbsolutePath() + "/";
        tempDir = dir + "temp/";
        imageDir = dir + "image/";
        downloadDir = dir + "download/";
        PHOTO_DIR = dir + "photo/";
        DETECT_DIR = dir + "detect/";
    }
}
