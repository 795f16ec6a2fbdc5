/*
 * Loader callbacks for the favorites section, used with loader id 1. When no sphere is active, the
 * loaded cursor goes straight into the favorites adapter, which is then registered with the drag
 * controller before the sections refresh. When a sphere is active, the sphere's contacts from the
 * not-favorites database and the contacts read from the cursor are stored on the fragment and
 * joined by the cursor mapper, which is given the fragment as its cursor callback. Results
 * reaching a detached fragment are dropped.
 */
package com.orange.phone.speeddial;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.contacts.common.ContactTileLoaderFactory;
import com.orange.phone.favorites.FavoritesCursors;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.speeddial.favorites.FavoritesAdapter;
import com.orange.phone.sphere.SphereManager;

class FavoritesLoaderCallbacks implements LoaderManager.LoaderCallbacks
{
    final SpeedDialFragment fragment;
    /**
     * One mapper serves every load; it reads the cursor's contacts and performs the join in sphere
     * mode.
     */
    FavoritesCursors favoritesMapper;

    FavoritesLoaderCallbacks(SpeedDialFragment speedDialFragment) {
        fragment = speedDialFragment;
        favoritesMapper = new FavoritesCursors();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onFavoritesLoaded(loader, (Cursor) data);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle loaderArgs) {
        switch (loaderId) {
            // Only id 1 creates a loader; any other id gets null.
            case 1:
                // This is called when a new Loader needs to be created.
                return fragment.getContext() != null ? ContactTileLoaderFactory.createStrequentPhoneOnlyLoader(fragment.getContext()) : null;
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) { }

    public void onFavoritesLoaded(Loader loader, Cursor data)
    {
        if (!fragment.isAdded()) {
            return;
        }

        final int loaderId = loader.getId();
        switch (loaderId) {
            case 1:
                if (!SphereManager.getInstance().isActive()) {
                    FavoritesAdapter adapter = fragment.adapter.getFavoritesAdapter();
                    // swapCursor hands back the previous cursor, which is closed here so only the
                    // new one stays open.
                    FavoritesCursors.closeCursor(adapter.swapCursor(data));
                    // Added on every load; the controller ignores duplicates.
                    fragment.dragDropController.addListener(adapter);
                    fragment.adapter.updateItems();
                } else {
                    // Both lists are stored on the fragment, which clears them on each reload.
                    fragment.favoriteItems = NotFavoritesDbHelper.getInstance(fragment.getContext())
                            .getContactsForSphere(SphereManager.getInstance().getCurrentSphere().getId2());
                    fragment.frequentItems = favoritesMapper.readContacts(data);
                    bindFavorites();
                }
                break;
        }
    }

    private void bindFavorites() {
        // The join is skipped if either source list came back null.
        if ((fragment.frequentItems != null) && (fragment.favoriteItems != null)) {
            favoritesMapper.joinFavorites(fragment.favoriteItems, fragment.frequentItems, fragment);
        }
    }
}
