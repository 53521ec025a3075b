package app.config;

import android.content.Context;

/**
 * 应用的文件目录, 在 Application 创建时按应用的私有目录设定
 */
public class AppPaths {
    public static String dir;
    public static String dataDir;
    public static String cachePath;
    public static String DATA_DIR;
    public static String dbPath;
    public static String logDir;
    public static String cacheDir;
    public static String CACHE_DIR;
    public static String tempDir;
    public static String TEMP_DIR;
    public static String imageDir;
    public static String imageCachePath;
    public static String downloadDir;
    public static String PHOTO_DIR;
    public static String DETECT_DIR;

    public static void init(Context context) {
        dir = context.getFilesDir().getAbsolutePath() + "/";
        dataDir = cachePath = DATA_DIR = dir + "data/";
        dbPath = dir + "db/";
        // 推送日志目录 (app.util.Logger), 与其他日志同一目录, 上传日志时一并打包
        logDir = dir + "log/";
        cacheDir = CACHE_DIR = context.getCacheDir().getAbsolutePath() + "/";
        tempDir = TEMP_DIR = dir + "temp/";
        imageDir = imageCachePath = dir + "image/";
        downloadDir = dir + "download/";
        PHOTO_DIR = dir + "photo/";
        DETECT_DIR = dir + "detect/";
    }
}
