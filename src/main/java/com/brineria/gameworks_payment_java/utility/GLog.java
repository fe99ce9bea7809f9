package com.brineria.gameworks_payment_java.utility;

import android.util.Log;

/**
 * The SDK's log: Log and LogWarning print only while debug is on, LogError always prints.
 */
public class GLog {
    /**
     * Tag used by the overloads without a tag argument.
     */
    public static final String DEFAULT_TAG = "Gameworks";

    /**
     * Switched by Elysium.EnableDebug.
     */
    public static boolean isDebug = false;

    public static void Log(String msg) {
        Log(DEFAULT_TAG, msg);
    }

    public static void Log(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Warnings have no tag overload and always use DEFAULT_TAG.
     */
    public static void LogWarning(String msg) {
        if (isDebug) {
            Log.w(DEFAULT_TAG, msg);
        }
    }

    public static void LogError(String msg) {
        LogError(DEFAULT_TAG, msg);
    }

    public static void LogError(String tag, String msg) {
        // Errors skip the isDebug check, so they print even with debug off.
        Log.e(tag, msg);
    }
}
