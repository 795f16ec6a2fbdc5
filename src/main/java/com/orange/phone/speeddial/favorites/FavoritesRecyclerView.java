/*
 * Shows the favorites grid and connects platform drag events to the shared DragDropController. It
 * accepts only drags started by a favorite cell, relays pointer moves for hit-testing through
 * findItemAt, drives auto-scroll of the parent SpeedDialRecyclerView, and reports drops.
 * setDragController must be called before any drag event, because it registers this view as
 * favorites locator and listener, and the event handler uses the controller without a check. The
 * adapter must be a FavoritesAdapter for reset to work.
 */
package com.orange.phone.speeddial.favorites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.speeddial.ItemLocator;
import com.orange.phone.speeddial.DragDropController;
import com.orange.phone.speeddial.DragListener;
import com.orange.phone.speeddial.SpeedDialAdapter;
import com.orange.phone.speeddial.SpeedDialViewHolder2;
import com.orange.phone.speeddial.SpeedDialRecyclerView;
import com.orange.phone.themes.widget.ThemedRecyclerView;

public class FavoritesRecyclerView extends ThemedRecyclerView implements ItemLocator, DragListener {
    private final int[] screenLocation = new int[2];
    private DragDropController dragController;
    private SpeedDialRecyclerView speedDialRecyclerView;

    public FavoritesRecyclerView(Context context) {
        this(context, null);
    }

    public FavoritesRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FavoritesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.favorites_grid_spacing);
        addItemDecoration(new FavoritesSpacingDecoration(this, dimensionPixelSize));
    }

    /**
     * Lets the drag controller ask the adapter to delete the contact recorded by the last favorite
     * move.
     */
    @Override
    public void reset() {
        ((FavoritesAdapter) getAdapter()).removeDraggedContact();
    }

    @Override
    public int getScrollOffset() {
        int[] iArr = new int[2];
        getLocationInWindow(iArr);
        return iArr[1];
    }

    /**
     * Converts screen coordinates to view-local ones by subtracting this view's screen position;
     * this overwrites the shared screenLocation array.
     */
    @Override
    public SpeedDialViewHolder2 findItemAt(int x, int y) {
        getLocationOnScreen(this.screenLocation);
        int[] iArr = this.screenLocation;
        x -= iArr[0];
        y -= iArr[1];
        return findViewHolderAt(x, y);
    }

    /**
     * Actions follow the DragEvent constants: 1 started, 2 location, 3 drop, 4 ended. Returning
     * false on start tells the platform to send this drag's later events elsewhere.
     */
    @Override
    public boolean onDragEvent(DragEvent dragEvent) {
        int action = dragEvent.getAction();
        int x = (int) dragEvent.getX();
        int y = (int) dragEvent.getY();
        // The parent is looked up lazily and must be a SpeedDialRecyclerView.
        if (speedDialRecyclerView == null) {
            speedDialRecyclerView = (SpeedDialRecyclerView) getParent();
        }
        switch (action) {
            case 1:
                if (!FavoriteViewHolder.START_DRAG_TAG.equals(dragEvent.getLocalState()) || !this.dragController.beginDrag(x, y, SpeedDialViewHolder2.ItemType.Favorite)) {
                    return false;
                }
                SpeedDialRecyclerView speedDialRecyclerView2 = speedDialRecyclerView;
                if (speedDialRecyclerView2 != null) {
                    speedDialRecyclerView2.startAutoScroll();
                    break;
                }
                break;
            case 2:
                SpeedDialRecyclerView speedDialRecyclerView3 = speedDialRecyclerView;
                if (speedDialRecyclerView3 != null) {
                    // getY is relative to the parent, so the parent receives the pointer's y in
                    // its own coordinates for auto-scroll.
                    speedDialRecyclerView3.setDragY(y + ((int) getY()));
                }
                this.dragController.dispatchDragOver(this, x, y);
                break;
            case 3:
            // A completed drop delivers both actions, so dispatchDrop may be called twice for one
            // drag.
            case 4:
                SpeedDialRecyclerView speedDialRecyclerView4 = speedDialRecyclerView;
                if (speedDialRecyclerView4 != null) {
                    speedDialRecyclerView4.stopAutoScroll();
                }
                this.dragController.dispatchDrop();
                break;
        }
        return true;
    }

    @Override
    public void onMeasure(int i, int i2) {
        // Measures with a very large at-most height bound so the grid takes the full height of its
        // content, then records that height in its layout params.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(16777215, Integer.MIN_VALUE));
        getLayoutParams().height = getMeasuredHeight();
    }

    public void setDragController(DragDropController dragDropController) {
        this.dragController = dragDropController;
        this.dragController.setFavoritesLocator(this);
        this.dragController.addListener(this);
    }

    /**
     * Checks holders for adapter positions 0 to getChildCount()-1 and returns the first whose item
     * bounds contain the point. Edges count as inside, so a point on a shared border picks the
     * lower position. Returns null when no holder matches.
     */
    private FavoriteViewHolder findViewHolderAt(int i, int i2) {
        for (int i3 = 0; i3 < getChildCount(); i3++) {
            FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) findViewHolderForAdapterPosition(i3);
            if (favoriteViewHolder != null && i2 >= favoriteViewHolder.itemView.getTop() && i2 <= favoriteViewHolder.itemView.getBottom() && i >= favoriteViewHolder.itemView.getLeft() && i <= favoriteViewHolder.itemView.getRight()) {
                return favoriteViewHolder;
            }
        }
        return null;
    }

    @Override
    public void onDragStart(int i, int i2, SpeedDialViewHolder2 speedDialViewHolder) {
        // Stores the dragged cell's screen position in screenLocation, the same array findItemAt
        // overwrites.
        speedDialViewHolder.itemView.getLocationOnScreen(this.screenLocation);
    }

    @Override
    public void onDragOver(int i, int i2, SpeedDialViewHolder2 speedDialViewHolder, SpeedDialViewHolder2 speedDialViewHolder2) {
    }

    @Override
    public void onDragEnd(SpeedDialAdapter.SpeedDialType speedDialType) {
    }
}
