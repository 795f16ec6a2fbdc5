/*
 * Loads a directory list through CursorLoader with the directory projection and shared sort order.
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

/**
 * Loader which loads a directory. Wraps exception handling so that provider errors return no
 * cursor.
 */
class SearchDirectoryLoader extends CursorLoader {

    private final long directoryId;

    SearchDirectoryLoader(Context context, Uri contentUri, long directoryId) {
        // No selection; the query is defined by contentUri alone.
        super(context, contentUri, SearchCursorHelper.DIRECTORY_PROJECTION, null, null, ContactsCursorLoader.getSortOrder(context));
        this.directoryId = directoryId;
    }

    long getDirectoryId() {
        return directoryId;
    }

    @Override
    public Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (IllegalArgumentException | SecurityException e) {
            String tag = LogTag.TAG;
        } catch (SQLiteException e) {
            String tag = LogTag.TAG;
            Analytics.getInstance().trackNonFatalError(e);
        }

        return null;
    }
}
