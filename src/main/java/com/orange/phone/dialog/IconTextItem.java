/*
 * Row model for ItemListAdapter's secondary mode; a null subtitle hides the subtitle line.
 */
package com.orange.phone.dialog;

import android.graphics.drawable.Drawable;

public class IconTextItem {
    public String title;
    Drawable icon;
    String subtitle;

    public IconTextItem(String title, String sub, Drawable icon) {
        this.title = title;
        this.icon = icon;
        subtitle = sub;

    }
}
