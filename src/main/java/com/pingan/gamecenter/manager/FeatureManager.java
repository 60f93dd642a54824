/*
 * One static flag shared by the whole process; it starts false and nothing here sets it.
 */
package com.pingan.gamecenter.manager;

public final class FeatureManager {
    public static boolean enabled;
}
