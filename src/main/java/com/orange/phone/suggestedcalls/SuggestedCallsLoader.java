/*
 * Recomputes frequent-call suggestions on a background thread. It reads up to 500 call-log rows
 * from the last thirty days with a positive duration and keeps only numbers that resolve to a
 * contact and are not emergency numbers. These are grouped by SuggestedCallKey, counting calls and
 * keeping the latest date, and calls that are no newer than a key's date from getRecentCallDates
 * are skipped. The groups become sorted type 2 CallReminders weighted by call count and replace
 * the stored type 2 rows only when they differ. The listener then runs on the main thread.
 */
package com.orange.phone.suggestedcalls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;

import com.android.contacts.common.util.UriUtils;

import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.FixedContactIdFactory;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SuggestedCallsLoader extends AsyncTask {
    /**
     * Weak reference, so a queued load does not keep the caller's context alive; a cleared
     * reference ends the load early.
     */
    private WeakReference contextRef;
    private RefreshListener listener;

    protected void notifyFinished(Void result) {
        if (listener != null) {
            listener.onRefreshed();
        }
    }

    SuggestedCallsLoader(Context activity, RefreshListener listener) {
        this.contextRef = new WeakReference(activity);
        this.listener = listener;
    }

    protected Void loadInBackground(Void... voidArr) {
        Context context = (Context) contextRef.get();
        // Without a live context or call-log permission, nothing is read or written, but
        // onPostExecute still notifies the listener.
        if (context == null || !PermissionUtils.hasCallLogPermission(context)) {
            return null;
        }
        // The limit query parameter asks the provider to return at most 500 rows.
        Uri uri = CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", Integer.toString(500)).build();
        // 2592000000 ms is 30 × 86,400,000, so only calls dated within thirty days of now qualify.
        long monthAgo = System.currentTimeMillis() - 2592000000L;
        HashMap recentCalls = new HashMap();
        Cursor callsTable = context.getContentResolver().query(uri, SuggestedCallNotifier.PROJECTION, "date>? AND duration>0", new String[]{String.valueOf(monthAgo)}, null);
        try {
            HashMap recentCallMap = SuggestedCallsDbHelper.getRecentCallDates(context);
            if (callsTable != null) {
                NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
                int numberIdx = callsTable.getColumnIndex("formatted_number");
                int accountNameIdx = callsTable.getColumnIndex("subscription_component_name");
                int accountIdIdx = callsTable.getColumnIndex("subscription_id");
                int contactIdx = callsTable.getColumnIndex("lookup_uri");
                AbstractContactIdFactory contactCacheFactory = new FixedContactIdFactory(context, numberInfoManager.getUserCountry());
                while (callsTable.moveToNext()) {
                    String number = callsTable.getString(numberIdx);
                    // Rows whose number has no contact id, and emergency numbers, are dropped
                    // before grouping.
                    if (contactCacheFactory.lookupContactId(number) != null) {
                        if (!EmergencyNumbers.isEmergencyNumber(context, number)) {
                            String normalizedCallNumber = numberInfoManager.getNormalizedNumber(number).getNumber();
                            String accountName = callsTable.getString(accountNameIdx);
                            String accountId = callsTable.getString(accountIdIdx);
                            String contactUri = callsTable.getString(contactIdx);
                            // The lookup key comes from the cached lookup_uri column and stays
                            // null when that column is empty.
                            String contactId = contactUri != null ? UriUtils.getLookupKeyFromUri(Uri.parse(contactUri)) : null;
                            long startDate = callsTable.getLong(callsTable.getColumnIndexOrThrow("date"));
                            // Grouping uses the normalized number, so different formattings of one
                            // number share a key.
                            SuggestedCallKey key = new SuggestedCallKey(normalizedCallNumber, accountName, accountId);
                            // A key that is already in the recent-date map counts only calls
                            // strictly after its stored date. Example: with a stored date of 1000,
                            // a call at 1000 is skipped and one at 1500 is counted.
                            if (!recentCallMap.containsKey(key) || startDate > (Long) recentCallMap.get(key)) {
                                // Each further call adds one to the count and keeps the newer
                                // date; the contact key from the first call seen is kept.
                                if (recentCalls.containsKey(key)) {
                                    CallSummary callSummary = (CallSummary) recentCalls.get(key);
                                    callSummary.count = callSummary.count + 1;
                                    if (callSummary.lastDate < startDate) {
                                        callSummary.lastDate = startDate;
                                    }
                                } else {
                                    recentCalls.put(key, new CallSummary(startDate, 1, contactId));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Closes the cursor and rethrows, attaching any failure from close as a suppressed
            // exception.
            if (callsTable != null) {
                try {
                    callsTable.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        if (callsTable != null) {
            callsTable.close();
        }

        List<CallReminder> results = new ArrayList(recentCalls.size());
        for (Map.Entry<SuggestedCallKey, CallSummary> entry : (Set<Map.Entry<SuggestedCallKey, CallSummary>>) recentCalls.entrySet()) {
            CallSummary summary = entry.getValue();
            SuggestedCallKey key = entry.getKey();
            // Each group becomes a visible type 2 entry. Its weight is the call count, its start
            // date is the last call and its end date is Long.MAX_VALUE.
            results.add(new CallReminder(-1, key.number, summary.name, summary.lastDate, Long.MAX_VALUE, summary.count, null, 2, false, key.phoneAccountHandleName, key.phoneAccountHandleId));
        }

        // The natural order puts the most-called keys first, with the newer last call breaking
        // ties.
        Collections.sort(results);

        Cursor cursor = SuggestedCallsDbHelper.getTypeTwoCalls(context);
        boolean storeResults = true;
        try {
            if (cursor != null) {
                // Rows are compared pairwise only when the stored count equals min(computed, 20);
                // any other count leaves storeResults true. Example: 25 computed rows and 20
                // stored ones lead to a comparison of the first 20.
                if (cursor.getCount() == Math.min(results.size(), 20)) {
                    int idx = 0;
                    // Stored suggestions are only replaced when they differ from the computed ones
                    storeResults = false;
                    while (cursor.moveToNext() && idx < 20) {
                        CallReminder c = SuggestedCallsDbHelper.readCall(cursor);
                        // equals ignores weight and dates, so only a change of number, type,
                        // handle or position forces a rewrite.
                        if (!c.equals(results.get(idx))) {
                            storeResults = true;
                            break;
                        }
                        idx++;
                    }
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (storeResults) {
            // Replaces all type 2 rows with the full computed list.
            SuggestedCallsDbHelper.replaceCallsOfType(context, 2, results);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Worker-thread entry point of the AsyncTask; it hands the raw parameters to the typed
        // helper.
        return loadInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread after the background work, also when loading returned early.
        notifyFinished((Void) result);
    }
}
