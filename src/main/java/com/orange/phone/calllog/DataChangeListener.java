/*
 * Relays change notices to the call log fragment, posting to its handler so the adapter redraws on
 * that handler's thread.
 */
package com.orange.phone.calllog;

import com.orange.phone.multiservice.ChangeListener;

class DataChangeListener implements ChangeListener {
    final CallLogFragment fragment;

    DataChangeListener(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        fragment.handler.post(() -> fragment.adapter.notifyDataSetChanged());
    }
}
