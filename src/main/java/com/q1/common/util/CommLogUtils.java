/*
 * Thin wrappers over android.util.Log that put every message under TAG, so one logcat filter shows
 * all SDK output.
 */
package com.q1.common.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class CommLogUtils {
    private static final String TAG = "Q1SDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
