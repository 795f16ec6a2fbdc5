/*
 * Sets the blocked state of a list of country codes off the main thread through BlockManager, then
 * reports to an optional listener on the main thread. The list is read during the background step,
 * so callers should not change it after execute.
 */
package com.orange.phone.blocking;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.util.BlockManager;

import java.util.List;

final class BlockCountriesTask extends AsyncTask<Void, Void, Void> {

    final List<String> countryCodes;
    final boolean block;
    final Context context;
    final BlockResultListener listener;

    BlockCountriesTask(Context context, List<String> countryCodes, boolean block, BlockResultListener listener) {
        this.context = context;
        this.countryCodes = countryCodes;
        this.block = block;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return blockCountries();
    }

    /**
     * Applies the same block flag to each code in turn; an empty list changes nothing but still
     * notifies the listener.
     */
    private Void blockCountries() {
        BlockManager blockManager = BlockManager.getInstance(context);
        for (String countryCode : countryCodes) {
            blockManager.setCountryBlocked(countryCode, block);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void isBlocked) {
        notifyResult(isBlocked);
    }

    /**
     * Country results always carry a null cause, and the Void argument is always null.
     */
    protected void notifyResult(Void isBlocked) {
        if (listener != null) {
            listener.onBlockResult(block, null);
        }
    }
}
