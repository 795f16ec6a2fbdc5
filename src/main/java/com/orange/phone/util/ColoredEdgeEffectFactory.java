/*
 * Builds RecyclerView edge effects from the base factory and tints each one with a color resource.
 */
package com.orange.phone.util;

import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

final class ColoredEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
    final RecyclerView recyclerView;
    final int colorResId;

    ColoredEdgeEffectFactory(RecyclerView recyclerView, int colorResId) {
        this.recyclerView = recyclerView;
        this.colorResId = colorResId;
    }

    @Override
    protected EdgeEffect createEdgeEffect(RecyclerView recyclerView, int i) {
        EdgeEffect effect = super.createEdgeEffect(recyclerView, i);
        // The color is resolved through the RecyclerView stored at construction, not through the
        // one passed in.
        effect.setColor(this.recyclerView.getContext().getColor(this.colorResId));
        return effect;
    }
}
