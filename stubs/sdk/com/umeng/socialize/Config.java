// Stand-in for the share SDK's Config (com.umeng.socialize), which no registry serves: the two
// switches that the app sets, kept as plain fields.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
    public static boolean isJumptoAppStore;
}
