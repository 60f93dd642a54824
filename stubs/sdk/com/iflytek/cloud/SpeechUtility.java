// Stand-in for the speech SDK's SpeechUtility (com.iflytek.cloud), which no registry serves: it
// keeps the one utility created with the app's parameters. It recognises no speech.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
