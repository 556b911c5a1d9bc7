/*
 * Process-wide in-memory cache of reader settings and related values, held in one SparseArray
 * keyed by small int constants. Display metrics and the channel are computed on first request and
 * then kept. Reader settings, the saved string and the string array enter the cache only through
 * their setters. getReaderSettings falls back to values stored in CacheUtils, and saveSettings
 * writes the current settings back there, so a caller changes settings with setReaderSettings and
 * then calls saveSettings to persist them.
 */
package app.settings;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ScreenUtils;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.writer.ui.model.UserSetting;

public class SettingsCache {
    private static SettingsCache instance = new SettingsCache();
    SparseArray<Object> cache = new SparseArray<>();

    // keys into the cache
    private static final int E_CHANNEL = 2;
    private static final int E_METRICS = 0;
    private static final int E_SETTINGS = 3;
    private static final int E_SAVED = 4;
    private static final int E_STRING_ARRAY = 5;

    public static SettingsCache getInstance() {
        // instance is already built at class load, so this branch only runs if it was somehow
        // null.
        if (instance == null) {
            synchronized (SettingsCache.class) {
                if (instance == null) {
                    instance = new SettingsCache();
                }
            }
        }

        return instance;
    }

    private SettingsCache() {
    }

    public void setStringArray(String[] array) {
        cache.put(E_STRING_ARRAY, array);
    }

    public DisplayMetrics getMetrics() {
        DisplayMetrics metrics;
        // A null entry means not yet computed; after the first call the stored metrics are reused
        // even if the screen changes later.
        if (cache.get(E_METRICS) == null) {
            metrics = ScreenUtils.getDisplayMetrics(App.getInstance());
            setMetrics(metrics);
        } else {
            metrics = (DisplayMetrics) cache.get(E_METRICS);
        }

        return metrics;
    }

    public UserSetting getReaderSettings() {
        if (cache.get(E_SETTINGS) != null) {
            return (UserSetting) cache.get(E_SETTINGS);
        }

        // not cached: read the stored values, without caching them
        UserSetting settings = new UserSetting();
        CacheUtils cacheManager = CacheUtils.getInstance();
        settings.fontIndex = cacheManager.getInt("fontSetting", 3);
        settings.lightIndex = cacheManager.getInt("lightSetting", -1);
        settings.styleIndex = cacheManager.getInt("styleSetting", 0);
        // Without a cached entry each call returns a fresh object, so edits to it are lost unless
        // passed to setReaderSettings.
        return settings;
    }


    public String getSavedString() {
        if (cache.get(E_SAVED) != null) {
            return (String) cache.get(E_SAVED);
        }

        return null;
    }

    public String[] getStringArray() {
        if (cache.get(E_STRING_ARRAY) != null) {
            return (String[]) cache.get(E_STRING_ARRAY);
        }

        return null;
    }

    public void saveSettings() {
        // With nothing cached this writes back the values just read, or the defaults if none were
        // stored.
        UserSetting settings = getReaderSettings();
        CacheUtils cacheManager = CacheUtils.getInstance();
        cacheManager.putInt("fontSetting", settings.fontIndex);
        cacheManager.putInt("lightSetting", settings.lightIndex);
        cacheManager.putInt("styleSetting", settings.styleIndex);
    }

    public void setSavedString(String saved) {
        cache.put(E_SAVED, saved);
    }

    public void setReaderSettings(UserSetting e) {
        // Null is ignored, so this setter cannot clear a cached entry.
        if (e == null) return;
        cache.put(E_SETTINGS, e);
    }

    public String getChannel() {
        if (cache.get(E_CHANNEL) != null) {
            return cache.get(E_CHANNEL).toString();
        }

        String c = AppUtil.readChannelFile();
        // An empty or missing channel file gives the fixed default; line breaks are then stripped,
        // e.g. "700123\n" becomes "700123", and the result stays cached for the life of the
        // process.
        c = TextUtils.isEmpty(c) ? "700001" : c;
        c = c.replaceAll("\n", "");
        cache.put(E_CHANNEL, c);
        return c;
    }

    public void setMetrics(DisplayMetrics metrics) {
        cache.put(E_METRICS, metrics);
    }
}
