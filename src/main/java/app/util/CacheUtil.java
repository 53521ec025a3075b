/*
 * Reads and writes UTF-8 text and raw bytes at file paths, copies files and directory trees, and
 * deletes trees. Every I/O failure is logged through AppLogger and swallowed, so callers only see
 * a null read or a missing or partial file. The writers create missing parent directories first.
 * copyDir recurses down to copyFile, and clearDir reuses deleteRecursively on each child.
 */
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
        // A missing file gives null without logging; only I/O errors on an existing file are
        // logged.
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
        // Creates missing parent directories; Files.write then creates the file or truncates an
        // existing one.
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
        // Both streams close through try-with-resources even when a read or write fails midway, so
        // a failed copy can leave a partial destination file.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            AppLogger.logError("copy " + src + " " + e.getMessage());
        }
    }

    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so recursion stops
        // there and only that path itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first because File.delete fails on a non-empty directory.
        file.delete();
    }

    /** 清空目录, 保留目录本身 */
    public static void clearDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    public static void writeBytes(String path, byte[] data) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            AppLogger.logError("write " + path + " " + e.getMessage());
        }
    }

    /** 把 src 目录下的文件 (含子目录) 复制到 dest 目录 */
    public static void copyDir(String src, String dest, Context context) {
        File[] children = new File(src).listFiles();
        // A src that is not a directory, or cannot be listed, copies nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Mirrors each child's name under dest. Subdirectories recurse, and copyFile creates
            // the target's parent directories as needed.
            String target = new File(dest, child.getName()).getPath();
            if (child.isDirectory()) {
                copyDir(child.getPath(), target, context);
            } else {
                copyFile(child.getPath(), target);
            }
        }
    }
}
