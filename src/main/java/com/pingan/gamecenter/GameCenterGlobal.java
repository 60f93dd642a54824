/*
 * Holds process-wide static values that any code may read or assign; none is set here, so each
 * stays null until some code assigns it.
 */
package com.pingan.gamecenter;

import android.content.Context;

/**
 * 游戏中心的全局数据
 */
public final class GameCenterGlobal {
    public static Object cachedData;
    public static Context appContext;
    public static String channelId;

    /**
     * Answers the field as it stands, which is null before any assignment.
     */
    public static String getChannelId() {
        return channelId;
    }
}
