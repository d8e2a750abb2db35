/*
 * Measures and clears the app's cache directories. The internal one is always included, and the
 * external one only while external storage is mounted. Sizes are summed recursively and turned
 * into a readable string such as kilobytes or megabytes.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

/**
 * 描述： 应用缓存（内部与外部 cache 目录）的大小与清除
 */
public class CacheUtil {
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return Formatter.formatFileSize(context, size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * A null or missing path counts as 0 and a file counts as its length. A directory is the sum
     * of its children, found by recursion.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        for (File child : file.listFiles()) {
            size += folderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) return;
        // Each child is emptied before its own delete, so non-empty directories can be removed.
        // The cache root itself is kept.
        for (File child : dir.listFiles()) {
            deleteContents(child);
            child.delete();
        }
    }
}
