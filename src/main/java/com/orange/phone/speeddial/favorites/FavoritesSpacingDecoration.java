/*
 * Adds the favorites grid spacing below each item and no offset on the other sides; the pixel
 * value is fixed at construction.
 */
package com.orange.phone.speeddial.favorites;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class FavoritesSpacingDecoration extends RecyclerView.ItemDecoration {
    final int spacing;

    FavoritesSpacingDecoration(FavoritesRecyclerView favoritesRecyclerView, int i) {
        this.spacing = i;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        rect.bottom = this.spacing;
    }
}
