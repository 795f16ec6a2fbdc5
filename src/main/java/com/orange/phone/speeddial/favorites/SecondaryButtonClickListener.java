/*
 * Reports a tap on a favorite's secondary button as checking that contact, through the holder's
 * listener read at click time; with no listener set the tap is ignored.
 */
package com.orange.phone.speeddial.favorites;

import android.view.View;

class SecondaryButtonClickListener implements View.OnClickListener {
    final FavoriteViewHolder holder;

    SecondaryButtonClickListener(FavoriteViewHolder favoriteViewHolder) {
        this.holder = favoriteViewHolder;
    }

    @Override
    public void onClick(View view) {
        if (holder.favoritesListener != null) {
            holder.favoritesListener.onFavoriteChecked(holder.getContactItem());
        }
    }
}
