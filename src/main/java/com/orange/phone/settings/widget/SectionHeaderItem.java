package com.orange.phone.settings.widget;

/**
 * Item to be used for separating sections in the Settings screen.
 */
public class SectionHeaderItem extends SettingsItem {
}
