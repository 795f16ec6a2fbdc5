/*
 * Mutable description of one settings row, read by HeaderAdapter to draw it and by the activity's
 * click listener to launch its intent or fragment.
 */
package com.orange.phone.settings.widget;

import android.content.Intent;
import android.os.Bundle;

public class SettingsItem {
    /**
     * -1 leaves the view id unchanged and also serves as the stable adapter id.
     */
    public long      id = -1;
    public int      titleResId;
    public CharSequence title;
    public int      summaryResId;
    public CharSequence summary;
    public int      iconResId        = -1;     // Icon resource. Shown if != -1.
    public int      textColor        = -1;
    public boolean  altLayout;                 // Use the alternate title view.
    public boolean  disabled;
    public String   fragmentName;
    public Bundle   fragmentArgs;
    public Intent   intent;
}
