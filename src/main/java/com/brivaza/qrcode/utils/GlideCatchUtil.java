/*
 * Reports and clears Glide's disk cache, located as the default folder inside the app's cache
 * directory. The size is the recursive sum of file lengths, formatted in binary units; clearing
 * starts a new thread on each call.
 */
package com.brivaza.qrcode.utils;

import com.brivaza.qrcode.base.BaseApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's disk cache.
 */
public class GlideCatchUtil {

    private static final GlideCatchUtil INSTANCE = new GlideCatchUtil();

    public static GlideCatchUtil getInstance() {
        return INSTANCE;
    }

    private File cacheDir() {
        return new File(BaseApplication.applicationContext.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
    }

    public String getCacheSize() {
        return formatSize(folderSize(cacheDir()));
    }

    /**
     * Clears the disk cache off the main thread, as Glide requires.
     */
    public void cleanCatchDisk() {
        new Thread(() -> Glide.get(BaseApplication.applicationContext).clearDiskCache()).start();
    }

    static long folderSize(File file) {
        if (file.isFile()) return file.length();
        long size = 0;
        // A missing folder yields null here, so it counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += folderSize(child);
        }
        return size;
    }

    static String formatSize(long size) {
        // Under 1 KB the count is printed whole, e.g. 512Byte.
        if (size < 1024) return size + "Byte";
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit is GB: 1536 gives 1.50KB, and
        // anything beyond a GB stays in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
