/*
 * Maps an enum constant's name to a raw resource id in this app's package; an unknown name yields
 * 0, as getIdentifier answers.
 */
package com.pingan.jkframe.resource;

import android.content.Context;

public final class ResourceUtil {

    /** Looks the raw resource up by the name of the given enum constant. */
    public static int getRawId(Context context, Enum<?> rawId) {
        return context.getResources().getIdentifier(rawId.name(), "raw", context.getPackageName());
    }
}
