/*
 * Gates every android.util.Log call behind one static switch that setEnabled flips, so nothing is
 * printed until it is turned on. Each output method checks the switch itself, and the alias
 * methods pass through to log or d. formatBytes renders byte data as a name, a length and
 * uppercase hex pairs; the list and alias variants all feed it.
 */
package com.caltevan.bsbandlib.c;

import android.util.Log;

import java.util.ArrayList;

/**
 * The SDK's log output, off until loadConfig(SdkConfig.LOG_ENABLED); plus byte formatting for it.
 */
public class BSLogger {
    /**
     * Read by every output method on each call; false drops the message before it reaches Log.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null", so Log is never handed
            // null.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * "name[n]: 0A 1B ..." , or "name: null".
     */
    public static String formatBytes(byte[] data, String name) {
        if (data == null) {
            return name + ": null";
        }
        StringBuilder sb = new StringBuilder(name).append('[').append(data.length).append("]:");
        for (byte b : data) {
            // Masking with 0xFF stops negative bytes from sign-extending: (byte) -1 prints FF
            // rather than FFFFFFFF. For example {10, -1} named "x" gives "x[2]: 0A FF".
            sb.append(String.format(" %02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String formatByteArray(byte[] data, String name) {
        return formatBytes(data, name);
    }

    public static String bytesToString(byte[] data, String name) {
        return formatBytes(data, name);
    }

    public static String formatByteList(ArrayList<Byte> data, String name) {
        if (data == null) {
            // A null list gets the same "name: null" text as a null array.
            return formatBytes(null, name);
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            // Each element is unboxed, so a null element in the list throws NullPointerException
            // here.
            bytes[i] = data.get(i);
        }
        return formatBytes(bytes, name);
    }
}
