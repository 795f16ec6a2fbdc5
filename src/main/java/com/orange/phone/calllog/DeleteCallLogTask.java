/*
 * Deletes call log rows by id on a background thread. On the main thread it then refreshes the
 * list quietly, clears the adapter's selected and pending-delete ids, updates the action bar and
 * refreshes missed call notifications.
 */
package com.orange.phone.calllog;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.text.TextUtils;

import com.orange.phone.util.PermissionUtils;

import java.util.ArrayList;

class DeleteCallLogTask extends AsyncTask<Void, Void, Void> {

    final CallLogAdapter owner;
    final ArrayList<Integer> callIds;

    DeleteCallLogTask(CallLogAdapter owner, ArrayList<Integer> callIds) {
        this.owner = owner;
        this.callIds = callIds;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return deleteCallLogRows(params);
    }

    protected Void deleteCallLogRows(Void... params) {
        // Without permission nothing is deleted, but finishDeletion still runs and clears the
        // selection.
        if (!PermissionUtils.hasCallLogPermissions(owner.context)) {
            return null;
        }

        final ContentResolver contentResolver = owner.context.getContentResolver();

        StringBuilder whereClauseBuilder = new StringBuilder();

        int selectedSize = callIds.size();
        // Builds one IN clause from the ids: for [3, 7, 9] it yields "_id IN (3, 7, 9)". The first
        // id opens the clause and the last closes it, so an empty list leaves the builder empty.
        for (int i = 0; i < selectedSize; i++) {
            if (i == 0) {
                whereClauseBuilder.append(CallLog.Calls._ID).append(" IN (");
            }
            whereClauseBuilder.append(String.valueOf(callIds.get(i)));
            if (i < (selectedSize - 1)) {
                whereClauseBuilder.append(", ");
            } else if (i == (selectedSize - 1)) {
                whereClauseBuilder.append(")");
            }
        }

        final String whereClause = whereClauseBuilder.toString();

        // An empty id list therefore issues no delete call at all.
        if (!TextUtils.isEmpty(whereClause)) {
            contentResolver.delete(CallLog.Calls.CONTENT_URI, whereClause, null);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishDeletion(aVoid);
    }

    protected void finishDeletion(Void aVoid) {
        // The list is refreshed before the selections are cleared and the action bar is redrawn
        // from them.
        owner.callLogView.refreshListQuietly();
        owner.selectedRowIds.clear();
        owner.updateActionBar();
        owner.pendingDeleteIds.clear();

        CallLogNotificationsService.refreshMissedCallNotifications(owner.context);
    }
}
