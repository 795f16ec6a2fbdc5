/*
 * Coordinates drag and drop between the favorites and frequents lists and the listeners registered
 * here. beginDrag picks the locator matching the touched item's type, finds the dragged holder and
 * announces it. dispatchDragOver turns view-relative points into screen points, records which
 * speed-dial section is under them and reports the item beneath. dispatchDrop then reports that
 * recorded section. The locators and the recycler view must be set before a drag starts, and
 * cancel needs beginDrag to have run first.
 */
package com.orange.phone.speeddial;

import android.os.Build;
import android.view.View;

import com.orange.phone.speeddial.SpeedDialViewHolder2.ItemType;

import java.util.ArrayList;
import java.util.List;

public class DragDropController {
    private final List listeners = new ArrayList();
    /**
     * Locator picked by the last beginDrag; it stays set after the drag ends.
     */
    private ItemLocator activeLocator = null;
    private SpeedDialRecyclerView recyclerView = null;
    private ItemLocator frequentsLocator = null;
    private ItemLocator favoritesLocator = null;

    private SpeedDialViewHolder2 dragItem;
    private SpeedDialAdapter.SpeedDialType hoveredType;
    /**
     * Reused on each drag-over call, so no array is allocated per event.
     */
    private final int[] screenLocation = new int[2];

    public DragDropController() { }

    public void setRecyclerView(SpeedDialRecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    public void setFrequentsLocator(ItemLocator locator)
    {
        frequentsLocator = locator;
    }
    
    public void setFavoritesLocator(ItemLocator locator)
    {
        favoritesLocator = locator;
    }

    /**
     * Needs a prior beginDrag, because activeLocator is null until then.
     */
    public void cancel()
    {
        activeLocator.reset();
    }
    
    /**
     * Returns false, with no listener told, when no item lies under the point; listeners receive y
     * with the scroll offset already added on Android N and later.
     */
    public boolean beginDrag(int x, int y, ItemType itemType)
    {
        if (itemType == ItemType.Frequent) {
            activeLocator = frequentsLocator;
        }
        else if (itemType == ItemType.Favorite) {
            activeLocator = favoritesLocator;
        }

        // Account for scrolling on Android N and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Example: touch y 100 with a scroll offset of 40 is searched at y 140.
            y += activeLocator.getScrollOffset();
        }

        dragItem = activeLocator.findItemAt(x, y);
        if (dragItem == null) {
            return false;
        }

        for (int i=0;i<listeners.size();i++) {
            ((DragListener)listeners.get(i)).onDragStart(x, y, dragItem);
        }

        return true;
    }

    public void dispatchDragOver(View view, int x, int y)
    {
        view.getLocationOnScreen(screenLocation);
        // Example: x 10, y 10 in a view whose screen origin is (0, 200) gives dropX 10 and dropY
        // 210.
        int dropX = x + screenLocation[0];
        int dropY = y + screenLocation[1];

        // A point outside every section row records Unknown, which dispatchDrop then reports.
        SpeedDialViewHolder rvItem = recyclerView.getViewHolderAt(dropX, dropY);
        if (rvItem != null) {
            hoveredType = rvItem.type;
        }
        else {
            hoveredType = SpeedDialAdapter.SpeedDialType.Unknown;
        }

        // Favorites are searched first and frequents only when no favorite is at the point;
        // dropItem stays null if neither locator has one.
        SpeedDialViewHolder2 dropItem = null;
        if (favoritesLocator != null) {
            dropItem = favoritesLocator.findItemAt(dropX, dropY);
        }

        if (dropItem == null && frequentsLocator != null) {
            dropItem = frequentsLocator.findItemAt(dropX, dropY);
        }

        for (int i=0;i<listeners.size();i++) {
            ((DragListener)listeners.get(i)).onDragOver(dropX, dropY, dropItem, dragItem);
        }
    }

    /**
     * Reports the section from the last dispatchDragOver, or null if none has run.
     */
    public void  dispatchDrop()
    {
        for (int i=0;i<listeners.size();i++) {
            ((DragListener)listeners.get(i)).onDragEnd(hoveredType);
        }
    }

    public void addListener(DragListener listener)
    {
        // Duplicates are skipped, since both loader callbacks add their adapter on every load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
