package com.pingan.jkframe.util;

import java.io.File;

/**
 * 缓存目录，位于应用的缓存目录之下
 */
public final class CacheUtil {
    private static File cacheDir;

    public static void init(String dir) {
        cacheDir = new File(AppContextUtil.getContext().getCacheDir(), dir);
        cacheDir.mkdirs();
    }
}
