/*
 * Makes the app's list preference creatable from XML and from code through all four platform
 * constructor forms.
 */
package com.orange.phone.settings.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference subclass adding no behaviour; each constructor forwards its arguments to the
 * platform class.
 */
public class OD_ListPreference extends ListPreference {
    public OD_ListPreference(Context context) {
        super(context);
    }

    public OD_ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OD_ListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The style resource is used only when defStyleAttr is 0 or is not found in the theme.
     */
    public OD_ListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
