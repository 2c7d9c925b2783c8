package com.welvivex.ipa.bluetooth.util;

import android.util.Log;

/**
 * Log wrappers for the notification and ANCS code.
 */
public class LogTool {

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
