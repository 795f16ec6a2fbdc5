/*
 * Adds the same gap to the right of every item, using the spacing computed once by
 * FrequentsRecyclerView; other edges get no offset.
 */
package com.orange.phone.speeddial.frequents;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    final int spacing;

    SpacingItemDecoration(FrequentsRecyclerView recyclerView, int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = spacing;
    }
}
