/*
 * A date picker that paints its header in the theme's primary colour. The header is a platform
 * view found through the id named date_picker_header in the android package. When no such view is
 * present, the lookup gives null and the header is left untouched.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.util.ThemeUtils;

public class ThemedDatePicker extends DatePicker {

    public ThemedDatePicker(Context context) {
        super(context);
    }

    public ThemedDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int idHeader = Resources.getSystem().getIdentifier("date_picker_header","id", "android");
        View header = findViewById(idHeader);
        if (header != null) {
            header.setBackgroundColor(getContext().getColor(ThemeColors.primary));
        }
        ThemeUtils.applyBackground(this, attrs);
    }
}
