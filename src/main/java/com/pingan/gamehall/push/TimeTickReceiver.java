/*
 * On each broadcast it asks the system to start PushService; if the service is already running,
 * this only delivers another start command to it.
 */
package com.pingan.gamehall.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 每分钟的时间广播：保证推送轮询服务在运行
 */
public class TimeTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PushService.class));
    }
}
