/*
 * Deletes the reminder being edited by its row id, records a DELETE_REMINDER analytics event with
 * the current sphere bundle, and closes the screen. The keyboard is hidden first. The database and
 * analytics calls use the application context rather than the activity.
 */
package com.orange.phone.suggestedcalls;

import android.content.Context;
import android.view.View;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.ActivityHelper;

class DeleteClickListener implements View.OnClickListener {
    final CreateCallReminderActivity activity;

    DeleteClickListener(CreateCallReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHelper.hideKeyboard(activity.deleteButton);
        Context context = activity.getApplicationContext();
        SuggestedCallsDbHelper.deleteCallById(context, activity.reminder.rowId);
        Analytics.getInstance().trackEvent(context, CoreTag.Event.DELETE_REMINDER, SphereBundles.newBundle());
        activity.finish();
    }
}
