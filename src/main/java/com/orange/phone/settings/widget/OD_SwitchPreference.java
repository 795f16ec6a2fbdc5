/*
 * A SwitchPreference subclass with no added behaviour; each of its four constructors forwards its
 * arguments unchanged to the matching framework constructor, including the attribute form that
 * preference XML inflation calls.
 */
package com.orange.phone.settings.widget;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class OD_SwitchPreference extends SwitchPreference {
    public OD_SwitchPreference(Context context) {
        super(context);
    }

    public OD_SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OD_SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OD_SwitchPreference(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
    }
}
