/*
 * A RecyclerView that tints its overscroll edge effect with the theme's primary color each time
 * the user starts dragging. It also applies the themed background from its layout attributes.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.util.ThemeUtils;

public class ThemedRecyclerView extends RecyclerView {
    /**
     * The edge-tint scroll listener currently registered. setColor keeps it so that it can remove
     * the old one before adding a new one, which leaves at most one such listener.
     */
    private RecyclerView.OnScrollListener mListener;

    public ThemedRecyclerView(Context context) {
        this(context, null);
    }

    private void setColor(final int color) {
        removeOnScrollListener(mListener);
        addOnScrollListener(mListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the move into dragging re-tints the edge effect; the settling and idle
                // states do nothing.
                if (newState == SCROLL_STATE_DRAGGING) {
                    ThemeUtils.tintRecyclerEdgeEffect(ThemedRecyclerView.this, color);
                }
            }
        });
    }

    public ThemedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    public ThemedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(ColorRes.primaryColor);
        ThemeUtils.applyBackground(this, attrs);
    }
}
