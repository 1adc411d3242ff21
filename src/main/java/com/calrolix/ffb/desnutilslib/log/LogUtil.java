/*
 * Every debug-level alias (debug, log, print) forwards to d, and info forwards to i, so the single
 * isDebug check in d, i and error gates all output.
 */
package com.calrolix.ffb.desnutilslib.log;

import android.util.Log;

/**
 * Logcat output, silenced when isDebug is false.
 */
public class LogUtil {
    /**
     * Public and mutable, so any caller can switch logging on or off at runtime; it starts on.
     */
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
