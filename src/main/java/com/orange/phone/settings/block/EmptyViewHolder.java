/*
 * Holder for an empty-state row. The inflated view must be an EmptyContentView, because the
 * constructor casts it before setting its message and image.
 */
package com.orange.phone.settings.block;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.phone.widget.EmptyContentView;

class EmptyViewHolder extends RecyclerView.ViewHolder {
    EmptyViewHolder(View itemView, int messageRes, int imageRes) {
        super(itemView);
        EmptyContentView emptyContentView = (EmptyContentView) itemView;
        emptyContentView.setMessage(messageRes);
        emptyContentView.setImage(imageRes);
        emptyContentView.setVisibility(View.VISIBLE);
    }
}
