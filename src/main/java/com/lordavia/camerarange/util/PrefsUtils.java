/*
 * Reads and writes the default preferences file through the application instance, so it works only
 * after BaseApplication.onCreate has set that instance. Writes use apply, which changes the
 * in-memory values at once and saves to disk in the background.
 */
package com.lordavia.camerarange.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.camerarange.BaseApplication;
import com.lordavia.camerarange.constant.PrefKeys;

/**
 * Values kept in the default preferences file.
 */
public class PrefsUtils {

    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
    }

    /** Returns 0 when the key is unset. */
    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }
}
