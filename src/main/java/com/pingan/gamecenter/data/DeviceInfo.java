/*
 * Carries an immutable triple of package name, device id and track, all fixed by the constructor
 * and never changed afterwards.
 */
package com.pingan.gamecenter.data;

/**
 * 设备信息：与上传设备信息时相同的包名、设备ID和渠道
 */
public class DeviceInfo {
    private final String packageName;
    private final String deviceId;
    private final String track;

    /**
     * Stores the arguments as given; null values are kept.
     */
    public DeviceInfo(String packageName, String deviceId, String track) {
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.track = track;
    }
}
