// Stands in for blankj utilcode's FileUtils (the members the app calls), over java.io.File.
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean isFileExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    public static boolean isFile(String filePath) {
        return filePath != null && new File(filePath).isFile();
    }

    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null) return false;
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean deleteFile(String filePath) {
        if (filePath == null) return false;
        File file = new File(filePath);
        return !file.exists() || file.isFile() && file.delete();
    }

    public static boolean deleteDir(String dirPath) {
        return dirPath != null && deleteDir(new File(dirPath));
    }

    private static boolean deleteDir(File dir) {
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() ? !file.delete() : !deleteDir(file)) return false;
            }
        }
        return dir.delete();
    }
}
