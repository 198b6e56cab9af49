/*
 * Static helpers: isDebug returns BuildConfig.DEBUG, and the log methods pass straight to Log.d
 * and Log.e.
 */
package com.renrolin.pushnotification;

import android.util.Log;

public class Utile {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
