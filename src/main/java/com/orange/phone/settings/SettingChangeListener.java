/*
 * Callback for a setting whose value changed, given its key and new value.
 */
package com.orange.phone.settings;

public interface SettingChangeListener {

    void onSettingChanged(String key, Object newValue);
}
