/*
 * Callback given the position of each row that the speed dial adapter has just bound.
 */
package com.orange.phone.speeddial;

public interface OnItemBoundListener {
    void onItemBound(int position);
}
