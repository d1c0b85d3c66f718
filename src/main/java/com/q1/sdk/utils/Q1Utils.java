/*
 * Reads the app id from the SDK config. It tells whether a package is installed by asking
 * PackageManager for that package's info, turning NameNotFoundException into false.
 */
package com.q1.sdk.utils;

import android.content.pm.PackageManager;

import com.q1.sdk.core.SdkManager;

public class Q1Utils {

    public static String getAppId() {
        return SdkManager.getConfig().getAppId();
    }

    /**
     * Whether the WeChat app is installed, so that it can take an H5 pay.
     */
    public static boolean supportWechat() {
        return isInstalled("com.tencent.mm");
    }

    /**
     * Whether the Alipay app is installed, so that it can take an H5 pay.
     */
    public static boolean supportAlipay() {
        return isInstalled("com.eg.android.AlipayGphone");
    }

    public static long stringTransitionLong(String value) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text; "10001"
        // gives 10001.
        return Long.parseLong(value);
    }

    /**
     * Flags 0 asks only for basic info; the call serves as an existence check, and the info itself
     * is discarded.
     */
    private static boolean isInstalled(String packageName) {
        try {
            SdkManager.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
