/*
 * Lazily created singleton wrapping a private preferences file named cache, built from the
 * application context, with typed get and put helpers.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrezo.reader.app.App;

/**
 * 本地开关与设置（提示是否已显示、阅读设置等）
 */
public class CacheUtils {

    private static volatile CacheUtils instance;
    private final SharedPreferences prefs;

    private CacheUtils(Context context) {
        prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static CacheUtils getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the second check inside the lock stops two threads creating separate
        // instances.
        if (instance == null) {
            synchronized (CacheUtils.class) {
                if (instance == null) {
                    instance = new CacheUtils(App.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and disk asynchronously, so a get right after sees the new
        // value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
