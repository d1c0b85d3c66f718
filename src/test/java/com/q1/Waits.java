/*
 * Polls a condition every 10 ms for up to 10 seconds and idles Robolectric's main looper between
 * checks, so that work posted to the main thread from other threads runs. Passing the deadline
 * fails the test with "timed out".
 */
package com.q1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, while the SDK's worker threads and the stand-in
 * answer in real time.
 */
public class Waits {
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a failed check, so a condition that already holds
            // returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Under Robolectric, posted main-thread tasks run only when the test idles the looper.
            // Without this call, answers delivered on the main thread would never change the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the real worker threads and the server time to progress
                // between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
