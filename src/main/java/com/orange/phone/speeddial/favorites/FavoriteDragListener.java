/*
 * Turns a long press on a favorite cell into a platform drag of the whole item view. The drag
 * carries an empty clip and the shared drag tag as local state, so the favorites grid can
 * recognise it.
 */
package com.orange.phone.speeddial.favorites;

import android.os.Build;
import android.view.View;

class FavoriteDragListener implements View.OnLongClickListener {
    final FavoriteViewHolder holder;

    FavoriteDragListener(FavoriteViewHolder favoriteViewHolder) {
        this.holder = favoriteViewHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        // Devices at API 24 or later use startDragAndDrop and older ones use startDrag; both paths
        // consume the long press.
        if (Build.VERSION.SDK_INT >= 24) {
            holder.itemView.startDragAndDrop(FavoriteViewHolder.EMPTY_CLIP_DATA, new View.DragShadowBuilder(holder.itemView), FavoriteViewHolder.START_DRAG_TAG, 256);
            return true;
        }
        holder.itemView.startDrag(FavoriteViewHolder.EMPTY_CLIP_DATA, new View.DragShadowBuilder(holder.itemView), FavoriteViewHolder.START_DRAG_TAG, 0);
        return true;
    }
}
