/*
 * Holds the StartScreenChoice preference in memory, with one cached instance per key in a static
 * map, and stores it in SharedPreferences as the enum ordinal. load reads the preference only on
 * the first call for a key. save persists the new ordinal and updates or creates the cached entry.
 */
package com.orange.phone.settings;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the start screen preference in memory, per key.
 * The value is stored in the preferences as the enum ordinal.
 */
class StartScreenCache extends CachedSetting {
    /**
     * Lives for the whole process and is keyed by preference key alone.
     */
    private static final Map cache = new HashMap();
    
    StartScreenCache(SharedPreferences preferences, String key, UserSettings.StartScreenChoice defaultValue) {
        super(preferences, key, defaultValue, null);
    }
    
    static UserSettings.StartScreenChoice load(SharedPreferences preferences, String key, UserSettings.StartScreenChoice defaultValue) {
        // When preferences are missing, the default is returned and nothing is cached.
        if (preferences == null) {
            return defaultValue;
        }
        StartScreenCache cached = (StartScreenCache) cache.get(key);
        if (cached == null) {
            // Decodes the ordinal by indexing values(), so the stored int must lie within the
            // enum's range; a missing key yields the default.
            int ordinal = preferences.getInt(key, defaultValue.ordinal());
            UserSettings.StartScreenChoice value = UserSettings.StartScreenChoice.values()[ordinal];
            cached = new StartScreenCache(preferences, key, value);
            cache.put(key, cached);
            return value;
        }
        return (UserSettings.StartScreenChoice) cached.getValue();
    }
    
    static synchronized void save(SharedPreferences preferences, String key, UserSettings.StartScreenChoice value) {
        if (preferences == null) {
            return;
        }
        // Persisted in the background with apply, while the in-memory value changes immediately.
        preferences.edit().putInt(key, value.ordinal()).apply();
        StartScreenCache cached = (StartScreenCache) cache.get(key);
        if (cached == null) {
            cached = new StartScreenCache(preferences, key, value);
            cache.put(key, cached);
        } else {
            cached.setValue(value);
        }
    }
}
