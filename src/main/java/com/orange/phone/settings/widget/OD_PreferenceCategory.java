/*
 * A PreferenceCategory subclass with no added behaviour: each of its four constructors passes its
 * arguments unchanged to the matching framework constructor, including the context-and-attributes
 * form used when inflating from preference XML.
 */
package com.orange.phone.settings.widget;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class OD_PreferenceCategory extends PreferenceCategory {
    public OD_PreferenceCategory(Context context) {
        super(context);
    }

    public OD_PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OD_PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OD_PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
