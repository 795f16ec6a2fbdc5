/*
 * Counts the suggested-call reminders stored for all of a contact's numbers in the background,
 * then shows or hides the reminder header. Each number is normalized and queried for the given
 * account, and the sizes of the returned lists are summed. Context and views are held weakly so a
 * running task does not keep a closed screen in memory.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.multiservice.NumberInfoManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Task to find count of reminder matching caller number
 */
final class ReminderCountTask extends AsyncTask<List<PhoneData>, Void, Integer> {

    private WeakReference<Context> contextRef;
    private WeakReference<View> contentDescriptionView;
    private WeakReference<View> reminderView;
    /**
     * Account passed to each reminder query; only reminders stored for this account are counted.
     */
    private String accountName;

    ReminderCountTask(Context context,
                      View contentDescriptionView,
                      View reminderView,
                      String accountName) {
        this.contextRef = new WeakReference<Context>(context);
        this.contentDescriptionView = new WeakReference<View>(contentDescriptionView);
        this.reminderView = new WeakReference<View>(reminderView);
        this.accountName = accountName;
    }

    @Override
    protected Integer doInBackground(List<PhoneData>... params) {
        Context context = contextRef.get();
        // Stays zero when the context was already collected, which later hides the header.
        int reminderCount = 0;
        if (context != null) {
            List<PhoneData> phoneDataList = params[0];
            NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
            // Counts are summed per number, so a contact whose two numbers have 2 and 1 reminders
            // shows 3.
            for (PhoneData phoneData : phoneDataList) {
                reminderCount += SuggestedCallsDbHelper.getCallsForNumber(context,
                        numberInfoManager.getNormalizedNumber(phoneData.getDisplayName()).getNumber(), accountName).size();
            }
        }
        return reminderCount;
    }

    @Override
    protected void onPostExecute(Integer reminderCount) {
        showReminderCount(reminderCount);
    }

    /**
     * Displays count of reminders for call number
     * or erase reminder area if none exists
     */
    protected void showReminderCount(Integer reminderCount) {
        Context context = contextRef.get();
        View reminderHeaderView = reminderView.get();
        View contentDescView = contentDescriptionView.get();
        // Nothing changes when the header view is gone; otherwise the content description switches
        // between the edit and create wording.
        if (reminderHeaderView != null) {
            // A positive count shows the header with the number in its text view; zero hides it
            // with GONE so it takes no space.
            if (reminderCount > 0) {
                reminderHeaderView.setVisibility(View.VISIBLE);
                contentDescView.setContentDescription(context.getString(R.string.contact_card_edit_reminder_contentDescription));
                TextView reminderNumber = reminderHeaderView
                        .findViewById(R.id.contact_card_reminder_number);
                reminderNumber.setText(String.valueOf(reminderCount));
            } else {
                contentDescView.setContentDescription(context.getString(R.string.contact_card_create_reminder_contentDescription));
                reminderHeaderView.setVisibility(View.GONE);
            }
        }
    }
}
