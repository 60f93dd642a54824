/*
 * init starts PushService so push polling runs apart from any screen; AppStartTest checks this
 * start.
 */
package com.pingan.gamehall.util;

import android.content.Context;
import android.content.Intent;

import com.pingan.gamehall.push.PushService;

/**
 * 启动应用在界面之外运行的部分
 */
public final class AppInitializer {

    public static void init(Context context) {
        context.startService(new Intent(context, PushService.class));
    }
}
