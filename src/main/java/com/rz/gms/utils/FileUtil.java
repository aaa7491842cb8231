/*
 * Reads and writes whole UTF-8 text files under a directory, logging IO errors instead of throwing
 * them.
 */
package com.rz.gms.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileUtil {
    public static void writeFile(String dir, String name, String content) {
        try {
            Path path = Paths.get(dir, name);
            // Creates any missing parent directories. Files.write then replaces an existing file's
            // contents.
            Files.createDirectories(path.getParent());
            Files.write(path, content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Failures are only logged, so the caller cannot tell that the write failed.
            LogUtils.e("FileUtil", "writeFile: " + e);
        }
    }

    /**
     * Returns null when the file can't be read.
     */
    public static String readFile(String dir, String name) {
        try {
            // A missing or unreadable file ends in the catch block below and yields null.
            return new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("FileUtil", "readFile: " + e);
            return null;
        }
    }
}
