package com.caltevan.bsbandlib.log;

import com.caltevan.bsbandlib.c.BSLogger;

/**
 * Logging for the network requests; follows BSLogger's switch.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        BSLogger.log(tag, msg);
    }

    public static void logException(String tag, String msg, Exception e) {
        BSLogger.error(tag, msg + (e == null ? "" : " " + e));
    }
}
