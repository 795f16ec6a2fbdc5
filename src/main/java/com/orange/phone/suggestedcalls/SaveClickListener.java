/*
 * Saves the reminder screen's choice and closes the screen. The start time is either the selected
 * delay added to now or the chosen date and time with seconds set to zero. An existing reminder is
 * updated in place; otherwise a new one is inserted for the first account of the current sphere.
 * Both paths then show a confirmation toast, hide the keyboard and record a SAVE_REMINDER event
 * with the mode, origin, delay label and sphere.
 */
package com.orange.phone.suggestedcalls;

import android.content.Context;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.widget.snackbar.SnackbarManager;

import java.util.Calendar;
import java.util.List;

class SaveClickListener implements View.OnClickListener {
    final CreateCallReminderActivity activity;

    SaveClickListener(CreateCallReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        long startDate = 0;
        // delayType stays null in date mode, so the analytics bundle then has no delay entry.
        String delayType = null;
        boolean isDelayOption = activity.delayRadioButton.isChecked();

        Context appContext = activity.getApplicationContext();
        if (activity.hasReminder) {
            if (isDelayOption) {
                DelayOption selectedOption = activity.getSelectedOption();
                // When no delay is chosen, the first option is used, the same default that
                // DelayCheckedListener activates.
                if (selectedOption == null) {
                    String str = CreateCallReminderActivity.TAG;
                    selectedOption = activity.delayOptions[0];
                }
                // Example: an option with a 3,600,000 ms delay saved at 09:00 sets the start to
                // 10:00, and the option's label is kept for analytics.
                startDate = System.currentTimeMillis() + selectedOption.getDelay();
                delayType = selectedOption.getLabel();
            } else {
                Calendar cal = Calendar.getInstance();
                // Calendar.set keeps the milliseconds from getInstance, so only the seconds are
                // zeroed; month is the zero-based Calendar month.
                cal.set(activity.year, activity.month, activity.day, activity.hour, activity.minute, 0);
                startDate = cal.getTimeInMillis();
            }
            // isDelayOption also serves as the reminder flag, so delay saves are stored as type 1
            // and date saves as type 0.
            CallReminderManager.getInstance(appContext).updateCallReminder(appContext, activity.reminder, startDate, activity.description.getText().toString(), isDelayOption);
        } else {
            if (isDelayOption) {
                DelayOption selectedOption = activity.getSelectedOption();
                if (selectedOption == null) {
                    String str = CreateCallReminderActivity.TAG;
                    selectedOption = activity.delayOptions[0];
                }
                startDate = System.currentTimeMillis() + selectedOption.getDelay();
                delayType = selectedOption.getLabel();
            } else {
                Calendar cal = Calendar.getInstance();
                cal.set(activity.year, activity.month, activity.day, activity.hour, activity.minute, 0);
                startDate = cal.getTimeInMillis();
            }
            List accounts = activity.sphere.getAccounts();
            // With an empty account list the handle is null, and insertCallReminder then stores a
            // null handle name and id.
            PhoneAccountHandle phoneAccountHandle = accounts.size() >= 1 ? (PhoneAccountHandle) accounts.get(0) : null;
            CallReminderManager.getInstance(appContext).insertCallReminder(appContext, activity.phoneNumber, activity.contactLookupKey, startDate, activity.description.getText().toString(), isDelayOption, phoneAccountHandle);
        }

        String toastContent = activity.getString(R.string.call_reminder_set_date_subtitle);
        ActivityHelper.hideKeyboard(activity.saveButton);
        SnackbarManager.showToast(view, toastContent);

        // cause is "delay" or "planned", depending on the radio button.
        String mode = isDelayOption ? "delay" : "planned";
        Bundle bundle = new Bundle();
        bundle.putString("cause", mode);
        bundle.putString("origin", activity.origin);
        if (delayType != null) {
            bundle.putString("delay", delayType);
        }
        SphereBundles.putCurrentSphere(bundle);

        Analytics analytics = Analytics.getInstance();
        Context context = activity.getApplicationContext();
        analytics.trackEvent(context, CoreTag.Event.SAVE_REMINDER, bundle);

        activity.finish();
    }
}
