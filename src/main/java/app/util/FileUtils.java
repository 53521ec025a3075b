/*
 * Thin wrappers over java.io.File for deleting one path and for creating an empty file along with
 * its directories.
 */
package app.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作 (复制与目录删除见 CacheUtil)
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        // Returns false when nothing was deleted, including for a non-empty directory.
        return new File(path).delete();
    }

    /** 创建文件及其目录, 失败时返回 null */
    public static File createFile(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            // An existing file is kept and still returned, because createNewFile then just returns
            // false.
            file.createNewFile();
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
