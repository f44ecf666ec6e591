package com.bradalin.utils;

import android.util.Log;

/**
 * Debug log of the SDK.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // A null msg is logged as the text "null".
        Log.d(tag, String.valueOf(msg));
    }
}
