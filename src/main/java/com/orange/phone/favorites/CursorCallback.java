/*
 * Receives the merged favorites cursor that joinFavorites has just built.
 */
package com.orange.phone.favorites;

import android.database.MatrixCursor;

public interface CursorCallback {
    void onCursorReady(final MatrixCursor mergerCursor);
}
