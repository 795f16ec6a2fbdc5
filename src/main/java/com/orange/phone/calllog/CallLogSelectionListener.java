/*
 * Declares the callbacks a call log list host receives about cursor loads and resets, scrolling
 * and badge counts.
 */
package com.orange.phone.calllog;

import android.database.Cursor;

import java.util.Map;

public interface CallLogSelectionListener {


    boolean hasItems(Cursor cursor);

    void onScrolled(int count);

    void onLoadFinished(Cursor cursor);

    void onLoaderReset(Cursor cursor);

    void applyBadgeCounts(Map numbersMap);
}
