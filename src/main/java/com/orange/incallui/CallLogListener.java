/*
 * Implements the call-log selection callbacks for InCallPresenter. Load and reset results are
 * closed straight away, and hasItems reports a usable cursor only while the presenter holds an
 * application context.
 */
package com.orange.incallui;

import android.database.Cursor;

import com.orange.phone.calllog.CallLogSelectionListener;

import java.util.Map;

/**
 * The presenter only writes to the call log (missed calls marked as read): the cursors that the
 * query handler sends back are closed.
 */
class CallLogListener implements CallLogSelectionListener {
    final InCallPresenter presenter;

    CallLogListener(InCallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean hasItems(Cursor cursor) {
        // False for a null or closed cursor, and also while the presenter's appContext is null.
        return cursor != null && !cursor.isClosed() && presenter.appContext != null;
    }

    @Override
    public void onScrolled(int count) {
        String message = "Call log count: " + count;
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onLoaderReset(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void applyBadgeCounts(Map numbersMap) {
        String message = "Call log numbers: " + (numbersMap == null ? 0 : numbersMap.size());
    }
}
