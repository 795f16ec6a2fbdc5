/*
 * Relays content changes on the observed cursor to the adapter's onDataChanged, on the handler
 * given at construction; self notifications are accepted too, so changes this app makes also reach
 * the adapter.
 */
package com.orange.phone.calllog;

import android.database.ContentObserver;
import android.os.Handler;

class CallLogContentObserver extends ContentObserver {
    final GroupedCursorAdapter adapter;

    CallLogContentObserver(GroupedCursorAdapter adapter, Handler handler) {
        super(handler);
        this.adapter = adapter;
    }

    public boolean deliverSelfNotifications() {
        return true;
    }

    public void onChange(boolean selfChange) {
        this.adapter.onDataChanged();
    }
}
