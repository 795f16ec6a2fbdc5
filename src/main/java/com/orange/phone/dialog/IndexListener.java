package com.orange.phone.dialog;

/** Called by the adapter with the index of the clicked item. */
interface IndexListener {
    /**
     * Receives the position read from the tapped view's itemPosition tag.
     */
    void onIndexPicked(int index);
}
