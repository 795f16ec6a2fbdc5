/*
 * Looks up the query by name in the reverse directory in the background and returns an in-memory
 * cursor with the regular search projection. Each number becomes a phone-number column, the name
 * becomes the display name, and the category goes into an extra column.
 */
package com.orange.phone.list.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;

import com.orange.phone.database.ReverseDirectoryDao;
import com.orange.phone.database.SearchCursorHelper;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;

import java.util.Map;

/**
 * Loader performing the searching of reverses numbers to handle the request on a background thread.
 */
class ReverseDirectoryLoader extends CursorLoader {
    private String query;

    ReverseDirectoryLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public Cursor loadInBackground() {
        Context context = getContext();
        SearchCursorHelper instance = SearchCursorHelper.getInstance(context);
        // The map is keyed by phone number; entries with a null value are dropped below.
        Map<String, ReverseDirectoryInfo> hashMap = ReverseDirectoryDao.getInstance().getReverseDirectoryInfosByName(context, query);

        MatrixCursor cursor = new MatrixCursor(ODRegularSearchFragment.PROJECTION);
        for (Map.Entry<String, ReverseDirectoryInfo> e : hashMap.entrySet()) {
            ReverseDirectoryInfo value = e.getValue();
            if (value != null) {
                ContentValues cv = new ContentValues();
                cv.put(ContactsContract.CommonDataKinds.Phone.NUMBER, e.getKey());
                cv.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, value.getName());
                // The category is stored under a plain string key rather than a ContactsContract
                // column.
                cv.put("reverse_directory_category", value.getCategory());
                instance.addRow(cv, cursor);
            }
        }

        return cursor;
    }
}
