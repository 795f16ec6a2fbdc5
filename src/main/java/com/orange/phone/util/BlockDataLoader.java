/*
 * Refills BlockManager's in-memory block caches from persistent storage on an AsyncTask worker
 * thread. It writes straight into the manager's package-private maps, then marks the manager
 * loaded and notifies its listeners.
 */
package com.orange.phone.util;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.orange.phone.database.BlockedHelper;
import com.orange.phone.database.ExternalProfileStore;

/**
 * Background {@link AsyncTask} used by {@link BlockManager} to load persistent data
 */
final class BlockDataLoader extends AsyncTask<Void, Void, Void> {

    @NonNull
    private final Context appContext;

    @NonNull
    final BlockManager manager;

    BlockDataLoader(@NonNull BlockManager manager, @NonNull Context context) {
        this.manager = manager;
        // Only the application context is kept, not the one passed in.
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Clear the caches and read all block data
        manager.numberBlockCache.clear();
        manager.profileInfoMap.clear();
        manager.profileInfoMap.putAll(ExternalProfileStore.getInstance().loadProfiles(appContext));
        manager.numberBlockedMap.clear();
        manager.numberBlockedMap.putAll(BlockedHelper.getInstance().getNumberStatuses(appContext));
        manager.countryBlockedMap.clear();
        manager.countryBlockedMap.putAll(BlockedHelper.getInstance().getCountryStatuses(appContext));
        // Done
        manager.loaded = true;
        // loaded is set first so listeners already see isLoaded() as true; the onLoaded callbacks
        // run on this worker thread, not on the main thread.
        manager.notifyLoaded();
        return null;
    }
}
