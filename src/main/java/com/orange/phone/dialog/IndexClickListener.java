package com.orange.phone.dialog;

/** Called by the dialog when the user clicks on an item inside the list. */
public interface IndexClickListener {
    /**
     * Dialog2 dismisses the dialog before calling this with the list position.
     */
    void onIndexClicked(int index);
}
