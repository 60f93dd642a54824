/*
 * Static holder for the sign; it stays null until some code assigns it.
 */
package com.pingan.gamecenter.util;

public final class SignUtil {
    /** The app's sign, read from res/raw/wlt_app_sign at start. */
    public static String appSign;
}
