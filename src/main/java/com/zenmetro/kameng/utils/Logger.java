/*
 * Static shortcuts over android.util.Log in which two names share each level: d and debug log at
 * debug, info and log at info. Either name gives the same output, and the one-argument log uses a
 * fixed tag.
 */
package com.zenmetro.kameng.utils;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log; a null message is logged as "null".
 */
public class Logger {

    private static final String TAG = "kameng";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
