/*
 * Loader callbacks for the suggested-calls section, which the fragment restarts under id 3. The
 * cursor from the suggested-calls loader goes into the frequents adapter; that adapter is then
 * registered with the drag controller and the combined speed-dial adapter refreshes its sections.
 */
package com.orange.phone.speeddial;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.speeddial.frequents.FrequentsAdapter;

class FrequentsLoaderCallbacks implements LoaderManager.LoaderCallbacks
{
    final SpeedDialFragment fragment;

    FrequentsLoaderCallbacks(SpeedDialFragment speedDialFragment) {
        fragment = speedDialFragment;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onFrequentsLoaded(loader, (Cursor) data);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle loaderArgs) {
        // The id is ignored, so any loader made through these callbacks is the visible-calls
        // loader.
        return SuggestedCallsDbHelper.createVisibleCallsLoader(fragment.getActivity());
    }

    @Override
    public void onLoaderReset(Loader loader) { }

    public void onFrequentsLoaded(Loader loader, Cursor data)
    {
        FrequentsAdapter adapter = fragment.adapter.getFrequentsAdapter();
        adapter.updateItems(data);

        fragment.dragDropController.addListener(fragment.adapter.getFrequentsAdapter());
        fragment.adapter.updateItems();
    }
}
