/*
 * Puts the screen into delay mode when the delay radio button becomes checked. It unchecks the
 * date option, enables the delay choices and activates and selects the first one as the default.
 * It then resets the date and time and removes the picker click listeners, so the date and time
 * containers stop responding and lose focus and selection. An uncheck does nothing.
 */
package com.orange.phone.suggestedcalls;

import android.widget.CompoundButton;

class DelayCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CreateCallReminderActivity activity;

    DelayCheckedListener(CreateCallReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.dateRadioButton.setChecked(false);
            activity.delayRadioButton.setChecked(true);
            activity.enableDelayOptions();
            activity.delayOptions[0].getButton().setActivated(true);
            activity.delayOptions[0].getButton().setSelected(true);
            activity.resetDateTime();
            activity.datePickerContainer.setOnClickListener(null);
            activity.datePickerContainer.setFocusable(false);
            activity.datePickerContainer.setSelected(false);
            activity.timePickerContainer.setOnClickListener(null);
            activity.timePickerContainer.setFocusable(false);
            activity.timePickerContainer.setSelected(false);
        }
    }
}
