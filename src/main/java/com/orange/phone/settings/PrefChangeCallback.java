/*
 * Receives the key and new value of a preference change it was registered for.
 */
package com.orange.phone.settings;

public interface PrefChangeCallback
{
    void onPrefChanged(String key, Object value);
}
