/*
 * Static helpers over the default SharedPreferences; every call resolves the preferences again
 * through the application context, and writes use apply, so they reach disk asynchronously.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrezo.reader.app.App;

/**
 * 应用的默认 SharedPreferences；不带 Context 的方法使用应用 Context
 */
public class Preferences {

    private static SharedPreferences prefs(Context context) {
        // Using the application context means any Context passed, such as an Activity, selects the
        // same default file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences prefs() {
        return prefs(App.getInstance());
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putInt(String key, int value) {
        putInt(App.getInstance(), key, value);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void put(String key, Object value) {
        put(App.getInstance(), key, value);
    }

    /**
     * 按值的类型保存：int、long、boolean，其余按字符串
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Types are checked in order; a Float or Double, for example, falls to the last branch and
        // 1.5f is stored as the string 1.5.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Reading a key back with a getter of a different type than it was stored with, such
            // as getInt on a string, throws ClassCastException.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
