/*
 * Resources built on the base context's assets, display metrics and configuration, sending color
 * and drawable lookups to ThemeUtils with the theme id and the resource's full name.
 */
package com.orange.phone.themes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

class ThemedResources extends Resources {
    private Context context;

    private int themeId;

    ThemedResources(Context context, int themeId) {
        super(context.getResources().getAssets(), context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        this.context = context;
        this.themeId = themeId;
    }

    @Override
    public int getColor(int colorId, Theme theme) {
        // getResourceName returns the package:type/entry form, which ThemeUtils receives along
        // with the id.
        String colorName = getResourceName(colorId);

        return ThemeUtils.getColor(context, themeId, colorId, colorName);
    }

    @Override
    public Drawable getDrawable(int resId, Theme theme) {
        String drawableName = getResourceName(resId);

        return ThemeUtils.loadDrawable(context, themeId, resId, drawableName);
    }

    @Override
    public int getColor(int colorId) {
        // The overload without a theme takes the same path.
        String colorName = getResourceName(colorId);

        return ThemeUtils.getColor(context, themeId, colorId, colorName);
    }
}
