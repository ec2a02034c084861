package com.velsavio.nativeJNI;

import android.util.Log;

/**
 * Stand-in for the game's native engine entry points (JNI). The engine is not part of this
 * project: each call is only logged with its arguments under the tag CocoJNI.
 */
public class CocoJNI {
    private static final String TAG = "CocoJNI";

    public static void MsetInAppResponce(int value, int callback, int self, String id) {
        Log.i(TAG, "MsetInAppResponce(" + value + ", " + callback + ", " + self + ", " + id + ")");
    }

    public static void MshowUpSellScreen() {
        Log.i(TAG, "MshowUpSellScreen()");
    }

    public static void McallUpSellInApp() {
        Log.i(TAG, "McallUpSellInApp()");
    }
}
