/*
 * Writes a batch of country block states off the main thread, then has BlockManager notify its
 * listeners on the main thread once for the whole batch. Unlike BlockCountriesTask, it writes
 * through putCountryBlockState and takes no result listener.
 */
package com.orange.phone.blocking;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.util.BlockManager;

import java.util.List;

final class UpdateCountryBlocksTask extends AsyncTask<Void, Void, Void> {

    final List<String> blockCountries;
    final List<String> unblockCountries;
    final Context context;

    UpdateCountryBlocksTask(Context context, List<String> countriesWithWarning, List<String> countriesWithoutWarning) {
        this.context = context;
        this.blockCountries = countriesWithWarning;
        this.unblockCountries = countriesWithoutWarning;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return applyCountryChanges();
    }

    private Void applyCountryChanges() {
        BlockManager blockManager = BlockManager.getInstance(context);
        // Blocks are written before unblocks, so a code present in both lists ends up unblocked.
        for (String countryCode : blockCountries) {
            blockManager.putCountryBlockState(countryCode, true);
        }
        // A null unblock list is allowed and skipped; showBlockCountryAndNumberDialog passes null
        // here.
        if (unblockCountries != null) {
            for (String countryCode : unblockCountries) {
                blockManager.putCountryBlockState(countryCode, false);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void isBlocked) {
        finishUpdate(isBlocked);
    }

    protected void finishUpdate(Void isBlocked) {
        BlockManager blockManager = BlockManager.getInstance(context);
        blockManager.notifyListeners();
    }
}
