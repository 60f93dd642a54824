/*
 * loadConfig accepts a Context and returns at once, so calling it any number of times changes
 * nothing.
 */
package com.pingan.gamecenter;

import android.content.Context;

/**
 * The game center's settings. This app takes all of its settings from ApiUrlConfig and the
 * manifest, so there is none of its own to load.
 */
public final class GameCenterConfig {

    public static void loadConfig(Context context) {
    }
}
