/*
 * Creates a named folder under the app's cache directory; AppContextUtil.init must run first.
 */
package com.pingan.jkframe.util;

import java.io.File;

/**
 * 缓存目录，位于应用的缓存目录之下
 */
public final class CacheUtil {

    /** Makes the cache folder under the app's cache directory. */
    public static void init(String dir) {
        // mkdirs answers false for a folder that already exists, and the answer is ignored, so
        // repeated init is harmless.
        new File(AppContextUtil.getContext().getCacheDir(), dir).mkdirs();
    }
}
