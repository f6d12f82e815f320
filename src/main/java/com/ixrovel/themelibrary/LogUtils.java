/*
 * Declares a varargs log method taking a message and parameters, plus a constant prefix length.
 */
package com.ixrovel.themelibrary;

public class LogUtils {

    private static final int tagLength = "uamp_".length();

    public static void log(String str, Object... params) {
    }
}
