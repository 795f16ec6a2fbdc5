/*
 * A Switch tinted with two ColorRes colours that can be tied to a CachedBooleanPreference.
 * bindSetting shows the stored value. From then on every setChecked the switch accepts writes the
 * new state back to that preference.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.settings.CachedBooleanPreference;

public class SwitchView extends Switch {
    /**
     * Null until bindSetting runs, and while it is null the switch only changes its own state.
     */
    private CachedBooleanPreference setting;

    public SwitchView(Context context) {
        super(context);
        applyTint();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    public void bindSetting(CachedBooleanPreference setting) {
        this.setting = setting;
        // This call goes through the override below, so binding writes the value back to the
        // preference, and it has no effect while the switch is disabled.
        setChecked(((Boolean) setting.getValue()).booleanValue());
    }

    @Override
    public void setChecked(boolean checked) {
        // A disabled switch ignores every call, including calls from code, so both its shown state
        // and the preference stay unchanged.
        if (isEnabled()) {
            super.setChecked(checked);
            if (this.setting != null) {
                CachedBooleanPreference.setValue(this.setting, checked);
            }
        }
    }

    private void applyTint() {
        int activeTrackColor = getContext().getColor(ColorRes.switchActive);
        int inactiveTrackColor = getContext().getColor(ColorRes.switchInactive);
        // The first state set lists two state attributes and gets the active colour. The empty set
        // matches every state, so it must stay last.
        ColorStateList tint = new ColorStateList(new int[][]{new int[]{16842912, 16842910}, new int[0]}, new int[]{activeTrackColor, inactiveTrackColor});
        setThumbTintList(tint);
        setTrackTintList(tint);
    }
}
