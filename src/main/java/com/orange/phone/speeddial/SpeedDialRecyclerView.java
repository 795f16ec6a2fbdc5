/*
 * The outer speed dial list, with helpers for drag and drop: it maps coordinates to the row under
 * them, dims the empty row while a drag hovers over it, and runs an auto-scroller. Drag positions
 * arrive as screen coordinates and are made view-local by subtracting this view's on-screen
 * location. dragY, scrollTop, scrollBottom and scrollHandler are package-visible state shared with
 * AutoScroller. startAutoScroll sets the edge bands and posts the scroller, and both
 * stopAutoScroll and detaching from the window remove it.
 */
package com.orange.phone.speeddial;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.orange.phone.themes.widget.ThemedRecyclerView;

public class SpeedDialRecyclerView extends ThemedRecyclerView {

    /**
     * In this view's coordinates when set by updateDragAlpha; setDragY stores whatever it is
     * given.
     */
    int dragY;
    int scrollTop;
    int scrollBottom;
    Handler scrollHandler;

    private final Runnable scrollRunnable = new AutoScroller(this);

    private final int[] screenLocation = new int[2];

    public SpeedDialRecyclerView(Context context) {
        this(context, null);
    }

    public SpeedDialRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SpeedDialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Checks only rows the layout manager currently holds, in position order, with inclusive
     * edges, and returns the first match; null when the point lies over no row.
     */
    private SpeedDialViewHolder findViewHolderAt(int x, int y) {

        for (int i = 0; i < getAdapter().getItemCount(); i++) {
            View view = getLayoutManager().findViewByPosition(i);

            if (view != null) {
                if (y >= view.getTop() && y <= view.getBottom() && x >= view.getLeft() && x <= view.getRight()) {
                    return (SpeedDialViewHolder) findContainingViewHolder(view);
                }
            }
        }
        return null;
    }

    public SpeedDialViewHolder getViewHolderAt(int x, int y) {
        getLocationOnScreen(screenLocation);
        return findViewHolderAt(x - screenLocation[0], y - screenLocation[1]);
    }

    /**
     * Over the empty row the alpha becomes 0.3 and over any other row 1; over no row the alpha is
     * left as it was.
     */
    public void updateDragAlpha(int dragX, int dragY) {

        getLocationOnScreen(screenLocation);
        this.dragY = dragY - screenLocation[1];

        SpeedDialViewHolder viewHolder = findViewHolderAt(dragX - screenLocation[0], this.dragY);

        SpeedDialAdapter adapter = (SpeedDialAdapter) getAdapter();

        if (viewHolder != null && adapter != null) {
            boolean emptyViewHolder = viewHolder.type == SpeedDialAdapter.SpeedDialType.Empty;
            float alpha = emptyViewHolder ? 0.3f : 1f;
            adapter.setEmptyAlpha(alpha);
        }

    }

    public void resetEmptyAlpha() {
        SpeedDialAdapter adapter = (SpeedDialAdapter) getAdapter();
        if (adapter != null) {
            adapter.setEmptyAlpha(1f);
        }
    }

    /**
     * Does nothing while a scroller is already posted. The edge bands are 15% of the height, so a
     * height of 1000 gives scrollTop 150 and scrollBottom 850. getHandler returns null when the
     * view is detached, so this must run while attached.
     */
    public void startAutoScroll() {
        if (scrollHandler == null) {
            scrollHandler = getHandler();
            int height = getHeight();
            int offset = (int) (height * 0.15f);
            scrollTop = offset;
            scrollBottom = height - offset;
            scrollHandler.postDelayed(scrollRunnable, 20);
        }
    }

    public void stopAutoScroll() {
        if (null != scrollHandler) {
            scrollHandler.removeCallbacks(scrollRunnable);
            scrollHandler = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    /**
     * Stores the value as given, without the screen-to-view conversion that updateDragAlpha
     * applies.
     */
    public void setDragY(int dragY) {
        this.dragY = dragY;
    }
}
