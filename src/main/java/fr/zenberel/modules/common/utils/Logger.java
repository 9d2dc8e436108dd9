/*
 * Logs warnings under one tag. The format must be a valid String.format pattern for its arguments,
 * since a stray % throws instead of logging. A Throwable passed second picks the overload that
 * logs it with its stack trace.
 */
package fr.zenberel.modules.common.utils;

import android.util.Log;

/** Logs messages built with String.format. */
public class Logger {

    private static final String TAG = "ModulesCommon";

    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void warn(String format, Throwable throwable, Object... args) {
        Log.w(TAG, String.format(format, args), throwable);
    }
}
