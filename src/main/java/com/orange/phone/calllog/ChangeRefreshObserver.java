/*
 * Flags its call log fragment as needing a new query; the reload waits for the fragment's next
 * list refresh.
 */
package com.orange.phone.calllog;

import android.database.ContentObserver;

class ChangeRefreshObserver extends ContentObserver {
    final CallLogFragment fragment;

    ChangeRefreshObserver(CallLogFragment fragment) {
        super(fragment.handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        fragment.needsRefresh = true;
    }
}
