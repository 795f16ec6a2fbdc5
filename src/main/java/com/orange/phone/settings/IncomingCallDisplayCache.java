/*
 * Caches the IncomingCallDisplayChoice setting, stored in SharedPreferences as the enum ordinal,
 * in a static map keyed by preference key. The first load for a key reads the ordinal and caches
 * the enum; later loads return the cached object. save persists the ordinal and keeps the cached
 * entry in step.
 */
package com.orange.phone.settings;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the incoming call display preference in memory, per key.
 * The value is stored in the preferences as the enum ordinal.
 */
class IncomingCallDisplayCache extends CachedSetting {
    /**
     * Static, so every caller of load or save for the same key shares one cached entry.
     */
    private static final Map cache = new HashMap();
    
    IncomingCallDisplayCache(SharedPreferences preferences, String key, UserSettings.IncomingCallDisplayChoice defaultValue) {
        super(preferences, key, defaultValue, null);
    }
    
    static UserSettings.IncomingCallDisplayChoice load(SharedPreferences preferences, String key, UserSettings.IncomingCallDisplayChoice defaultValue) {
        // A null preferences object is used while storage is unavailable: the default is returned
        // and the map is left empty.
        if (preferences == null) {
            return defaultValue;
        }
        IncomingCallDisplayCache cached = (IncomingCallDisplayCache) cache.get(key);
        if (cached == null) {
            // For example, if the key is absent and the default has ordinal 0, getInt returns 0
            // and values()[0] is that same default. Any stored int must be a valid ordinal of this
            // enum.
            int ordinal = preferences.getInt(key, defaultValue.ordinal());
            UserSettings.IncomingCallDisplayChoice value = UserSettings.IncomingCallDisplayChoice.values()[ordinal];
            cached = new IncomingCallDisplayCache(preferences, key, value);
            cache.put(key, cached);
            return value;
        }
        return (UserSettings.IncomingCallDisplayChoice) cached.getValue();
    }
    
    static synchronized void save(SharedPreferences preferences, String key, UserSettings.IncomingCallDisplayChoice value) {
        if (preferences == null) {
            return;
        }
        // The ordinal is written with apply, so it reaches disk in the background, while the cache
        // is updated at once.
        preferences.edit().putInt(key, value.ordinal()).apply();
        IncomingCallDisplayCache cached = (IncomingCallDisplayCache) cache.get(key);
        if (cached == null) {
            cached = new IncomingCallDisplayCache(preferences, key, value);
            cache.put(key, cached);
        } else {
            // The entry was created without a listener, so this only replaces its value.
            cached.setValue(value);
        }
    }
}
