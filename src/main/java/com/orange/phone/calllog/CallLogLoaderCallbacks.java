/*
 * Gives a LoaderManager a CallLogStateHelper loader for any loader id, built on the application
 * context taken in the constructor, so the loader keeps no reference to the caller's context.
 */
package com.orange.phone.calllog;

import androidx.loader.app.LoaderManager;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

public class CallLogLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    private final Context context;

    public CallLogLoaderCallbacks(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new CallLogStateHelper(this.context);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
