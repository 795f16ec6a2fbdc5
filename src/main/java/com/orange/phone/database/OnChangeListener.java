package com.orange.phone.database;

/**
 * Something to be notified of changes in the database
 */
public interface OnChangeListener {

    /**
     * Called without arguments, so listeners must requery to learn what changed.
     */
    void notifyChanged();
}
