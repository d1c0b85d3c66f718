/*
 * Debounces clicks per view, using the monotonic elapsedRealtime clock and a static weak map from
 * each view to its last accepted click. Only accepted clicks update the map, so taps at 0, 500 and
 * 1000 ms give accepted, dropped, accepted: 1000 − 0 is not below 1000.
 */
package com.q1.sdk.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops a click that comes within a second of the last one taken on the same view.
 */
public class AntiShakeUtils {
    private static final long INTERVAL = 1000;
    /**
     * Weak keys let a view be collected once nothing else holds it. WeakHashMap is not
     * synchronised, so calls come from one thread, the UI thread.
     */
    private static final Map<View, Long> sLastClicks = new WeakHashMap<>();

    public static boolean isInvalidClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClicks.get(view);
        // A dropped click leaves the stored time unchanged, so steady tapping cannot extend the
        // window forever.
        if (last != null && now - last < INTERVAL) {
            return true;
        }
        sLastClicks.put(view, now);
        return false;
    }
}
