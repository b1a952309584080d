/*
 * Sends debug and error messages to the Android log under one fixed tag.
 */
package com.velvonex.base.utils;

public final class Log {
    private static final String TAG = "JHLOG";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
