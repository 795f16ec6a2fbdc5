/*
 * Hosts the frequents list and connects platform drag events to a DragDropController. It accepts
 * only drags whose local state is the frequents tag set by FrequentsViewHolder, then starts the
 * controller's drag, forwards each position as drag-over, and dispatches a drop when the drag is
 * dropped or ends. As the controller's ItemLocator, it maps screen points to view holders, and its
 * reset makes the adapter dismiss the dragged-away suggestion. setDragManager must run before drag
 * events arrive, and the adapter must be a FrequentsAdapter. Item spacing is computed once at
 * construction.
 */
package com.orange.phone.speeddial.frequents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.speeddial.SpeedDialAdapter;
import com.orange.phone.speeddial.SpeedDialViewHolder2;
import com.orange.phone.speeddial.SpeedDialRecyclerView;
import com.orange.phone.speeddial.DragDropController;
import com.orange.phone.speeddial.DragListener;
import com.orange.phone.speeddial.ItemLocator;
import com.orange.phone.themes.widget.ThemedRecyclerView;

public class FrequentsRecyclerView extends ThemedRecyclerView implements ItemLocator, DragListener {
    /**
     * Reused buffer for screen positions, so no array is allocated per lookup.
     */
    private final int[] locationOnScreen = new int[2];
    private DragDropController dragManager;
    private SpeedDialRecyclerView speedDialView;

    public FrequentsRecyclerView(Context context) {
        this(context, null);
    }

    @Override
    public SpeedDialViewHolder2 findItemAt(int x, int y) {
        getLocationOnScreen(locationOnScreen);
        // Turns screen coordinates into view-local ones; a view at screen (0, 400) maps a point at
        // (120, 650) to (120, 250).
        return findViewHolderAt(x - locationOnScreen[0], y - locationOnScreen[1]);
    }

    @Override
    public void reset() {
        // Remove the suggestion that was dragged away, if any
        ((FrequentsAdapter) getAdapter()).removeSuggestion();
    }

    private FrequentsViewHolder findViewHolderAt(int x, int y) {
        // Checks each adapter position, but only laid-out holders are non-null; the bounds are
        // inclusive, so a point on an edge shared by two items matches the earlier one.
        int totalChildren = getAdapter().getItemCount();
        for (int i = 0; i < totalChildren; i++) {
            FrequentsViewHolder viewHolder = (FrequentsViewHolder) findViewHolderForLayoutPosition(i);
            if (viewHolder != null) {
                if (y >= viewHolder.itemView.getTop() && y <= viewHolder.itemView.getBottom() &&
                        x >= viewHolder.itemView.getLeft() && x <= viewHolder.itemView.getRight()) {
                    return viewHolder;
                }
            }
        }
        return null;
    }

    public FrequentsRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FrequentsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int itemSpacing = computeItemSpacing(context);
        addItemDecoration(new SpacingItemDecoration(this, itemSpacing));
    }

    //
    // ItemLocator
    //

    @Override
    public int getScrollOffset() {
        int[] coords = new int[2];
        getLocationInWindow(coords);
        // The view's top edge in window coordinates.
        return coords[1];
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The parent is looked up lazily on the first drag event and must be a
        // SpeedDialRecyclerView.
        if(speedDialView == null)
            speedDialView = (SpeedDialRecyclerView) getParent();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false on drag start means the platform sends this view no further
                // events for that drag.
                if (!"DRAG_FREQUENTS_VIEWHOLDER".equals(event.getLocalState())) {
                    return false;
                }
                if (!dragManager.beginDrag(x, y, SpeedDialViewHolder2.ItemType.Frequent)) {
                    return false;
                }
                if(speedDialView != null)
                    speedDialView.startAutoScroll();
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if(speedDialView != null)
                    speedDialView.setDragY((int) getY() + y);
                dragManager.dispatchDragOver(this, x, y);
                break;
            case DragEvent.ACTION_DROP:
            // Drop and drag-ended share this branch, so stopAutoScroll and dispatchDrop run for
            // each of them.
            case DragEvent.ACTION_DRAG_ENDED:
                if(speedDialView != null)
                    speedDialView.stopAutoScroll();
                dragManager.dispatchDrop();
                break;
        }
        return true;
    }

    @Override
    public void onDragStart(int x, int y, SpeedDialViewHolder2 viewHolder) {
        viewHolder.itemView.getLocationOnScreen(locationOnScreen);
    }

    @Override
    public void onDragOver(int x, int y, SpeedDialViewHolder2 draggedViewHolder, SpeedDialViewHolder2 overViewholder) {
        // don't care
    }

    @Override
    public void onDragEnd(SpeedDialAdapter.SpeedDialType type) {
        // don't care
    }

    /**
     * Registers this view both as the controller's frequents locator and as one of its drag
     * listeners.
     */
    public void setDragManager(DragDropController dragManager) {
        this.dragManager = dragManager;
        dragManager.setFrequentsLocator(this);
        this.dragManager.addListener(this);
    }

    private int computeItemSpacing(Context context) {
        View view = View.inflate(context, R.layout.od_speed_dial_frequents_item, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int itemLayoutSize = view.getMeasuredWidth();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.frequents_grid_spacing);
        // Compute the number of items we can fit
        int numItems = (screenWidth + itemSpacing) / (itemLayoutSize + itemSpacing);
        // Width left over once those items are laid out
        double excess = screenWidth - (numItems * (itemLayoutSize + itemSpacing));
        // If the left over width is between 25% and 75% of an item,
        // return default spacing
        if (excess > itemLayoutSize * 0.25 && excess < itemLayoutSize * 0.75) {
            return itemSpacing;
        }
        // Otherwise, spread the spacing so that three quarters of one more item are visible
        double count = excess > itemLayoutSize * 0.25 ? numItems : numItems - 1;
        // Example: screen 1080, item 200, spacing 16 gives 5 items and excess 0, which is not
        // above 50, so count is 4 and spacing is (1080 - 4.75 × 200) / 4 = 32. An excess of 100,
        // between 50 and 150, keeps the default spacing instead.
        return (int) ((screenWidth - (0.75 + count) * itemLayoutSize) / count);
    }
}
