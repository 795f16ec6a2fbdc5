/*
 * Searches contacts in one directory through the given filter URI with the search projection and
 * shared sort order. The raw cursor is then passed through SearchCursorHelper.processCursor
 * together with the directory id and work-profile flag. Provider errors are caught, and the loader
 * returns null instead of a cursor.
 */
package com.orange.phone.list.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.database.SearchCursorHelper;
import com.orange.phone.list.contacts.ContactsCursorLoader;

class SearchContactsLoader extends CursorLoader {

    private final long directoryId;
    private final boolean workProfile;

    SearchContactsLoader(Context context, Uri contentUri, long directoryId, boolean workProfile) {
        // There is no selection or selection argument; the filtering is carried entirely by
        // contentUri.
        super(context, contentUri, SearchCursorHelper.SEARCH_PROJECTION, null, null, ContactsCursorLoader.getSortOrder(context));
        this.directoryId = directoryId;
        this.workProfile = workProfile;
    }

    long getDirectoryId() {
        return directoryId;
    }

    @Override
    public Cursor loadInBackground() {
        try {
            Context context = getContext();
            Cursor cursor = super.loadInBackground();
            return SearchCursorHelper.getInstance(context).processCursor(context, cursor, directoryId, workProfile);
        } catch (IllegalArgumentException | SecurityException e) {
            String tag = LogTag.TAG;
        } catch (SQLiteException e) {
            String tag = LogTag.TAG;
            Analytics.getInstance().trackNonFatalError(e);
        }
        return null;
    }
}
