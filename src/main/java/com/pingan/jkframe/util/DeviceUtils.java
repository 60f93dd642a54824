/*
 * Supplies the two identifiers sent with device info: a device id and the install channel, read
 * from manifest meta-data.
 */
package com.pingan.jkframe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息
 */
public final class DeviceUtils {

    /**
     * The device's ANDROID_ID or, on a device that has none, an id made once for this install and
     * kept in the app's preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the saved id; whitespace counts as non-empty
        // here.
        if (!StringUtil.isEmpty(androidId)) {
            return androidId;
        }
        // A separate "device" preferences file keeps this id apart from the objects
        // SharedPreferencesManager saves.
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        // Only the first call on a device without an ANDROID_ID makes a UUID; synchronized keeps
        // two threads from making two different ones.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so the next call reads this id even
            // before the disk write ends.
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    /** The channel that the app was installed through: the manifest's TD_CHANNEL_ID. */
    public static String getTrack(Context context) {
        try {
            // When the meta-data lacks TD_CHANNEL_ID, getString answers null rather than "".
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("TD_CHANNEL_ID");
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package manager does not know this app's own package.
            return "";
        }
    }
}
