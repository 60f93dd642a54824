// Stand-in for the share SDK's PlatformConfig (com.umeng.socialize), which no registry serves: it
// keeps the keys of each share platform that the app configures.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<String, String[]> platforms = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        platforms.put("weixin", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        platforms.put("qzone", new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        platforms.put("sina", new String[]{appKey, appSecret, redirectUrl});
    }
}
