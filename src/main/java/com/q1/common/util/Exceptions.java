/*
 * Helper that throws IllegalArgumentException with the given message; it never returns normally.
 */
package com.q1.common.util;

public class Exceptions {
    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
