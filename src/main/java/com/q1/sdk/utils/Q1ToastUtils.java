/*
 * Shows a short toast through the application context held by SdkManager, so it needs no activity
 * but does need the SDK to be initialised.
 */
package com.q1.sdk.utils;

import android.widget.Toast;

import com.q1.sdk.core.SdkManager;

public class Q1ToastUtils {
    public static void showTips(String msg) {
        Toast.makeText(SdkManager.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
