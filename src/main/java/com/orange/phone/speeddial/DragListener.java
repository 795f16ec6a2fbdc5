package com.orange.phone.speeddial;

/**
 * Receives drag events that DragDropController dispatches to each registered listener.
 */
public interface DragListener {
    void onDragStart(int x, int y, SpeedDialItemViewHolder itemTouched);

    void onDragOver(int x, int y, SpeedDialItemViewHolder itemOver, SpeedDialItemViewHolder itemDragged);

    void onDragEnd(SpeedDialAdapter.SpeedDialType dropTarget);
}
