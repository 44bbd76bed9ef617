/*
 * Static helpers over one private SharedPreferences file, so every key read or written here shares
 * a single store. Each call looks the preferences up again from the given Context. Writes go
 * through a new editor and are committed with apply(), which updates memory at once and saves to
 * disk in the background. Getters return the caller's default when the key is absent.
 */
package com.raltania.magnifier.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefaults {

    private final static String PREFS_NAME = "Magnifier";

    /**
     * Private constructor stops instantiation, since every member is static.
     */
    private UserDefaults() {
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // A null value is skipped, so any string already stored under the key stays; use removeKey
        // to clear it.
        if (value != null)
            prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.remove(key);
        prefsEditor.apply();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException rather
     * than returning the default.
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mPrefs.getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mPrefs.getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // Stored as an int; reading the same key with getLong instead of getInt throws
        // ClassCastException, because the stored type must match.
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mPrefs.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mPrefs.getLong(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // Saved as a float, so a value such as 0.1 comes back with float precision only.
        prefsEditor.putFloat(key, value);
        prefsEditor.apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mPrefs.getFloat(key, defaultValue);
    }


}
