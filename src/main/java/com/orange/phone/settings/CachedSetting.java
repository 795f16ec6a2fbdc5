/*
 * Base for one in-memory setting: it holds a preference key, the current value and an optional
 * change listener. setValue calls the listener before storing the new value.
 */
package com.orange.phone.settings;

import android.content.SharedPreferences;

abstract class CachedSetting {
    final SharedPreferences preferences;
    final String key;
    private Object value;
    private final SettingChangeListener listener;

    CachedSetting(SharedPreferences prefs, String key, Object defaultValue, SettingChangeListener l) {
        preferences = prefs;
        this.key = key;
        value = defaultValue;
        listener = l;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object newValue) {
        // Compares by reference, so an equal but distinct object still triggers the listener; with
        // no listener the value is simply replaced.
        if (listener != null && value != newValue) {
            listener.onSettingChanged(key, newValue);
        }
        value = newValue;
    }
}
