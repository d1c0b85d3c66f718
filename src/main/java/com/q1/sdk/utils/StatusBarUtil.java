/*
 * Sets the activity window's status bar colour from a colour resource id, which ContextCompat
 * resolves against the activity's theme.
 */
package com.q1.sdk.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class StatusBarUtil {
    public static void setStatusBarColor(Activity activity, int colorId) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }
}
