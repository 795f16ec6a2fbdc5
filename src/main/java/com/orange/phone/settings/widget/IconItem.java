package com.orange.phone.settings.widget;

/**
 * Item with an icon.
 */
public class IconItem extends SettingsItem {
    /**
     * Leading icon, separate from the trailing iconResId of the base class.
     */
    int iconResId2;

    public IconItem(int iconResId) {
        this.iconResId2 = iconResId;
    }
}
