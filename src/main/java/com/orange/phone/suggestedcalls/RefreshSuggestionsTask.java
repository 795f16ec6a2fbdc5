/*
 * Recomputes, in the background, the contact lookup key for each stored suggested call from its
 * number, and saves the reminder when the key differs, so suggestions follow contact edits.
 */
package com.orange.phone.suggestedcalls;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orange.phone.database.SuggestedCallsDbHelper;

import java.lang.ref.WeakReference;

/**
 * Task that updates suggestion lookup keys.
 * This is to take contact changes into account.
 */
final class RefreshSuggestionsTask extends AsyncTask<Void, Void, Void> {
  /**
   * Weak, so the task does not hold the context; a collected context makes the task return at
   * once.
   */
  private WeakReference<Context> contextRef;

  RefreshSuggestionsTask(Context context) {
    contextRef = new WeakReference<>(context);
  }

  @Override
  protected Void doInBackground(Void... ignored) {
    Context context = contextRef.get();
    if (context == null) {
      return null;
    }

    SuggestedCallManager suggestedCallManager = SuggestedCallManager.getInstance(context);
    try (Cursor cursor = SuggestedCallsDbHelper.getAllCalls(context)) {
      if (cursor != null) {
        while (cursor.moveToNext()) {
          CallReminder reminder = SuggestedCallsDbHelper.readCall(cursor);
          String lookUpKey = suggestedCallManager.lookupLookupKey(context, reminder.number);
          // TextUtils.equals treats two nulls as equal, so a number with no contact before and
          // after causes no write.
          if (!TextUtils.equals(lookUpKey, reminder.contactLookupKey)) {
            reminder.contactLookupKey = lookUpKey;
            SuggestedCallsDbHelper.updateCall(context, reminder);
          }
        }
      }
    }
    return null;
  }
}
