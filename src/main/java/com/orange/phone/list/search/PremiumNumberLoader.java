/*
 * Runs a premium-number search in the background and turns the result into an in-memory cursor
 * with the regular search projection. Each map key, a number, becomes a phone-number column, and
 * the entry's editor becomes the display name.
 */
package com.orange.phone.list.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;

import com.orange.phone.database.PremiumNumberDao;
import com.orange.phone.database.SearchCursorHelper;
import com.orange.phone.premiumnumber.PremiumNumberInfo;

import java.util.Map;

/**
 * Loader searching the premium numbers matching the query on a background thread.
 */
class PremiumNumberLoader extends CursorLoader {
    private String query;

    PremiumNumberLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public Cursor loadInBackground() {
        Context context = getContext();
        SearchCursorHelper instance = SearchCursorHelper.getInstance(context);
        Map<String, PremiumNumberInfo> hashMap = PremiumNumberDao.getInstance().getPremiumNumbersByEditor(context, query);

        // Uses ODRegularSearchFragment's projection so these rows have the same columns as that
        // fragment's other results. SearchCursorHelper.addRow fills each row from the
        // ContentValues.
        MatrixCursor cursor = new MatrixCursor(ODRegularSearchFragment.PROJECTION);
        for (Map.Entry<String, PremiumNumberInfo> e : hashMap.entrySet()) {
            // Entries with no info are skipped, so the cursor can have fewer rows than the map has
            // entries, or none.
            if (e.getValue() != null) {
                ContentValues cv = new ContentValues();
                cv.put(ContactsContract.CommonDataKinds.Phone.NUMBER, e.getKey());
                cv.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, e.getValue().editor);
                instance.addRow(cv, cursor);
            }
        }

        return cursor;
    }
}
