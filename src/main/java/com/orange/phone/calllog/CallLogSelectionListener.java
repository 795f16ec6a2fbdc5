package com.orange.phone.calllog;

import android.database.Cursor;

import java.util.Map;

/**
 * Receives call log cursors, the count and the numbers map as they load or change.
 */
public interface CallLogSelectionListener {


    boolean isCursorValid(Cursor cursor);

    void onCountChanged(int count);

    void onCursorLoaded(Cursor cursor);

    void onCursorChanged(Cursor cursor);

    void onMapLoaded(Map numbersMap);
}
