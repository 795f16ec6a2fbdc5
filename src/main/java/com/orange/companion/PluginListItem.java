/*
 * A chooser dialog row built from a plugin's label and icon; it keeps the CompanionPlugin that the
 * click handler launches.
 */
package com.orange.companion;

import android.graphics.drawable.Drawable;

import com.orange.phone.dialog.IconTextItem;

class PluginListItem extends IconTextItem {
    private CompanionPlugin plugin;

    PluginListItem(String label, Drawable icon, CompanionPlugin plugin2) {
        super(label, null, icon);
        this.plugin = plugin2;
    }

    public CompanionPlugin getPlugin() {
        return this.plugin;
    }
}
