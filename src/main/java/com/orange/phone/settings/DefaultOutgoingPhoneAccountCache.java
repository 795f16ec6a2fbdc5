/*
 * Reads and writes a DefaultOutgoingPhoneAccount enum in SharedPreferences as its ordinal, and
 * keeps one cached instance per key in a static map so that later reads skip the preferences. load
 * reads the preference and fills the map on the first request for a key. save writes the ordinal
 * and then creates or updates the cached entry, so a load after a save returns the saved value.
 */
package com.orange.phone.settings;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the default outgoing phone account preference in memory, per key.
 * The value is stored in the preferences as the enum ordinal.
 */
class DefaultOutgoingPhoneAccountCache extends CachedSetting {
    /**
     * One map for all keys of this type; once a key is cached, load returns the cached value
     * whatever preferences object is passed.
     */
    private static final Map cache = new HashMap();
    
    DefaultOutgoingPhoneAccountCache(SharedPreferences preferences, String key, UserSettings.DefaultOutgoingPhoneAccount defaultValue) {
        // No listener is passed, so setValue only replaces the stored value.
        super(preferences, key, defaultValue, null);
    }
    
    static UserSettings.DefaultOutgoingPhoneAccount load(SharedPreferences preferences, String key, UserSettings.DefaultOutgoingPhoneAccount defaultValue) {
        // Without preferences nothing is read or cached, and the caller's default comes back.
        if (preferences == null) {
            return defaultValue;
        }
        DefaultOutgoingPhoneAccountCache cached = (DefaultOutgoingPhoneAccountCache) cache.get(key);
        if (cached == null) {
            // A missing key falls back to the default's ordinal, so values()[ordinal] returns the
            // default itself; a stored int outside the enum's range makes the array index throw.
            int ordinal = preferences.getInt(key, defaultValue.ordinal());
            UserSettings.DefaultOutgoingPhoneAccount value = UserSettings.DefaultOutgoingPhoneAccount.values()[ordinal];
            cached = new DefaultOutgoingPhoneAccountCache(preferences, key, value);
            cache.put(key, cached);
            return value;
        }
        return (UserSettings.DefaultOutgoingPhoneAccount) cached.getValue();
    }
    
    static synchronized void save(SharedPreferences preferences, String key, UserSettings.DefaultOutgoingPhoneAccount value) {
        if (preferences == null) {
            return;
        }
        // apply writes in the background, and the cache below is updated at once so the next load
        // sees the new value without waiting for the disk.
        preferences.edit().putInt(key, value.ordinal()).apply();
        DefaultOutgoingPhoneAccountCache cached = (DefaultOutgoingPhoneAccountCache) cache.get(key);
        if (cached == null) {
            cached = new DefaultOutgoingPhoneAccountCache(preferences, key, value);
            cache.put(key, cached);
        } else {
            cached.setValue(value);
        }
    }
}
