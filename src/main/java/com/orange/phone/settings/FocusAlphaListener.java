/*
 * Sets the alpha of the owning sound settings fragment's header to its pressed value while the
 * watched view has focus, and to its released value when focus leaves.
 */
package com.orange.phone.settings;

import android.view.View;

class FocusAlphaListener implements View.OnFocusChangeListener {
    final SoundSettingsFragment owner;
    
    FocusAlphaListener(SoundSettingsFragment soundSettingsFragment) {
        owner = soundSettingsFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.headerLayout.setAlpha(owner.pressedAlpha);
        } else {
            owner.headerLayout.setAlpha(owner.releasedAlpha);
        }
    }
}
