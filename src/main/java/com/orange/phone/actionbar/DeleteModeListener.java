package com.orange.phone.actionbar;

/**
 * Receives the buttons of the action bar's delete mode, in which list rows are selected for
 * deletion.
 */
public interface DeleteModeListener {
    /** The delete button: the selected rows are deleted. */
    void onMoreClick();

    /** The close button: the selection is dropped and the delete mode left. */
    void onSelectAllClick();

    /** The select-all button: every row is selected, or none when all already were. */
    void onDeleteClick();
}
