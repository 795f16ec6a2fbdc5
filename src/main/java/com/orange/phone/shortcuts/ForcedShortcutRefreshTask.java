/*
 * Runs DynamicShortcutUpdater.refreshShortcuts off the main thread with the first Context passed
 * to execute, forcing the rewrite when the constructor flag is true.
 */
package com.orange.phone.shortcuts;

import android.content.Context;
import android.os.AsyncTask;

public class ForcedShortcutRefreshTask extends AsyncTask<Context, Void, Void> {

    private final boolean forceRefresh;

    public ForcedShortcutRefreshTask(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        DynamicShortcutUpdater.refreshShortcuts(contexts[0], forceRefresh);
        return null;
    }
}
