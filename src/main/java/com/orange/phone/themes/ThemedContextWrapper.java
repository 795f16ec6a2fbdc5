/*
 * Wraps a context so that the Resources and LayoutInflater it hands out are tied to one theme id.
 * Both are built lazily on first request and reused; every other system service and the
 * Resources.Theme come from the base context.
 */
package com.orange.phone.themes;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;

public class ThemedContextWrapper extends ContextWrapper {

    private int themeId;

    private LayoutInflater layoutInflater = null;
    private Resources resources = null;

    public ThemedContextWrapper(Context base, int themeId) {
        super(base);
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            resources = new ThemedResources(getBaseContext(), themeId);
        }
        return resources;
    }

    @Override
    public Object getSystemService(String name) {
        Object service;

        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (layoutInflater == null) {
                // The inflater comes from the base context, not this wrapper, so
                // LayoutInflater.from doesn't call back into this override.
                layoutInflater = ThemedLayoutInflater.create(LayoutInflater.from(getBaseContext()), this);
            }
            service = layoutInflater;
        } else {
            service = getBaseContext().getSystemService(name);
        }

        return service;
    }

    @Override
    public Resources.Theme getTheme() {
        return getBaseContext().getTheme();
    }

}
