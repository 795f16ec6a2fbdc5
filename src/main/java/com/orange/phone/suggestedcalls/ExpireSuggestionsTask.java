/*
 * Runs in the background over the upcoming suggested calls and compares each reminder's start and
 * end with the current time. Depending on the result, it schedules start and end alarms, starts
 * the suggestion and schedules its end, or deletes it.
 */
package com.orange.phone.suggestedcalls;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.orange.phone.database.SuggestedCallsDbHelper;

import java.lang.ref.WeakReference;

/**
 * Task that schedules alarms for upcoming suggestions, starts current ones
 * and deletes expired ones.
 */
final class ExpireSuggestionsTask extends AsyncTask<Void, Void, Void> {
  /**
   * Weak, so a pending task does not keep the context alive; if the context has been collected,
   * doInBackground does nothing.
   */
  private WeakReference<Context> contextRef;

  ExpireSuggestionsTask(Context context) {
    contextRef = new WeakReference<>(context);
  }

  @Override
  protected Void doInBackground(Void... voids) {
    Context context = contextRef.get();
    if (context == null) {
      return null;
    }

    try (Cursor cursor = SuggestedCallsDbHelper.getUpcomingCalls(context)) {
      if (cursor != null) {
        SuggestedCallManager suggestedCallManager = SuggestedCallManager.getInstance(context);
        while (cursor.moveToNext()) {
          CallReminder reminder = SuggestedCallsDbHelper.readCall(cursor);
          long currentTime = System.currentTimeMillis();
          // Example at time 100: a start of 150 schedules both alarms; start 50 with end 150
          // starts the suggestion now; end 90 deletes it. An end of exactly 100 matches no branch.
          if (currentTime < reminder.startDate) {
            suggestedCallManager.scheduleStartAlarm(context, reminder.rowId, reminder.startDate);
            suggestedCallManager.scheduleEndAlarm(context, reminder.rowId, reminder.endDate);
          } else if (currentTime < reminder.endDate) {
            suggestedCallManager.handleStartDate(context, reminder);
            suggestedCallManager.scheduleEndAlarm(context, reminder.rowId, reminder.endDate);
          } else if (currentTime > reminder.endDate) {
            suggestedCallManager.deleteSuggestion(context, reminder);
          }
        }
      }
    }

    return null;
  }

}
