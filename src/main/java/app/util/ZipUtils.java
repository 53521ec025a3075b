/*
 * Packs a list of files into one zip archive, one entry per file.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件
 */
public class ZipUtils {

    /** 把文件逐个按文件名放进 zipFile */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        // The stream closes even when a copy fails, which can leave a partial archive on disk.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Entries are named by file name only, so the archive is flat; two files with the
                // same name in different folders make ZipOutputStream throw a duplicate-entry
                // ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }
}
