package com.orange.phone.actionbar;

/**
 * Receives the buttons of the action bar's delete mode, in which list rows are selected for
 * deletion.
 */
public interface DeleteModeListener {
    /** The delete button: the selected rows are deleted. */
    void onDeleteClick();

    /** The close button: the selection is dropped and the delete mode left. */
    void onCloseClick();

    /** The select-all button: every row is selected, or none when all already were. */
    void onSelectAllClick();
}
