/*
 * Reports a tap on a favorite's image as unchecking that contact, through the holder's listener
 * read at click time; with no listener the tap does nothing.
 */
package com.orange.phone.speeddial.favorites;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final FavoriteViewHolder holder;

    ImageClickListener(FavoriteViewHolder favoriteViewHolder) {
        this.holder = favoriteViewHolder;
    }

    @Override
    public void onClick(View view) {
        if (holder.favoritesListener != null) {
            holder.favoritesListener.onFavoriteUnchecked(holder.getContactItem());
        }
    }
}
