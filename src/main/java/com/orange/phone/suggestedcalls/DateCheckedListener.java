/*
 * Puts the reminder screen into fixed-date mode when the date radio button becomes checked. It
 * unchecks the delay option and sets the date and time to the activity's current time. It also
 * makes both picker containers clickable, focusable and selected, then clears and disables the
 * delay choices. An uncheck does nothing here; DelayCheckedListener does the reverse setup.
 */
package com.orange.phone.suggestedcalls;

import android.widget.CompoundButton;

import java.util.Calendar;

class DateCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CreateCallReminderActivity activity;

    DateCheckedListener(CreateCallReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.dateRadioButton.setChecked(true);
            activity.delayRadioButton.setChecked(false);
            // The date and time go back to now on every switch to this mode, replacing any earlier
            // picks.
            Calendar ca = activity.now();
            activity.setDate(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
            activity.setTime(ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE));
            activity.datePickerContainer.setOnClickListener(activity.dateClickListener);
            activity.datePickerContainer.setFocusable(true);
            activity.datePickerContainer.setSelected(true);
            activity.timePickerContainer.setOnClickListener(activity.timeClickListener);
            activity.timePickerContainer.setFocusable(true);
            activity.timePickerContainer.setSelected(true);
            activity.clearSelection();
            activity.disableDelayOptions();
        }
    }
}
