package com.orange.phone.suggestedcalls;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.database.SuggestedCallsDbHelper;

import java.lang.ref.WeakReference;

/**
 * AsyncTask to refresh the badge call count out of the UI thread.
 */
@SuppressWarnings("rawtypes")
final class BadgeCountTask extends AsyncTask {

    /**
     * Weak so a pending task does not keep the context alive; if the context has been collected,
     * the count is 0 and delivery is skipped.
     */
    private WeakReference contextRef;

    /**
     * Task for refreshing the call badge count on the launcher icon.
     *
     * @param context used to access the SuggestionListManager.
     */
    BadgeCountTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    protected Integer loadBadgeCount(Void... params) {
        Context context = (Context) contextRef.get();
        // A cleared context gives 0 and skips the database query.
        return context != null ? SuggestedCallsDbHelper.getDefaultAccountCallCount(context) : 0;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBadgeCount();
    }

    @Override
    protected void onPostExecute(Object param) {
        deliverCount((Integer) param);
    }

    /**
     * Runs on the main thread through onPostExecute.
     */
    protected void deliverCount(Integer result) {
        Context context = (Context) contextRef.get();
        if (context != null) {
            CallReminderManager.getInstance(context).notifyListeners(result);
        }
    }
}
