/*
 * Wraps one private SharedPreferences file with typed get and put methods for long and String
 * values; each call looks the file up again from the given Context.
 */
package com.bradalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the SDK keeps across runs (user id, tokens, expiry times), all in one preferences file.
 */
public class PreferencesUtils {
    /**
     * Renaming this points every key at a new, empty file.
     */
    private static final String FILE = "ac_sdk_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after a put already sees the new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
