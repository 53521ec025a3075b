package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文本缓存与文件操作, 缓存的 key 即文件路径
 */
public class CacheUtil {

    /** 读取缓存, 没有时返回 null */
    public static String read(String path, Context context) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLogger.logError("read cache " + path + " " + e.getMessage());
            return null;
        }
    }

    public static void write(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppLogger.logError("write cache " + path + " " + e.getMessage());
        }
    }

    public static void copyFile(String src, String dest) {
        File destFile = new File(dest);
        destFile.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            AppLogger.logError("copy " + src + " " + e.getMessage());
        }
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
