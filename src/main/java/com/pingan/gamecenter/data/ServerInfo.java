/*
 * Holds the server time as a string, parsed from JSON of the form {"timeStamp": ...} and read back
 * through getTimeStamp.
 */
package com.pingan.gamecenter.data;

/**
 * 服务器信息
 */
public class ServerInfo {
    /** The server's time in seconds. */
    private String timeStamp;

    public String getTimeStamp() {
        return timeStamp;
    }
}
