package com.orange.phone.speeddial;

/**
 * Finds items of one list by coordinates, adjusted by the scroll offset the caller adds.
 */
public interface ItemLocator {
    int getScrollOffset();
    SpeedDialViewHolder2 findItemAt(int x, int y);
    void reset();
}
