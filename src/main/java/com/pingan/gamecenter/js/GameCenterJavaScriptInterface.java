/*
 * Gives page scripts access to the hosting Activity; loadDeviceInfo builds a fresh DeviceInfo from
 * the activity's package name and DeviceUtils on every call, so nothing is cached between calls.
 */
package com.pingan.gamecenter.js;

import android.app.Activity;

import com.pingan.gamecenter.data.DeviceInfo;
import com.pingan.gamecenter.view.GameWebView;
import com.pingan.jkframe.util.DeviceUtils;

/**
 * 页面JS调用的接口
 */
public class GameCenterJavaScriptInterface {
    protected final Activity activity;

    public GameCenterJavaScriptInterface(Activity activity, GameWebView webView) {
        this.activity = activity;
    }

    /** The device as it is now. */
    public DeviceInfo loadDeviceInfo() {
        // The device id may be a saved random UUID, and the track may be "" or null, as
        // DeviceUtils answers them.
        return new DeviceInfo(activity.getPackageName(), DeviceUtils.getDeviceId(activity),
                DeviceUtils.getTrack(activity));
    }
}
