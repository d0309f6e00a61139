/*
 * Measures and clears cached files. getFolderSize walks a tree recursively to get a byte count,
 * and getFormatSize turns that count into display text. cleanInternalCache empties the internal
 * cache through deleteFolderFile. deleteFolderFile removes children before their parent, because a
 * folder can only be deleted once it is empty.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理
 */
public class FileUtil {

    /**
     * Total size in bytes of the files under dir; 0 for a missing folder.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null when the folder can't be read, and such a folder counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Bytes as text: "0KB" under 1 KB, then KB, MB, GB or TB with two decimals.
     */
    public static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return "0KB";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            // Each unit is checked before the next division: 1536 bytes gives kb 1.5 and mb below
            // 1, so the result is "1.50KB".
            return round(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return round(mb) + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return round(gb) + "GB";
        }
        return round(tb) + "TB";
    }

    private static String round(double d) {
        // Rounds half up and always shows two decimals, so 2 becomes "2.00".
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Empties the app's internal cache folder, keeping the folder itself.
     */
    public static void cleanInternalCache(Context context) {
        deleteFolderFile(context.getCacheDir().getAbsolutePath(), false);
    }

    /**
     * Deletes everything under path; the folder itself only when deleteThisPath is true.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always removed together with their contents, whatever
                    // deleteThisPath says.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        // A plain file passed in directly is deleted even when deleteThisPath is false.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }
}
