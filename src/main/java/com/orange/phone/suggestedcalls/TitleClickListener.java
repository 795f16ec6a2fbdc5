/*
 * Opens the phone-number picker when the title is tapped, but only when the activity has at least
 * one phone entry to choose from.
 */
package com.orange.phone.suggestedcalls;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final CreateCallReminderActivity activity;
    TitleClickListener(CreateCallReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.phoneDataList.isEmpty()) {
            activity.showPhoneNumberPicker();
        }
    }
}
