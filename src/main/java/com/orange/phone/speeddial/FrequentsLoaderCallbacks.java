package com.orange.phone.speeddial;

import a.k.a.a_2;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.g;

import com.orange.phone.database.SuggestedCallsDbHelper;

/**
 * Loader callbacks for loader 3, the suggested calls, whatever loader id is given.
 */
class FrequentsLoaderCallbacks implements a_2
{
    final SpeedDialFragment fragment;

    FrequentsLoaderCallbacks(SpeedDialFragment speedDialFragment) {
        fragment = speedDialFragment;
    }

    @Override
    public void a(g loader, Object data) {
        onFrequentsLoaded(loader, (Cursor) data);
    }

    @Override
    public g a(int loaderId, Bundle loaderArgs) {
        return SuggestedCallsDbHelper.createVisibleCallsLoader(fragment.j());
    }

    @Override
    public void a(g loader) { }

    public void onFrequentsLoaded(g loader, Cursor data)
    {
        FrequentsAdapter adapter = fragment.adapter.getFrequentsAdapter();
        // Unlike the favorites path, there is no check here that the fragment is still added.
        adapter.setCursor(data);

        fragment.dragDropController.addListener(fragment.adapter.getFrequentsAdapter());
        fragment.adapter.updateItems();
    }
}
