package com.orange.phone.settings.widget;

import com.orange.phone.settings.CachedBooleanPreference;

/**
 * Item with a switch view whose state is bound to a CachedBooleanPreference.
 */
public class SwitchItem extends SettingsItem {
    /**
     * The switch state is read from and bound to this preference by the adapter.
     */
    private final CachedBooleanPreference setting;

    public SwitchItem(CachedBooleanPreference setting) {
        this.setting = setting;
    }

    public CachedBooleanPreference getSetting() {
        return setting;
    }
}
