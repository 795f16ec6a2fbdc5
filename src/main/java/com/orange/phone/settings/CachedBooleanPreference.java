package com.orange.phone.settings;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached boolean preferences. A caching system for boolean preferences.
 */
public class CachedBooleanPreference extends CachedSetting {

    // key -> CachedBooleanPreference
    private static final Map<String, CachedSetting> cache = new HashMap<>();

    /**
     * A cached boolean setting keyed by its preference key.
     */
    public CachedBooleanPreference(final SharedPreferences preferences, final String key, final Boolean value, final SettingChangeListener settingChangeListener) {
        super(preferences, key, value, settingChangeListener);
    }

    /**
     * Writes through to SharedPreferences and the shared cache. A null listener is passed, so an
     * entry created here has no listener.
     */
    public static synchronized void setValue(CachedBooleanPreference preference, boolean value) {
        putValue(preference.preferences, preference.key, value, null);
    }


    /**
     * Returns the value of the setting, by first checking if it exists in the cache,
     * if it does not, reading the value in the SharedPreferences and caching it.
     */
    public static boolean getValue(final SharedPreferences preferences, final String key, final boolean defaultValue, final SettingChangeListener listener) {
        // Not synchronized, unlike putValue. The cache is a static HashMap shared by all keys, and
        // the first listener registered for a key is kept.
        if (preferences == null) {
            // no preferences: the default value is returned
            return defaultValue;
        }

        // The cast fails if another CachedSetting type was stored under the same key.
        CachedBooleanPreference preference = ((CachedBooleanPreference) cache.get(key));
        if (preference == null) {
            boolean value = preferences.getBoolean(key, defaultValue);
            cache.put(key, new CachedBooleanPreference(preferences, key, value, listener));
            return value;
        }
        return (Boolean) preference.getValue();
    }

    /**
     * Writes the value to the SharedPreferences and updates the cached setting,
     * creating it if it is not cached yet.
     */
    static synchronized void putValue(final SharedPreferences preferences, final String key, final boolean aValue, final SettingChangeListener settingChangeListener) {
        if (preferences == null) {
            return;
        }
        // apply() writes asynchronously. The cache is updated right after, so reads see the new
        // value before it reaches disk.
        preferences.edit().putBoolean(key, aValue).apply();

        CachedBooleanPreference preference = ((CachedBooleanPreference) cache.get(key));
        if (preference == null) {
            CachedBooleanPreference cachedPreference = new CachedBooleanPreference(preferences, key, aValue, settingChangeListener);
            cache.put(key, cachedPreference);
        } else {
            preference.setValue(aValue);
        }

    }


    /**
     * Ensures that an entry exists for the key. It returns null when preferences is null, because
     * nothing is cached then.
     */
    public static CachedBooleanPreference getOrCreate(final SharedPreferences preferences, final String key, final boolean value, final SettingChangeListener settingChangeListener) {
        getValue(preferences, key, value, settingChangeListener);
        return (CachedBooleanPreference) cache.get(key);
    }

}
