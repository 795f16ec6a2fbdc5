/*
 * Drag callbacks: start with the touched holder, each move with the hovered holder (possibly
 * null), and the end with the target section.
 */
package com.orange.phone.speeddial;

public interface DragListener {
    void onDragStart(int x, int y, SpeedDialViewHolder2 itemTouched);

    void onDragOver(int x, int y, SpeedDialViewHolder2 itemOver, SpeedDialViewHolder2 itemDragged);

    void onDragEnd(SpeedDialAdapter.SpeedDialType dropTarget);
}
