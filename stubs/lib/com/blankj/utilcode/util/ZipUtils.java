// Stands in for blankj utilcode's ZipUtils.unzipFile, over java.util.zip; null when it fails.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
    private ZipUtils() {
    }

    public static List<File> unzipFile(String zipFilePath, String destDirPath) {
        List<File> files = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(zipFilePath))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().contains("../")) continue;
                File file = new File(destDirPath, entry.getName());
                files.add(file);
                if (entry.isDirectory()) {
                    if (!FileUtils.createOrExistsDir(file.getPath())) return null;
                } else if (!FileIOUtils.writeFileFromIS(file.getPath(), zip.getInputStream(entry))) {
                    return null;
                }
            }
            return files;
        } catch (IOException e) {
            return null;
        }
    }
}
