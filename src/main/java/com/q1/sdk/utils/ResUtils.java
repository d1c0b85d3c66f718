/*
 * Resolves a string resource through the application context held by SdkManager, so it works
 * without an activity.
 */
package com.q1.sdk.utils;

import com.q1.sdk.core.SdkManager;

public class ResUtils {
    public static String getString(int id) {
        return SdkManager.getApplication().getString(id);
    }
}
