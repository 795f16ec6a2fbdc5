/*
 * On any broadcast it receives, asks the owning ListsFragment to refresh its tabs; the intent is
 * not read.
 */
package com.orange.phone.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ListsFragmentReceiver extends BroadcastReceiver {
    final ListsFragment fragment;

    ListsFragmentReceiver(ListsFragment f) {
        fragment = f;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updateTabsIfNeeded();
    }
}
